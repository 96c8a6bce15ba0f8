package com.ibm.usmi.services.security;

import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.services.manageableelement.IManageableElement;

import java.awt.Image;
import java.net.InetAddress;
import java.security.Principal;
import java.util.Date;
import java.util.List;

/**
 * The user interface allows the creation and management of user objects.
 * 
 * This interface also enables the related outside directory server (AD/LDAP) to auto-create
 * the individual's preferences. USMi and other applications can take this existing information from the
 * directory server and use it for their own means, such as populating a user's real name in the logged in
 * user list. The state of the user in the directory server can also be applied, such as locking the user,
 * unlocking the user, or removing them from the directory server.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 1999, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public interface IUser
    extends IManageableElement, Principal
{
    
	/**
	 * The name of the type of USMi server manageable element implemented by this class.
	 */
	public static final String IUSER_ELEMENT_TYPE = "com.ibm.usmi.services.security.IUser";

	
	/**
	 * The name of the type of USMi server resource implemented by this class.
	 */
	public static final String IUSER_RESOURCE_TYPE =
		"User";
	
	
	/**
	 * The name of the type of USMi user-contact resource implemented by this class.
	 */
	public static final String USERCONTACT_RESOURCE_TYPE =
		"UserContact";
	
	
	/*
	 ********** Metadata ***********
	 */
	/**
	 * The property ID for the full name property of this user.
	 */
	public static final String PROPID_FULLNAME = "FullName";

	
	/**
	 * The property type for the full name property of this user.
	 */
	public static final int PROPTYPE_FULLNAME = 1;

	
	/**
	 * The property ID for the unique identifier property of this user.
	 */
	public static final String PROPID_UNIQUEID = "UniqueID";

	
	/**
	 * The property type for the unique identifier property of this user.
	 */
	public static final int PROPTYPE_UNIQUEID = 1;
    
	
	/**
	 * The property ID for the email address for this user
	 */
	public static final String PROPID_EMAIL = "Email";

	
	/**
	 * The property type for the email address of this user.
	 */
	public static final int PROPTYPE_EMAIL = 1;
	
    
	/**
	 * The property ID for the phone number of this user.
	 */
	public static final String PROPID_PHONE = "TelephoneNumber";

	
	/**
	 * The property type for the phone number of this user.
	 */
	public static final int PROPTYPE_PHONE = 1;
	
    
	/**
     * The property ID for the cellular phone number of this user.
     */
    public static final String PROPID_CELL_PHONE = "Mobile";

    
    /**
     * The property type for the cellular phone number of this user.
     */
    public static final int PROPTYPE_CELL_PHONE = 1;
    
    
    /**
     * The property ID for the home phone number of this user.
     */
    public static final String PROPID_HOME_PHONE = "HomePhone";

    
    /**
     * The property type for the home phone number of this user.
     */
    public static final int PROPTYPE_HOME_PHONE = 1;
    
    
    /**
     * The property ID for the pager number of this user.
     */
    public static final String PROPID_PAGER = "Pager";

    
    /**
     * The property type for the pager number of this user.
     */
    public static final int PROPTYPE_PAGER = 1;
    
    
    /**
     * The property ID for the last login date property of this user.
     */
    public static final String PROPID_LAST_LOGIN_DATE = "LastLoginDate";

    
    /**
     * The property type for the last login date property of this user.
     */
    public static final int PROPTYPE_LAST_LOGIN_DATE = 3;
    

    /**
     * The property ID for the last login address property of this user.
     */
    public static final String PROPID_LAST_LOGIN_ADDRESS = "LastLoginAddress";

    
    /**
     * The property type for the last login address of this user.
     */
    public static final int PROPTYPE_LAST_LOGIN_ADDRESS = 1;
    

    /**
     * The property ID for the lock setting of this user.
     */
    public static final String PROPID_IS_LOCKED = "IsLocked";

    
    /**
     * The property type for the lock setting of this user.
     */
    public static final int PROPTYPE_IS_LOCKED = 15;
    
    
    /**
     * The ID for the unique identifier of this user.
     */
    public static final String PROPID_ID = "Id";

    
    /**
     * Indicates if this is a displayable user. True if it is.
     * Internal users are not displayable.
     */
    public static boolean displayable = true;
    
    
    /**
     * Returns True if this in a displayable user. Internal users
     * are not displayable.
     * @return True if this user is displayable
     */
    public boolean isDisplayable();
    
    
    /**
     * Indicates if this is a displayable user.
     * Internal users are not displayable.
     */    
    public void setDisplayable(boolean displayable);
    
    
    /**
     * Returns the login name of this IUser.
     *
     * @return String The login name of the user; the username.
     */
    public String 
        getName();


    /**
     * Returns the description of the user as provided by the outside directory
     * server. If there is no description available, the unique identifier
     * is returned.
     */
    public String 
        getDescription();


    /**
     * Checks to see if this user explicitly or implicitly has the given
     * permission. To be successful, the permission the user has must imply
     * the permission passed in.
     * 
     * @param permission The permission to check
     * 
     * @return boolean True if this user has the given permission
     */
    public boolean 
        hasPermission(IPermission permission);
    
    /**
     * Checks to see if this user explicitly or implicitly has the given
     * permission. To be successful, the permission the user has must imply
     * the permission passed in.
     * <p>
     * @param permission The permission to check
     * @param MOID The id of the managed object
     * @return boolean True if this user has the given permission
     */
    public boolean 
        hasPermission(IPermission permission, long MOID);


    /**
     * Adds the given role to the user. Default security checks occur, such as verifying 
     * that the current Authentication has permission to get the role associated with a given 
     * role. Access-Management Context-Specific security overloads may be called.
     * 
     * @param role The role to add
     * 
     * @return boolean True if the change took effect.
     */
    public boolean 
        addRole(IRole role);


    /**
     * Adds the given role for the user. Using this method
     * allows restricting the role for a given group
     * of managed objects. Default security checks occur, 
     * such as verifying that the current Authentication has permission to get the role 
     * associated with a given role. Access-Management Context-Specific security overloads 
     * may be called.
     * 
     * @param    role                The assignable role for the role association.
     * @param    isPositiveAssoc     Indicates whether allowing or 
     *                               restricting the role for the MOID array.
     * @param    MOIDArray           Indicates which ManageableObjects may be applied to by default.
     *                            
     * @return   boolean True if the change took effect.
     */
    public boolean 
        addRole(   IRole    role, 
                   boolean  isPositiveAssoc, 
                   long[]   MOIDArray );


    /**
     * Removes the given role from the user. Default security checks occur, such 
     * as verifying that the current Authentication has permission to get the role 
     * associated with a given role. Access-Management Context-Specific security overloads 
     * may be called.
     * 
     * @param   role        The role to be removed from the user
     * 
     * @return  boolean True if the change took effect.
     */
    public boolean 
        removeRole(IRole role);


    /**
     * Checks to see if this user has the role passed in.
     * 
     * @param   role    An IRole object
     * 
     * @return  boolean True if the user explicitly has the role assigned.
     */
    public boolean 
        hasRole(IRole role);


    /**
     * Returns an array of all of the roles assigned to this user.
     *
     * @return An array of IRole objects
     */
    public IRole[] 
        getAssignedRoles();


    /**
     * Returns all the roles this role implies, this includes the explicitly 
     * assigned role, and all the parents that the explicitly assigned role inherits.
     * 
     * @return An array of IRole objects
     */
    public IRole[] 
        getImpliedRoles();


    /**
     * Returns the group membership of the user.
     * 
     * @return A list of IUserGroup objects representing the groups that 
     * this user is a member of.
     */ 
    public List<IUserGroup>
        getGroupMembership();
    
    
        /**
         * Indicates if the ALL WriterGroups or ALL ReaderGroups choice was
         * selected on the UI for the role in question.
         * 
         * @param roleName The name of the role
         * 
         * @return boolean True if the ALL Groups choice was made.
         */
        public boolean
            isAllGroupsByRole(String roleName);
    
    
    /**
     * Gets an array containing the id's of all of the groups 
     * associated with the role provided. This operation is defined 
     * for groups and users.
     *
     * This operation can be used to gather the Groups associated with 
     * the role no matter what 'ManagedAsGroup' property value is set, 
     * how role-to-group association was made, or where the Groups 
     * reside in a physical or logical hierarchy.
     *
     * Default security checks occur, such as verifying that the 
     * current Authentication has permission to get the Group 
     * associated with a given role. Access-Management Context-Specific 
     * security overloads may be called.
     * 
     * @param    roleName    The assignable role of the role association.
     * 
     * @return   long[]  An array of the group ids
     */
    public long[]
    getGroupsByRole(String roleName);


    /**
     * Set the value indicating to allow or restrict the role 
     * access to the Group array provided. Defined on Groups and Users. These 
     * methods create, remove, and change the existing role to Group associations. 
     * Default security checks occur, such as verifying that the current 
     * Authentication has permission to get the role associated with a 
     * given role. Access-Management Context-Specific security overloads 
     * may be called.
     * 
     * @param    roleName            The assignable role for the role association.
     * @param    isPositiveAssoc     Indicates whether allowing or restricting 
     *                               the role for the array.
     * @param    MOIDArray           Indicates which ManageableObjects may be used.
     * 
     * @return   boolean True if the change took effect.
     */
    public boolean
    setGroupsByRole(String roleName, boolean isPositiveAssoc, long[] MOIDArray);


    /**
     * The full name of the user.
     * 
     * @return String The user's full name
     */
    public String 
        getFullName();


    /**
     * The email address of the user.
     * 
     * @return String The user's email address
     */
    public String 
        getEmail();


    /**
     * The phone number of the user.
     * 
     * @return String The user's phone number
     */
    public String 
        getPhoneNumber();
    
    
    /**
     * The cell phone number of the user.
     * 
     * @return String The user's cell phone number
     */
    public String 
        getCellPhoneNumber();
    
    
    /**
     * The home phone number of the user.
     * 
     * @return String The user's home phone number
     */
    public String 
        getHomePhoneNumber();
    
    
    /**
     * The pager number of the user.
     * 
     * @return String The user's pager number
     */
    public String 
        getPagerNumber();


    /**
     * Returns the icon associated with the user.
     * 
     * @return Image an icon that represents the user
     * visually.
     */
    public Image
        getIcon();

    
    /**
     * Retrieves the last login date of the user, null if never logged in.
     * 
     * @return Date the most recent login date.
     */
    public Date 
        getLastLoginDate();
    

    /**
     * Retrieves the last login address for the user, if this class implementation supports it.
     * 
     * @return InetAddress The last login address for the user.
     */
    public InetAddress 
        getLastLoginAddress();

    /**
     * Returns true if this user is a super user.
     * @return True if this user is a super user
     */
    public boolean
        isSuperUser();

    /**
     * Returns a list of current user sessions for this user.
     * @return The current user sessions
     */
    public IUserSession[]
        getUserSessions();
    
    /**
     * Add a new user session request from an API user.
     * @param sess The session to add
     */
    public void
        addUserSession(IUserSession sess);
    
    /**
     * Remove a user session present in the system.
     * @param sess The session to remove
     */
    public void
        removeUserSession(IUserSession sess);
    
    /**
     * Checks whether the object with the given MOID is a group of access
     * for this user.
     * 
     * @param     MOID   The MOID for the group of objects
     * 
     * @return True if the object is a group of access for this user
     */
     public boolean
     isGroupOfAccess(long MOID);

     /**
      * Returns the unique identifier of this user.
      * 
      * @return The unique identifier
      */
     public String
     getUniqueIdentifier();
}
