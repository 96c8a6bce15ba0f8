package com.ibm.usmi.services.status;

import com.ibm.usmi.services.group.IGroup;
import com.ibm.usmi.services.manageablecomponent.IManageableComponent;

import java.util.Collection;
import java.util.List;

/**
 * Central access point for status categories, status sets and entries, per resource, per object id
 * and per group; severities it returns are IStatusSet.STATUS_SEVERITY values, where a lower number
 * is more severe.
 */
public interface IStatusService {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n\n(C) Copyright Sample Vendor Ltd. 2008, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nSample Vendor Ltd.\n\n\n";
  /**
   * Resource type used for status elements; STATUS_RELATIONSHIP_TYPE names the link from status to
   * the resources it applies to.
   */
  public static final String STATUS_RESOURCE_TYPE = "Status";
  public static final String STATUS_RELATIONSHIP_TYPE = "appliesTo";

  /**
   * Looks up one status set by category id and status set id within that category, since a status
   * set id is looked up per category.
   */
  public IStatusSet getStatusSet(String categoryID, String statusSetId);
  /**
   * Returns a list of all status sets for all registered categories.
   *
   * @return a List of {@link IStatusSet} objects
   */
  public List<IStatusSet> getAllStatusSets();

  /*
   * Get a particular registered category
   *
   * @param categoryID The category id to get
   * @return a {@link IStatusCategory}object
   */

  public IStatusCategory getStatusCategory(String categoryID);

  /**
   * Returns a list of all status categories that have been registered.
   *
   * @return a List of {@link IStatusCategory} objects
   */
  public List<IStatusCategory> getAllStatusCategories();

  /**
   * Returns a list of all status sets for one manageable component.<ul>
   * <li>The manageable component can be a disc or an allocation.
   * <li>The component and its status sets are protected by read access to the components.
   * </ul>
   *
   * @param mc - component to get all status sets for
   * @return a List of {@link IStatusSet} objects belonging to the resource
   */
  public List<IStatusSet> getStatusSetsForManageableComponent(IManageableComponent mc);

  /**
   * Returns a list of all status sets for one resource (by the resource's object id).<ul>
   * <li>The component and its status sets are protected by read access to the components.
   * <li>Note: This is also used for conglomerates such as server, adapter, etc.
   * </ul>
   *
   * @param id - object id to get all status sets for
   * @return a List of {@link IStatusSet} objects belonging to the resource
   */
  public List<IStatusSet> getStatusSetsForObjectId(long id);

  /**
   * Returns the "overall status", based on status sets' severities, for components.<ul>
   * <li>The severity is calculated only from status sets that have active (non-empty) status entries.
   * <li>The array will have ALL STATUS_SEVERITY* types set to how many status sets there are with that particular type.
   * <li>The component is protected by read access.
   * <li>Note: This is also used for conglomerates such as server, adapter, etc.
   * </ul>
   *
   * @param mc - components to calculate overall status
   * @return an array of status set counts per STATUS_SEVERITY* type
   */
  public int[] getOverallStatusForManageableComponents(List<? extends IManageableComponent> mc);

  /**
   * Returns the "overall status", based on status sets' severities, for an IDs reference to a resource.<ul>
   * <li>the norm for what is returned is active status sets...<ul>
   *    <li>If all status sets have the same severity, stay with that status severity
   *    <li>If the most severe status superceeds all other status sets, use it
   *    <li>If only some status sets have a severity that is equal to the most severe active status severity, return STATUS_SEVERITY_NONE
   *    Example: Fatal, Minor, Minor, Warning - Not valid, there is no way to know what severity to get
   * </ul>
   * <li>If all equal the ignore flag, return ignore
   * <li>If the most severe equals the ignore flag, return the next most severe non ignored severity
   * <li>If one or more are ignored, index 1 will have the number ignored.
   * <li>The component is protected by read access.
   * </ul>
   *
   * @param ids - object ids to calculate overall status
   * @return An array of counts - with it containing the overall status at index 0 and the number of ignored status sets at index 1
   *         If no status sets are found, return null
   */
  public int[] getOverallStatusForObjectIds(List<Long> ids);

