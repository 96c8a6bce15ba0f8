package com.ibm.usmi.services.security;

import com.ibm.sysmgmt.utils.Copyright;

import java.security.acl.Group;
import java.util.List;

/**
 * A user group is both an IUser and a java.security.acl.Group, so it can be passed wherever a user
 * is expected, including role and permission checks.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 1999, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public interface IUserGroup
    extends IUser, Group 
{
    
	/**
	 * The name of the type of USMi server manageable element implemented by this class.
	 */
	public static final String IUSERGROUP_ELEMENT_TYPE = "com.ibm.usmi.services.security.IUserGroup";

	
	/**
	 * The name of the type of USMi server resource implemented by this class.
	 */
	public static final String IUSERGROUP_RESOURCE_TYPE =
		"UserGroup";
	
	
    /*
     * Property Metadata
     */

    /**
     * ManagedAsGroup is only to be set using
     * authorizeUserGroups or authorizeUserGroup.
     * The property is used to determine if the subject
     * has been converted to a group permission, or if the USMi administrator
     * should prevent this conversion from taking place.
     */
    public static final String PROPID_MANAGED_AS_GROUP = "ManagedAsGroup";


    /**
     * The type of the MANAGED_AS_GROUP property.
     */
    public static final int PROPTYPE_MANAGED_AS_GROUP =
        15;


    /**
     * Checks to see if a name is a member of the group. This is either an immediate 
     * member, or through any subgroup.
     * 
     * @param user The name of the user of interest
     * 
     * @return True if the user is a member of this group
     */
    public boolean isMember(String user);


    /**
     * Returns a list of all of the user members in this group.
     * This will include members of sub groups.
     *
     * @return A list of IUser objects
     */
    public List<IUser> getMembers();

    
    /**
     * If this group was converted to support group privileges this will be true. If not, then one of the
     * USMi administrators has not allowed the user privileges for this group. If this value is true,
     * then a USMi administrator should not be able to set permissions that are not valid through user lists.
     * @return true if this group is managed as a group of permissions.
     */
    public boolean isManagedAsGroup();
}
