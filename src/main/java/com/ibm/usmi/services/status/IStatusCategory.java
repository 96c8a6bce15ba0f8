package com.ibm.usmi.services.status;

import com.ibm.usmi.services.manageableelement.IManageableElement;

import java.util.List;
import java.util.Locale;

public interface IStatusCategory extends IManageableElement {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n\n(C) Copyright Sample Vendor Ltd. 2008, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nSample Vendor Ltd.\n\n\n";
  public static final String ELEMENT_TYPE =
      "IStatusCategory";

  public static final String RESOURCE_TYPE =
      "IStatusCategory";

  public static final String PROPID_CATEGORY_ID = "CategoryID";
  /**
   * Each PROPTYPE value is a type code for the PROPID beside it; properties sharing a code share a
   * value type, such as 1 for the identifier and description strings here.
   */
  public static final int PROPTYPE_CATEGORY_ID = 1;

  public static final String PROPID_STATUS_IDS = "StatusSetIDS";
  /**
   * Same code as PROPTYPE_DEFAULT_RESC_TYPES, so both properties hold the same kind of list value.
   */
  public static final int PROPTYPE_STATUS_IDS = 20;

  public static final String PROPID_DESC = "Description";
  public static final int PROPTYPE_DESC = 1;
    
  public static final String PROPID_SORTWT = "SortWeight";
  public static final int PROPTYPE_SORTWT = 7;

  public static final String PROPID_STATUS_CAT_TASKID = "StatusCatTaskID";
  public static final int PROPTYPE_STATUS_CAT_TASKID = 1;

  /**
   * Composite Category has a reference to one or more non-composite categories.
   *
   * It is used to bring multiple status categories up the resource hierarchy
   * into one status category
   *
   */
  public static final String PROPID_COMPOSITE_CATEGORY = "CompositeCategory";
  /**
   * Its value is held under the same type code as the category id and description.
   */
  public static final int PROPTYPE_COMPOSITE_CATEGORY = 1;

  /**
   * List of resource types that individual status sets default to if they do not explicitly provide an list of resource types
   * that status currently applies to. 
   */
  public static final String PROPID_DEFAULT_RESC_TYPES = "DefaultRescTypes";
  /**
   * A status set falls back to these resource types only when it gives no list of its own.
   */
  public static final int PROPTYPE_DEFAULT_RESC_TYPES = 20;
  
  /**
   * Returns the object's identifier
   */
  public String getCategoryID();

  /**
   * Get all the status ids this category contains
   *
   * @return A List of Status ids.
   */
  public List<String> getStatusIDs();

  /**
   * Get all the status sets this category contains
   *
   * @return A List of StatusSet objects
   */
  public List<IStatusSet> getStatusSets();

  /**
   * Get all the ignored status sets this category contains
   *
   * @return A List of StatusSet objects
   */
  public List<IStatusSet> getIgnoredStatusSets();

  /**
   * Get all the status sets this category contains (including child categories)
   *
   * @return A List of StatusSet objects
   */
  public List<IStatusSet> getAllStatusSets();

  /**
   * Return all status sets equal to or more severe than the specified severity.
   *
   * @param severity The severity level
   * @return list of StatusSets
   */
  public List<IStatusSet> getMoreSevereStatusSets(int severity);

  /**
   * Return all status sets less severe than the specified severity.
   *
   * @param severity The severity level
   * @return list of StatusSets
   */
  public List<IStatusSet> getLessSevereStatusSets(int severity);

  /**
   * Return all status sets that have the specified severity level.
   *
   * @param severity The severity level
   * @return list of StatusSets
   */
  public List<IStatusSet> getEqualSeverityStatusSets(int severity);

  /** Get the status set for the given id.
   *
   * @param statusSetId  The unique id of the status set
   * @return  The status set with the given unique id or <code>null</code> if it is not found
   */
  public IStatusSet getStatusSet(String statusSetId);

  /**
   * Gets the sort weight for this category
   *
   * @return weight for this category.
   */
  public int getSortWeight();

  /**
   * Add a listener for to the category.
   *
   * @param listener  The listener for the callback
   */
  public void addListener(IStatusMembershipListener listener);

  /**
   * Removes a listener from the category.
   *
   * @param listener  The listener for the callback
   */
  public void removeListener(IStatusMembershipListener listener);

  /**
   * Register a meta-property type.
   * Should be called from the init of every IStatusProvider that defines
   * meta properties.
   */
  public void registerMetaPropertyType(String propertyName,
          Class<?> propertyType, String nameKey, String bundleName, ClassLoader bundleClassLoader);

  /**
   * Get properties type.
   */
  public Class<?> getMetaPropertyType(String propertyName);

  /**
   * Get properties name.
   */
  public String getMetaPropertyName(String propertyName, Locale locale);

  /**
   * Get all properties Name.
   */
  public List<String> getAllMetaProperties();

  /**
   * Get name key of properties.
   */
  public String getNameKey(String propertyName);

  /**
   * Returns the bundle name recorded for the property by registerMetaPropertyType.
   */
  public String getBundleName(String propertyName);

  /**
   * Returns the class loader recorded for the property by registerMetaPropertyType, used with the
   * bundle name to look up the display name.
   */
  public ClassLoader getBundleClassLoader(String propertyName);

  /**
   * Called to set up the category before use.
   */
  public void init();
}