  /**
   * Returns the set of status sets of the most severe type found in the provided list of category ids.<ul>
   * <li>Each status set will only be returned if it contains at least one active status entry.
   * <li>Each and every status set with the most severe level will be returned, all others will be filtered off.
   * </ul>
   * 
   * @param mc         - manageable component on which to get a status
   * @param catIDList  - list of category IDs to use in determining the most severe
   * @return A list of status sets that are the most severe in the specified status categories
   * @deprecated Use getMostSevereStatusSetsForObjectId(long objectId, String statusCategoryId) instead.
   */
  @Deprecated
  public List<IStatusSet> getMostSevereStatusSetsForManageableComponent(IManageableComponent mc, List<String> catIDList);
 
  /**
   * Returns the set of status sets of the most severe type found in the provided list of category ids.<ul>
   * <li>Each status set will only be returned if it contains at least one active status entry.
   * <li>Each and every status set with the most severe level will be returned, all others will be filtered off.
   * </ul>
   * 
   * @param objectId   - object id on which to get a status
   * @param statusCategoryIdList  - list of category IDs to use in determining the most severe
   * @return A list of status sets that are the most severe in the specified status categories
   */
  public List<IStatusSet> getMostSevereStatusSetsForObjectId(long objectId, List<String> statusCategoryIdList);

  /**
   * Returns the set of status sets of the most severe type found in particular category id.<ul>
   * <li>Each status set will only be returned if it contains at least one active status entry.
   * <li>Each and every status set with the most severe level will be returned, all others will be filtered off.
   * </ul>
   * 
   * @param objectId   - object id on which to get a status
   * @param statusCategoryId  - category ID to use in determining the most severe
   * @return A list of status sets that are the most severe in the specified status categories
   */
  public List<IStatusSet> getMostSevereStatusSetsForObjectId(long objectId, String statusCategoryId);  

  /**
   * Get all the status entries for the given id 
   * 
   * Can get status entries for explicitly for a particular resource id.
   * 
   * @param objectId - object id on which to look for status entries.
   * 
   * @return a List of IStatusEntry objects
   */
  public List<IStatusEntry> getStatusEntriesForID(long objectId);


  //----------------------- group methods ---------------------------

  /**
   * Get the severity value that represents the value of the most severe resource in the given group, for the category specified 
   * Note: this value is an IStatusSet.STATUS_SEVERITY* value 
   * 
   * @param group the status entries the severity is derived from
   * @param statusCategoryId the category to evaluate
   * 
   * @return the severity value
   */
  
  public int getGroupStatus( IGroup group, String statusCategoryId );

  /**
   * Get all the status entries for a group.
   * Can be used for a group or subgroup.
   * 
   * @param egresId the group id of the group whose status entries are wanted.
   * 
   * @return a Collection of IStatusEntry objects
   */
  public Collection<IStatusEntry> getStatusEntriesForGroup(long egresId);
  
  /**
   * Get all the status entries for a group object.
   * Can be used for a group or subgroup.
   * 
   * @param group the group object the status entries are wanted for.
   * 
   * @return a Collection of IStatusEntry objects
   */
  public Collection<IStatusEntry> getStatusEntriesForGroup(IGroup group);
  
  /**
   * Add a listener for a particular group
   * @param listener The listener to add
   * @param egres The group object to listen for
   */
  public void addListenerForGroup(IGroupStatusListener listener, IGroup egres);

  /**
   * Remove a particular group listener
   * @param listener The listener to remove
   * @param egres The group to remove the listener from
   */
  public void removeListenerForGroup(IGroupStatusListener listener, IGroup egres);

  /**
   * Registers a status category
   */
  public void registerStatusCategory(IStatusCategory category);

  /**
   * Removes a particular status category from the list of available categories
   */
  public void unregisterStatusCategory(IStatusCategory category);

}
