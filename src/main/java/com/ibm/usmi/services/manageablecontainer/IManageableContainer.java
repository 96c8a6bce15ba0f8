package com.ibm.usmi.services.manageablecontainer;

import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.services.IActionListener;
import com.ibm.usmi.services.manageablecomponent.IManageableComponent;

import java.util.Collection;

/**
 * <code>IManageableContainer</code> is the generic container interface for a
 * component that acts like a container of other components.
 */
@Copyright("\n\nLicensed Materials - Property of Northwind Systems\n\n(C) Copyright Northwind Systems 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems.\n\n\n")
public interface IManageableContainer extends IManageableComponent {

    /**
     * All four container flags use type code 15, the code the live data service documents as
     * boolean. Their values are expected to be true or false.
     */
    public static final String PROPID_IS_CONTAINER = "isContainer";
    public static final int PROPTYPE_IS_CONTAINER = 15;
 
    public static final String PROPID_APPLY_TASK_TO_ALL_MEMBERS = "applyTasktoAllMembers";
    public static final int PROPTYPE_APPLY_TASK_TO_ALL_MEMBERS = 15;

    public static final String PROPID_ALLOW_TASKS_IF_PARTIAL_ACCESS = "allowTasksIfPartialAccess";
    public static final int PROPTYPE_ALLOW_TASKS_IF_PARTIAL_ACCESS = 15;

    public static final String PROPID_DELETE_CONTAINER_ON_MEMBER_DELETE = "deleteContainerOnMemberDelete";
    public static final int PROPTYPE_DELETE_CONTAINER_ON_MEMBER_DELETE = 15;

    /**
     * Both add methods report success as a boolean and declare no checked exception. A rejected
     * member, for example one that fails validate, shows up only as false.
     */
    public boolean addMember(IManageableComponent element);
    public boolean addMembers(Collection<IManageableComponent> elements);
    
    /**
     * The functionality exists to allow a container object to 
     * apply its own set of validation rules like check things like am I a child 
     * of a group and if so is my parent of the right type (or implementing interface) 
     * that the its child relationship allows?
     * 
     * @param child <code>IManageableComponent</code> to be validated
     * @return true if <code>child</code> is valid
     */
    public boolean validate(IManageableComponent child);
    
    
    
    /**
     * Removes <code>child</code> from the container
     *  
     * @param child <code>IManageableComponent</code> to be removed
     * @return true if <code>child</code> was removed
     */
    public boolean removeMember(IManageableComponent child);
    /**
     * Bulk removal returns one boolean for the whole collection, so a partial removal cannot be
     * told apart from a full one through this result.
     */
    public boolean removeMembers(Collection<IManageableComponent> child);

    /**
     * Returns all members within the container matching <code>memberType</code>
     * @param memberType <code>String</code> either PROPVAL_ALL_ELEMENTS or element type (e.g., 
     *  <code>PROPVAL_COMPONENT ("com.ibm.usmi.services.IManageableComponent")<code>)
     * @return the collection of <code>IElements</code>.  Will be null if none can be returned.
     */
    public Collection<IManageableComponent> getMembers(String memberType);
    
    /**
     * Returns recursively all members of the container
     * @param none
     * @return Collection<IManageableComponent>
     */
    public Collection<IManageableComponent> getAllMembers();

    /**
     * Deletes the container and all its member elements.  If the members cannot be deleted,
     * the method reverts to removing the members and deleting the group.
     * 
     * If there is a cycle in the groupings, known groups below should be identified and
     * flattened, so that their members can be removed.
     * 
     * Note that non-container members may only be "deletable" by the service they represent.
     * 
     * @param none
     * @return boolean
     */
    public boolean deleteContainerAndMembers();
    
    /**
     * Returns a collection of member containers.
     * 
     * @param none
     * @return Collection<IManageableContainer>
     */
    public Collection<IManageableContainer> getMemberContainers();
    
    // Methods to perform actions against the container (e.g, set passwords)
    public void requestContainerAccess(String userName, String password, String domain, IActionListener actionListener);    
    /**
     * Revoking needs only the user name, unlike requestContainerAccess, which also takes the
     * password and domain. The outcome is reported through the listener, not a return value.
     */
    public void revokeContainerAccess(String userName, IActionListener actionListener);    
    /**
     * The power and restart actions return nothing and declare no exception, so a caller gets no
     * direct sign of success or failure from these calls.
     */
    public void restartContainer();
    public void powerOffContainer();
    public void powerOnContainer();

}
