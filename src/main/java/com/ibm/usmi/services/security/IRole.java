package com.ibm.usmi.services.security;

import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.services.manageableelement.IManageableElement;

/**
 * A role is a collection of permissions assigned to a user.  
 * The role can inherit permissions from other roles, and the role may be a
 * default role. A default role is
 * used when adding new users to the repository.
 * @see IAuthorizationService 
 * @see IPermission
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 1999, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public interface IRole
    extends IManageableElement 
{
    
	/**
	 * The name of the type of USMi management element implemented by this class.
	 * This type name can be used to identify the class; in addition to the
	 * fully-qualified name.
	 */
	public static final String IROLE_ELEMENT_TYPE = "com.ibm.usmi.services.security.IRole";

	
	/**
	 * The name of the type of USMi resource implemented by this class.
	 * This type name can be used to identify the class; in addition to the
	 * fully-qualified name.
	 */
	public final static String IROLE_RESOURCE_TYPE =
		"InstanceAccessRole";
	
	
	/*
	 ********** Metadata ***********
	 */
	/**
	 * The property ID for the default setting of this role.
	 */
	public static final String PROPID_DEFAULT = "IsDefaultRole";

	
	/**
	 * The property type for the default setting of this role.
	 */
	public static final int PROPTYPE_DEFAULT = 15;
	
    
	/**
	 * The property ID for system-defined indication of this role.
	 */
	public static final String PROPID_SYSTEM_DEFINED =
	    "IsSystemDefinedRole";


	/**
	 * The property type for the system-defined indication of this role.
	 */
	public static final int PROPTYPE_SYSTEM_DEFINED =
	    15;

	
    /**
     * Returns the name of the role.
     *
     * @return String  The name of the role
     */
    public String 
        getName();


    /**
     * Returns the parent of the role. Roles can inherit permissions from
     * other roles.
     *
     * @return IRole The parent role
     */
    public IRole 
        getParent();


    /**
     * The parent of the role can be set, allowing the role to inherit permissions 
     * from other roles. Setting the value of the parent role to null removes all permission 
     * relationships with all parents. Circular dependencies in permissions are 
     * not permitted.
     *
     * @param role The parent role
     * 
     * @exception RoleException if a circular dependency would be created by setting
     * the parent to the given role.
     */
    public void 
        setParent(IRole role) throws RoleException;


    /**
     * Returns the all the roles that inherit permissions from this role.
     *
     * @return IRole An array of all children of the role
     */
    public IRole[] 
        getChildren();


    /**
     * Adds a permission to this role.
     * If the parent role already implies the given permission,
     * the permission is not added.
     * 
     * 
     * @param permission The permission to add
     * 
     * @return True if the permission was added
     */
    public boolean 
        addPermission(IPermission permission);


    /**
     * Adds an array of permissions to this role.
     * <p>
     * Permissions that are implied by parent roles are not added.
     *
     * @param permission The permissions to add
     * 
     * @return True if the permissions were added
     */
    public boolean 
        addPermissions(IPermission[] permission);


    /**
     * Removes a permission from the collection of permissions associated
     * with the role.
     *
     * @param permission The permission to remove
     * 
     * @return True if the permission was removed
     */
    public boolean 
        removePermission(IPermission permission);


    /**
     * Removes a set of permissions from this role.
     *
     * @param permission The permissions to remove
     * 
     * @return True if the permissions were removed
     */
    public boolean 
        removePermissions(IPermission[] permission);


    /**
     * Removes all the permissions this role implies, leaving role to have
     * no explicit permissions.
     * 
     * @return True if at least one permission was removed
     */
    public boolean 
        clearPermissions();


    /**
     * Does a prune-match on the existing permissions and the passed array, inserting any permissions 
     * necessary to create a match. Removes any permissions from the existing set 
     * that do not fall under the passed set.
     * 
     * @param permission The permissions the role should hold
     * 
     * @return True if changes were made to the role.
     */
    public boolean 
        replacePermissions(IPermission[] permission);


    /**
     * Checks whether this role explicitly contains the given permission.
     * To check if a permission is granted,
     * use {@link #implies(IPermission)} instead.
     * 
     * @param permission The permission to look for
     * 
     * @return True if the role explicitly contains the permission
     */
    public boolean 
        containsPermission(IPermission permission);


    /**
     * Returns an array of the permissions that are explicitly set on this role.
     * 
     * @return An array of permissions
     */
    public IPermission[] 
        getAllPermissions();


    /**
     * Returns true if the role is the default role.
     * 
     * @return True if this is the default role.
     */
    public boolean 
        isDefault();
    

    /**
     * Sets this role to be the default role.
     *
     * @param value True if this is the default role.
     */
    public void 
        setDefault(boolean value);


    /**
     * This role cannot be modified if it is system-defined.
     * 
     * @return True if this is a system-defined role.
     */
    public boolean
        isSystemDefined();
    
    
    /**
     * Checks to see if anything
     * this role implies is more encapsulating than
     * the given permission.
     * 
     * @param permission The permission to check
     * @return True if this role implies the given permission
     */
    public boolean
        implies(IPermission permission);


    
    
}
