package com.ibm.usmi.services.security;

import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.services.manageableelement.IManageableElement;

import java.security.acl.Permission;

/**
 * An instance of IPermission represents access to an application action.  Every
 * instance of permission has a unique identifier string. 
 * @see IRole
 * @see IAuthorizationService 
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 1999, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public interface IPermission extends IManageableElement,Permission
{
    
	/**
	 * The name of the type of USMi management element implemented by this class.
	 * This type name can be used to identify the class; in addition to the
	 * fully-qualified name.
	 */
	public static final String IPERMISSION_ELEMENT_TYPE = "com.ibm.usmi.services.security.IPermission";

	
	/**
	 * The name of the type of USMi resource implemented by this class.
	 * This type name can be used to identify the class; in addition to the
	 * fully-qualified name.
	 */
	public final static String IPERMISSION_RESOURCE_TYPE =
		"InstancePermission";
	
	
	/*
	 ********** Metadata ***********
	 */
	/**
	 * The property ID for the unique identifier of this permission.
	 */
	public static final String PROPID_ID = "PermissionId";

	
	/**
	 * The property type for the unique identifier property of this permission.
	 */
    public static final int PROPTYPE_ID = 1;
    
	/**
	 * The property ID for the category of this permission.
	 */
	public static final String PROPID_CATEGORY = "Category";

	
	/**
	 * The property type for the category of this permission.
	 */
	public static final int PROPTYPE_CATEGORY = 1;
	
	
	/**
	 * The property ID for the hidden setting of this permission.
	 */
	public static final String PROPID_HIDDEN = "IsHidden";

	
	/**
	 * The property type for the hidden setting of this permission.
	 */
	public static final int PROPTYPE_HIDDEN = 15;
	
    
    /**
     * Checks to see if anything
     * this permission implies is more encapsulating than
     * the given permission.
     *
     * @param permission The permission to check
     * @return True if this permission implies the given permission
     */
    public boolean
    implies(IPermission permission);


	/**
	 * Determines whether or not this permission is hidden from view.
	 * There are often "system-only" permissions which should not be
	 * applied by the user. This is especially true for very primitive
	 * permissions which make up part of a larger permission set.
	 * Use this method to test whether or not a given permission should
	 * be made available for user selection.
	 * @return True if this permission is hidden
	 */
	public boolean
	isHidden();

    
	/**
	 * Returns the current unique identifier of this permission. Every
	 * permission in the repository has a unique identification string
	 * that is programmatically accessible.
	 * 
	 * @return String The name of the permission
	 */
	public String 
	getID();
	
	
	/**
	 * True if the permission has been created/registered with the authorization service.
	 * 
	 * @return True if the permission is registered
	 */
	public boolean
	isRegistered();


	/**
	 * Returns a string representing a permission category. 
	 * 
	 * @return The category id
	 */
	public String
	getCategoryId();


	/**
     * Saves the modifications of this permission object.
     * 
     * @return True if the save succeeded.
     */
    public boolean 
    save();

    
}
