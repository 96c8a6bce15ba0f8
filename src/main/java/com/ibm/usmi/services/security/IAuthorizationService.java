package com.ibm.usmi.services.security;

import com.ibm.sysmgmt.utils.Copyright;

import java.util.List;
import java.util.Locale;

/**
 * The Authorization Service provides an infrastructure for user and
 * group authorization management and access control. It also exposes
 * methods for managing USMi's permission and role data.
 * <p>
 * The {@link #getAllUsersAndGroups()}
 * and {@link #getUserByName(String name)} methods provide metadata about
 * a given user or user group and the role(s) assigned to that user
 * or group. A user or group may hold more than one role, in which case
 * the role's permissions apply additively.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 1999, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public interface IAuthorizationService
{

	/**
	 * The fully-qualified name of this service.
	 * This name may be used for accessing the service.
	 */
	public static final String SERVICE_NAME =
		IAuthorizationService.class.getName();

	/**
     * Returns all the roles defined in USMi.
     * 
     * @return an array of all the roles defined in USMi
     */
    public IRole[]
    getAllRoles();


    /**
     * Returns the role with the given name.
     * 
     * @param roleName The name of the role.
     * 
     * @return a role object from USMi. Null if no role is found.
     */
    public IRole
    getRoleByName(String roleName);


    /**
     * Creates a role with the given name. This operation will fail
     * if the name is the same as an existing role.
     * 
     * @param roleName       The name to give the role
     * @param permissionArray An array of USMi core permission objects
     * 
     * @return The created role
     * 
     * @throws RoleException If the role cannot be created
     */
    public IRole
    createRole(String roleName, IPermission[] permissionArray)
        throws RoleException;


    /**
     * Removes the existing role with the given name. 
     * 
     * @param doomedRoleName The name of the role to remove
     * 
     * @return true if role is successfully removed, false otherwise
     */
    public boolean
    removeRole(String doomedRoleName);


    /**
     * Register a permission with the Authorization Service. If the permission 
     * is not registered, no roles can be modified to include that permission, and 
     * the security checking will not return true for that permission. Registration 
     * of a permission with an ID already registered results in replacing the old 
     * permission with the new permission. Permissions registered as hidden will not 
     * be visible through {@link #getAllPermissions()} or
     * {@link #getAllPermissionCategories(Locale)}, but will still be checked.
     * 
     * @param permission The new permission to register. 
     * 
     * @return true, if the permission was successfully created.
     */
    public boolean
    registerPermission(IPermission permission);


    /**
     * Invalidates a permission in the Authorization Service. Deregistration of a 
     * permission that was not previously registered has no effect. All roles that 
     * contain the permission will keep it in the contained list of permissions, but
     * since it is no longer registered, no visible UI should allow creation or
     * modification of a role that holds the permission.
     * @param permission The permission to deregister.
     * 
     * @return True, if the permission was deregistered successfully.
     */
    public boolean
    deregisterPermission(IPermission permission);


    /**
     * Returns all the registered permissions.
     *
     * @return An array of registered permission objects.
     */
    public IPermission[]
    getAllPermissions();


    /**
     * Returns all the available permission categories associated with
     *  the registered
     * permissions. 
     * 
     * @param locale The locale preference for the returned strings
     * 
     * @return An array of strings that represent the available categories of 
     * permissions.
     */
    public String[]
    getAllPermissionCategories(Locale locale);


    /**
     * Returns the permission by specified id. If the permission is not registered
     * with the Authorization Service, it can still "exist" if a role contains it,
     * and is later invalidated.
     * 
     * @param id The id of the permission
     * 
     * @return The permission with the specified id
     */
    public IPermission
    getPermission(String id);


    /**
     * Returns true if the specified user has the specified permission.
     * 
     * @param userName The name of the user
     * @param permission The permission to check
     * 
     * @return True if the user has the permission
     */
    public boolean
    checkPermission(String userName, IPermission permission);

    /**
     * Returns true if the specified user has the specified permission for the specified object.
     * 
     * @param userName The name of the user
     * @param permission The permission to check
     * @param MOID The id of the managed object
     * 
     * @return True if the user has the permission for the object
     */
    public boolean
    checkPermission(String userName, IPermission permission, long MOID);
    
    
    /**
     * Returns an array of all the defined users and groups in the
     * IBM USMi system.
     * 
     * @return An array of user objects.
     */
    public IUser[]
    getAllUsersAndGroups();


    /** 
     * Returns an array of all the defined users and groups in the
     * IBM USMi system.
     * 
     * @param isGroup Selects whether groups are returned
     * @return An array of IUser or IUserGroup objects.
     */
    public IUser[]
    getAllUsersAndGroups(boolean isGroup);


    /**
     * Returns the user object specified by name.
     *
     * @param name The name of the user of interest
     * 
     * @return The user object with the specified user name.
     * 
     * @see #getAllUsersAndGroups()
     */
    public IUser
    getUserByName(String name);


    /**
     * Returns the user group specified by name.
     *
     * @param groupName The name of the user group of interest
     * 
     * @return The user group with the given name
     * 
     * @see #getAllUsersAndGroups()
     */
    public IUserGroup
    getUserGroupByName(String groupName);

   

    /**
     * Authorizes a number of new user groups. The list provided consists 
     * of group names from the repository. 
     * 
     * @param groupNames The names of groups to authorize.
     * 
     * @return True if authorization was successful.
     */
    public boolean
    authorizeUserGroups(List<String> groupNames);


    /**
     * Creates a permission for the group name provided. If the group has already
     * been authorized, no permission is created and the call returns false.
     * 
     * @param groupName The name of the group to authorize.
     * 
     * @return True if authorization was successful.
     */
    public boolean
    authorizeUserGroup(String groupName);
    
    
    /**
     * Creates a permission for the group name provided. If the group has already
     * been authorized, no permission is created and the call returns false.
     * 
     * @param groupName The name of the group to authorize.
     * 
     * @param override This bool is used to indicate that groupName string will overwrite
     * the permissionId string.
     * 
     * @return True if authorization was successful.
     */
    public boolean
    authorizeUserGroup(String groupName, boolean override);

    
    /**
     * Removes the permission associated with the given user group. If 
     * the group is associated with other permissions, only the permission
     * associated with the user group is removed. If the group has not 
     * been authorized, no permission is removed and the call returns false.
     * 
     * @param groupName The group to deauthorize.
     * 
     * @return True if deauthorization was successful.
     */
    public boolean
    deauthorizeGroup(String groupName);
    
    
    /**
     * Returns the user group permissions created from the attributes defined in the outside
     * directory server that have not been assigned possible roles by a USMi administrator.
     * 
     * @return List of USMi user groups that are unauthorized.
     */
    public List<String>
    getUnauthorizedUserGroups();
    
    
    /**
     * Validates if a provided user group is known in the current configuration, and if it is
     * authorized by the administrator.
     * @param groupName The name of the group to validate
     * @return True if the group is valid
     */
    public boolean
    validateUserGroup(String groupName);
}
