package com.ibm.usmi.services.task;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.MessageException;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.scheduler.IJobActivation;

import java.util.List;

/**
 * Service for querying, authorizing and activating ITasks.
 */
public interface ITaskService
{
    /**
     * Interface fields are implicitly public, static and final, so this constant is fixed for
     * every implementation and needs no instance to read.
     */
    static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Vendor\n\n(C) Copyright Acme Vendor Ltd. 2008, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Vendor Ltd.\n\n\n";

    /**
     * Name of the service.
     */
    final static String SERVICE_NAME = ITaskService.class.getName();

    /**
     * Retrieves all tasks.
     */
    public List<ITask> getAll();

    /**
     * Retrieves the task that has the given id.
     *
     * @param taskId the task id
     */
    public ITask getByTaskID(String taskId);


    /**
     * Adds the given task to the service.
     *
     * @param task the task to add
     */
    public void addTask(ITask task);

    /**
     * Removes the given task from the service.
     *
     * @param task the task to remove
     */
    public void removeTask(ITask task);

    /**
     * Retrieves the non-interactive tasks of this service.
     */
    public INonInteractiveTask[] getNonInteractiveTasks();

    /**
     * Retrieves the user interface tasks of this service.
     */
    public IUserInterfaceTask[] getUserInterfaceTasks();

    /**
     * Updates information for the given task.
     *
     * @param task the task to update
     */
    public void updateTask(ITask task);

    /**
     * Returns the tasks for the given IManageableElement and management scope.
     *
     * @param me Element to match
     * @param managementScope Scope to match
     */
    public List<ITask> getTasks(IManageableElement me, boolean managementScope);

    /**
     * Same as getTasks(me, managementScope), except for a list of
     * IManageableElements
     *
     * @param meList elements to match
     * @param managementScope scope to match
     */
    public List<ITask> getTasks(List<IManageableElement> meList,
                                boolean managementScope);

    /**
     * Get tasks for the given managed element.
     *
     * @param me managed element
     */
    public List<ITask> getTasks(IManageableElement me);

    /**
     * List form of getTasks(me) for several elements, without the management-scope flag taken by
     * the two-argument overloads.
     */
    public List<ITask> getTasks(List<IManageableElement> elemList);

    /**
     * Selects tasks by a resource criteria object instead of by explicit elements, for callers
     * that hold a query rather than the elements themselves.
     */
    public List<ITask> getTasks(ResourceListCriteria criteria);

    /**
     * Predicate to determine if the given task has supported resources.
     *
     * @param task the task to consider
     */
    boolean hasSupportedME(ITask task);


    /**
     * Get the supported manageable elements for the task.
     */
    public List<IManageableElement> getSupportedME(ITask task);

    /**
     * Validate the task against the given target.
     *
     * @param task   the task to validate
     * @param target the IManageableElement to check
     */
    public boolean validateTask(ITask task, IManageableElement target);

    /**
     * Perform task authorization.
     */
    public void authorizeTask(ITask task)
            throws MessageException;

    /**
     * Activate task.
     */
    public void activateTask(ITask task, IManageableElement managementScope, List<IManageableElement> target)
            throws MessageException;

    /**
     * Same as the three-argument activateTask, but also passes an explicit property list for the
     * activation. Failures surface as a MessageException rather than a return value, so callers
     * must catch it.
     */
    public void activateTask(ITask task, IManageableElement managementScope, List<IManageableElement> target, List<Property> parameters)
            throws MessageException;


    /**
     * Submit non-interactive task activation.
     */
    public IJobActivation activateNoninteractiveTask(ITask task,
                                                     IManageableElement managementScope, List<IManageableElement> target)
            throws MessageException;

    /**
     * Same as the three-argument activateNoninteractiveTask, but with an explicit property list.
     * The returned IJobActivation is the handle to the submitted job, since the work is submitted
     * rather than finished on return.
     */
    public IJobActivation activateNoninteractiveTask(ITask task,
                                                     IManageableElement managementScope, List<IManageableElement> target, List<Property> parameters)
            throws MessageException;

    /**
     * Adds a listener for activation progress.
     *
     * @param l listener to add
     */
    public void addProgressIndicatorListener(ITaskActivationProgressListener l);

    /**
     * Remove the given listener
     *
     * @param l the listener to remove
     */
    public void removeProgressIndicatorListener(ITaskActivationProgressListener l);

    /**
     * Get the tasks category.
     */
    public ITaskCategory getCategory(ITask task);

    /**
     * Get the ITaskCategory for a task category name.
     */
    public ITaskCategory getCategory(String category);

    /**
     * Get the ITaskCategory objects for the given path.
     */
    public ITaskCategory[] getCategories(String path);


    /**
     * Overload of the xPath variant without the xPath argument. The names array and the
     * parameter-list array are passed side by side, and the boolean flag is passed through
     * unchanged.
     */
    public ITask createAutomationTask(String[] possibleNames, List<Property>[] possibleParameterList, String displayName, boolean ibmOp)
            throws MessageException;

    /**
     * Create an automation task for the operation names, parameter lists,
     * display name, and xpath.
     */
    public ITask createAutomationTask(String[] possibleNames, List<Property>[] possibleParameterList, String displayName, boolean ibmOpt, String xPath)
            throws MessageException;


    /**
     * Build a Launch in Context URL for the task and resources.
     */
    public String buildLiCUrl(ITask task,
                              List<Long> resources,
                              boolean managementScope);
}
