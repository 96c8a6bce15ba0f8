package com.ibm.usmi.services.metric;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IRegistryChangeEvent;

/**
 * Live Data Service provides an interface to the live data metrics, metric groups
 * and thresholds gathered from the metric providers.
 */

@Copyright("\n\nLicensed Materials - Property of Northwind Systems\n\n(C) Copyright Northwind Systems 2007, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems.\n\n\n")

public interface ILiveDataService 
{      
    /**
     * Hidden and ReadOnly use type code 15, the boolean code documented for Supports Charting
     * below. Values set for them must be booleans.
     */
    public static final String PROPID_HIDDEN = "Hidden";
    public static final int PROPTYPE_HIDDEN = 15;
    
    public static final String PROPID_READONLY = "ReadOnly";
    public static final int PROPTYPE_READONLY = 15;
    
    /**
     * Property ID of the name.
     */
    public static final String PROPID_NAME = "DisplayName";
    
    /**
     * Property ID type of the name.
     */
    public static final int PROPTYPE_NAME = 1;
    
    /**
     * Constant value for the Description property ID.
     */
    public static final String PROPID_DESCRIPTION = "Description";
    
    /**
     * Constant value for the Description property type.
     */
    public static final int PROPTYPE_DESCRIPTION = 1;
    
    /**
     * Constant value for the property ID of the program path.
     */
    public static final String PROPID_PROGRAM_PATH = "Program Path";
    
    /**
     * Constant value for the property type of the program path.
     */
    public static final int PROPTYPE_PROGRAM_PATH = 1;
    
    /**
     * Constant value for the property ID of the displayable path.
     */
    public static final String PROPID_DISPLAY_PATH = "Displayable Path";
    
    /**
     * Constant value for the property type of the displayable path.
     */
    public static final int PROPTYPE_DISPLAY_PATH = 1;
    
    /**
     * Constant value for the property ID of the provider ID.
     */
    public static final String PROPID_PROVIDER_ID = "Provider ID";
    
    /**
     * Constant value for the property type of the provider ID.
     */
    public static final int PROPTYPE_PROVIDER_ID = 1;

    /**
     * Constant value for the property ID of the displayable provider ID.
     */
    public static final String PROPID_DISPLAY_PROVIDER_ID = "Displayable Provider ID";
    
    /**
     * Constant value for the property type of the displayable provider ID.
     */
    public static final int PROPTYPE_DISPLAY_PROVIDER_ID = 1;
    
    /**
     * Constant value for the property ID of the program version.
     */
    public static final String PROPID_VERSION = "Version";
    
    /**
     * Constant value for the property type of the program version.
     */
    public static final int PROPTYPE_VERSION = 1;
    
    /**
     * Constant value for the property ID of the data type of the program.
     */
    public static final String PROPID_DATA_TYPE = "Data Type";
    
    /**
     * Constant value for the property type of the data type of the program.
     */
    public static final int PROPTYPE_DATA_TYPE = 1;
    
    /**
     * Constant value for the property ID of the unit type of the program.
     */
    public static final String PROPID_UNIT_LABEL = "Unit Label";
    
    /**
     * Constant value for the property type of the unit type of the program.
     */
    public static final int PROPTYPE_UNIT_LABEL = 1;
    
    /**
     * Property ID and type of the format string.
     */
    public static final String PROPID_FORMAT_STRING = "Format String";
    /**
     * Type code 1 is used for every string-valued property in this interface (name, description,
     * paths, ids, version, data type, unit label, format string).
     */
    public static final int PROPTYPE_FORMAT_STRING = 1;
    
    /**
     * Constant value for the property ID of the sample rate.
     */
    public static final String PROPID_SAMPLE_RATE = "Sample Rate";
    
    /**
     * Constant value for the property Type of the sample rate.  The time units is seconds.
     */
    public static final int PROPTYPE_SAMPLE_RATE = 7;
    
    /**
     * Property ID and type of the numeric critical threshold minimum.
     */
    public static final String PROPID_NUMERIC_CRITICAL_THRESHOLD_MIN = "Numeric Critical Threshold Minimum";
    /**
     * All four numeric threshold bounds and the sample rate share type code 7. The maximum's
     * comment requires it to match the minimum, so change these together.
     */
    public static final int PROPTYPE_NUMERIC_CRITICAL_THRESHOLD_MIN = 7;
    
    /**
     * Constant value for the property ID Numeric Critical Threshold Maximum.
     */
    public static final String PROPID_NUMERIC_CRITICAL_THRESHOLD_MAX = "Numeric Critical Threshold Maximum";
    
    /**
     * Defines the property type Numeric Critical Threshold Maximum.  Note, this must return the same
     * value that PROPTYPE_NUMERIC_CRITICAL_THRESHOLD_MIN returns.
     */
    public static final int PROPTYPE_NUMERIC_CRITICAL_THRESHOLD_MAX = 7;
    
    /**
     * Defines the property ID Numeric Warning Threshold Minimum.
     */
    public static final String PROPID_NUMERIC_WARNING_THRESHOLD_MIN = "Numeric Warning Threshold Minimum";
    
    /**
     * Defines the property type Numeric Warning Threshold Minimum.
     */
    public static final int PROPTYPE_NUMERIC_WARNING_THRESHOLD_MIN = 7;
    
    /**
     * Defines the property ID Numeric Warning Threshold Maximum.
     */
    public static final String PROPID_NUMERIC_WARNING_THRESHOLD_MAX = "Numeric Warning Threshold Maximum";
    
    /**
     * Defines the property type Numeric Warning Threshold Maximum.
     */
    public static final int PROPTYPE_NUMERIC_WARNING_THRESHOLD_MAX = 7;
    
    /**
     * Define the property ID for the critical threshold.
     */
    public static final String PROPID_STRING_CRITICAL_THRESHOLD = "String Critical Threshold";
    
    /**
     * Defines the property type String Critical Threshold, a string array.
     */
    public static final int PROPTYPE_STRING_CRITICAL_THRESHOLD = 20;
    
    /**
     * Defines the property ID String Warning Threshold.
     */
    public static final String PROPID_STRING_WARNING_THRESHOLD = "String Warning Threshold";
    
    /**
     * Defines the property type String Warning Threshold, a string array.
     */
    public static final int PROPTYPE_STRING_WARNING_THRESHOLD = 20;
    
    /**
     * Defines the property ID String Normal Threshold.
     */
    public static final String PROPID_STRING_NORMAL_THRESHOLD = "String Normal Threshold";
    
    /**
     * Defines the property type String Normal Threshold, a string array.
     */
    public static final int PROPTYPE_STRING_NORMAL_THRESHOLD = 20;
  
    /**
     * Programs can control what charting capabilities are exposed.  Example: string data
     * types may different charting capabilities if desired.
     */
    public static final String PROPID_SUPPORTS_CHARTING = "Supports Charting";
    
    /**
     * Defines the property type Supports Charting, which is a boolean.
     */
    public static final int PROPTYPE_SUPPORTS_CHARTING = 15;
    
    /**
     * Programs can control what threshold capabilities are exposed. Example: string data
     * types may define different thresholds than numeric data types.  Historical data
     * types may also allow low threshold in addition to high threshold limits, if desired.
     */
    public static final String PROPID_SUPPORTS_ADVANCED_THRESHOLD_OPTIONS = "Supports Advanced Threshold Options";
    
    /**
     * Defines the property type Supports Advanced Threshold Options, which is a boolean.
     */
    public static final int PROPTYPE_SUPPORTS_ADVANCED_THRESHOLD_OPTIONS = 15;
    
    /**
     * If a metric requires specific resource types for display/filtering rules
     */
    public static final String PROPID_SUPPORTED_RESOURCE_TYPES = "Column Management Resource Types";
    
    /**
     * Defines the property type PROPTYPE_SUPPORTED_RESOURCE_TYPES, which is a List of Strings.
     */
    public static final int PROPTYPE_SUPPORTED_RESOURCE_TYPES = 20;
    
    /**
     * Indicates that the set of ManageableElements associated with a metric
     * is treated as a group for thresholds.
     */
    public static final String PROPID_SUPPORTS_GROUP_THRESHOLD = "Supports Group Threshold";
    
    /**
     * Defines the property type Supports Group Threshold, which is a boolean.
     */
    public static final int PROPTYPE_SUPPORTS_GROUP_THRESHOLD = 15;
    
    
    /**
     * Property ID of the table model ID.
     */
    public static final String PROPID_TABLE_MODEL_ID = "Table Model ID";
    
    /**
     * Defines the property type Table Model ID, which is a string.
     */
    public static final int PROPTYPE_TABLE_MODEL_ID = 1;

    
    /**
     * Property ID of the table home ID.
     */
    public static final String PROPID_TABLE_HOME_ID = "Table Home ID";
    
    /**
     * Defines the property type Table Home ID, which is a string.
     */
    public static final int PROPTYPE_TABLE_HOME_ID = 1;

    
    /**
     * Indicates that the metric has numeric values.
     */
    public static final String DATA_TYPE_NUMERIC = "Numeric";
    
    /**
     * Indicates that the metric returns values that cannot be determined in 
     * advance.
     */    
    public static final String DATA_TYPE_STRING = "String";
    
    /**
     * Indicates that the metric returns an enumerated value.
     */    
    public static final String DATA_TYPE_ENUM = "Enum";
    
    /**
     * The metric has been added.
     */
    public static final int METRIC_ADDED = 1;
    
    /**
     * The metric properties have changed.
     */
    public static final int METRIC_CHANGED = 2;
    
    /**
     * The metric has been removed.
     */
    public static final int METRIC_REMOVED = 3; 
    
    /**
     * The metric group has been added.
     */
    public static final int LIVE_DATA_GROUP_ADDED = 4; 
    
    /**
     * The metric group has been removed.
     */
    public static final int LIVE_DATA_GROUP_REMOVED = 5;  
    
    /**
     * A metric threshold has been added.
     */
    public static final int LIVE_DATA_THRESHOLD_ADDED = 9; 
    
    /**
     * A metric threshold has been removed.
     */
    public static final int LIVE_DATA_THRESHOLD_REMOVED = 10;    
    
    /**
     * Undefined or non-mapped change type.
     */    
    public static final int LIVE_DATA_UNKNOWN = 99;
    
    /**
     * The task that would be called when activating thresholds.
     */
    public static final String TASK_ACTIVATE_THRESHOLD = "TaskActivateThreshold";
    
    /**
     * The task that would be called when editing thresholds.
     */
    public static final String TASK_EDIT_THRESHOLD = "TaskEditThreshold";

    /**
     * @return String[] Identifies all of the metric providers available.
     */
    public String[] getProviderIDs();
    
    
    /**
     * Get the resource list criteria of this service.
     * 
     * @return The resource list criteria.
     */
    public ResourceListCriteria getResourceListCriteria();
    

    /**
     * This method only gets called by our extension points.  This method should be synchronized
     * to insure consumers can not add two groups with the same ID.<p>
     * 
     * @param groupID The group ID to be assigned to this group
     * @param hidden Whether the metric should be displayed to the user in the GUI.  
     *        This needs to be associated with the metric data store, not the metric provider.
     * @param readOnly Whether the metric should be considered read-only or read-write by the GUI.
     * @param supportsCharting Whether the metric should support charting.
     * @param name The name of the group to be created.
     * @param description The description of the group to be created.
     */
    public ILiveDataGroup addLiveDataGroup(String groupID, boolean hidden, boolean readOnly, boolean supportsCharting,
            String name, String description);
    
    /**
     * This method only gets called by our extension points.  This method should be synchronized
     * to insure a consumer can not add two groups with same ID.<p>
     * 
     * @param groupID
     *            The group ID to be assigned to this group
     * @param hidden
     *            Identifies whether the metric should be displayed to the user in the GUI.  This needs to be associated with the ResourceMeta data store, not the provider.
     * @param readOnly
     *            Identifies whether the metric should be considered read-only or read-write by the GUI.  The metrics that will be added will have the updateable value set to false.
     * @param supportsCharting
     *            Identifies whether the metric will support charting.
     * @param groupName
     *            The name of the group to be created.
     * @param groupDescription
     *            The description of the group to be created.
     * @param metricIDs
     *            A list of metric IDs that this group will support.
     * 
     * @return The live data group.
     */
    public ILiveDataGroup addLiveDataGroup(String groupID, boolean hidden, boolean readOnly, boolean supportsCharting, String groupName, String groupDescription, String[] metricIDs);


    /**
     * This method only gets called by our extension points.  This method should be synchronized
     * to insure a consumer can not add two groups with same ID.<p>
     * 
     * @param groupID
     *            The group ID to be assigned to this group
     * @param hidden
     *            Identifies whether the metric should be displayed to the user in the GUI.  This needs to be associated with the ResourceMeta data store, not the provider.
     * @param readOnly
     *            Identifies whether the metric should be considered read-only or read-write by the GUI.  The metrics that will be added will have the updateable value set to false.
     * @param supportsCharting
     *            Identifies whether the metric will support charting.
     * @param supportsGroupThreshold
     *            Indicates whether the group supports creation of a single threshold.
     * @param name
     *            The name of the group to be created.
     * @param description
     *            The description of the group to be created.
     * @param metricIds
     *            A list of metric IDs that this group will support.
     * 
     * @return The live data group.
     */
    public ILiveDataGroup addLiveDataGroup(String groupID, boolean hidden, boolean readOnly, boolean supportsCharting, boolean supportsGroupThreshold, String name, String description, String[] metricIds);


    /**
     * This method only gets called by our extension points.  This method should be synchronized
     * to insure a consumer can not add two groups with same ID.<p>
     * 
     * @param groupID
     *            The group ID to be assigned to this group
     * @param hidden
     *            Identifies whether the metric should be displayed to the user in the GUI.  This needs to be associated with the ResourceMeta data store, not the provider.
     * @param readOnly
     *            Identifies whether the metric should be considered read-only or read-write by the GUI.  The metrics that will be added will have the updateable value set to false.
     * @param supportsCharting
     *            Identifies whether the metric will support charting.
     * @param supportsGroupThreshold
     *            Indicates whether the group supports creation of a single threshold.
     * @param supportsAdvancedThresholds
     *            Indicates whether the group supports minimum and maximum thresholds or on maximum thresholds only.
     * @param name
     *            The name of the group to be created.
     * @param description
     *            The description of the group to be created.
     * @param metricIds
     *            A list of metric IDs that this group will support.
     * 
     * @return The live data group.
     */
    public ILiveDataGroup addLiveDataGroup(String groupID, boolean hidden, boolean readOnly, boolean supportsCharting, boolean supportsGroupThreshold, boolean supportsAdvancedThresholds, String name, String description, String[] metricIds);
    

    /**
     * This method only gets called by our extension points.  This method should be synchronized
     * to insure a consumer can not add two groups with same ID and that the Name
     * value matches what should be displayed.<p>
     * 
     * @param liveDataGroup
     *            This IResourceInstance was created and filled by the extension point.
     */
    public void addLiveDataGroup(ILiveDataGroup liveDataGroup);
    
    /**
     * @param groupId
     *            The ID of the live data group.
     * 
     * @return ILiveDataGroup
     */
    public ILiveDataGroup getLiveDataGroup(String groupId);

    /**
     * @return The live data groups as an array of ILiveDataGroup
     */
    public ILiveDataGroup[] getLiveDataGroups();

    /**
     * This method only gets called by our extension points.<p>
     * 
     * @param groupID The ID of the metric group to remove.
     */
    public void removeLiveDataGroup(String groupID);


    /**
     * Add metadata about a metric to the GPF.  This method only gets called by our extension points.<p>
     * 
     * @param groupId The group for all metrics defined by the program.
     * @param metricID The metric to come from a general program
     * @param metricName The name of the metric to come from a general program
     * @return The id of the metric added from this extension
     */
    public String addMetric(String groupId, String metricID, String metricName);
      

    /**
     * Add metadata about a metric to the GPF.  This method only gets called by our extension points.<p>
     * 
     * @param groupId The group for all metrics defined by the program.
     * @param metricID
     *            The metric to come from a general program
     * @param metricName
     *            The name of the metric to come from a general program
     * @param metricProps
     *            The properties associated with the metric to come from a general program
     * 
     * @return The id of the metric added from this extension
     */
    public String addMetric(String groupId, String metricID, String metricName, Property[] metricProps);  
   
    
    /**
     * Add metadata about a metric to the GPF.  This method only gets called by our extension points.<p>
     * 
     * @param groupId
     *            The group for all metrics defined by the program.
     * @param metricID
     *            The metric to come from a general program
     * @param metricName
     *            The name of the metric to come from a general program
     * @param metricProps
     *            The properties associated with the metric to come from a general program
     * @param dataPoints
     *            The data points associated with the metric to come from a general program
     * 
     * @return The id of the metric added from this extension.
     */
    public String addMetric(String groupId, String metricID, String metricName, Property[] metricProps, String[] dataPoints);  
    

    /**
     * Add metadata about a metric to the GPF.  This method only gets called by our extension points.<p>
     * 
     * @param groupId The group for all metrics defined by the program.
     * @param metricID The metric to come from a general program
     * @param metricName The name of the metric to come from a general program
     * @param dataPoints The data points associated with the metric to come from a general program
     * @return The id of the metric added from this extension
     */
    public String addMetric(String groupId, String metricID, String metricName, String[] dataPoints);  

    
    /**
     * Get a metric.
     * 
     * @param metricId The metric in the live data resource provider.
     * 
     * @return A ResourceInstance representing the metric.
     */
    public ResourceInstance getMetric(String metricId);

    
    /**
     * @return All of the ResourceInstances associated with metrics.
     */
    public ResourceInstance[] getMetrics();
    
    
    /**
     * Get a single metadata property of a metric.
     * 
     * @param metricId The metric in the live data resource provider.
     * @param propId ID of the property being requested.
     * @param locale The locale in which the property meta data will be provided.
     * 
     * @return The metadata associated with the metric.
     */
    public Property getMetricMetadata(String metricId, String propId, Locale locale);
    

    /**
     * Get the metric properties for a metric.  
     * 
     * @param metricId The metric in the live data resource provider.
     * @param locale The locale in which the property meta data will be provided.
     * @return The metadata associated with the metric.
     */
    public Property[] getMetricMetadata(String metricId, Locale locale);

    /**
     * Get the metric properties for a metric on a managed object.  
     * 
     * @param metricId The metric in the live data resource provider.
     * @param locale The locale in which the property meta data will be provided.
     * @param objectId The ID of the managed object.
     * @return The metadata associated with the metric.
     */
    public Property[] getMetricMetadata(String metricId, Locale locale, long objectId);

    
    /**
     * Lets the service know that a metric property has been changed.<p>
     * 
     * @param metricId The metric in the live data resource provider.
     * @param propId ID of the property to set.
     * @param propValue Value of the property to set.
     */
    public void setMetricMetadata(String metricId, String propId, Object propValue);
    

    /**
     * Lets the service know that at least one metric has been changed.<p>
     * 
     * <b>NOTE!</b> This method replaces any metric properies previously set.<p>
     * 
     * @param metricId The metric in the live data resource provider.
     * 
     * @param metricProps Properties to set on the metric.
     */
    public void setMetricMetadata(String metricId, Property[] metricProps);
    
    
    /**
     * Remove a metric from the metric list current contained within this provider.
     * 
     * @param metricId The metric in the live data resource provider.
     */
    public void removeMetric(String metricId);
    
 
    
    
    /**
     * Get the ID of the task for a metric.
     * <p>
     * @param metricId The ID of the metric.
     * @param taskId  The identifier for querying for the implementing class. 
     * @return The ID of an object extending IProvider that if retrieved would implement the IProvider.performTask method.
     */
    public String getTaskID(String metricId, String taskId);
    

    /**
     * This method is the same as {@link ILiveDataService#getTaskID(String, String)} except
     * it accepts a target object ID.  
     * <p>
     * @param metricId The ID of the metric.
     * @param objectId The objectID of the known system.
     * @param taskId The identifier for querying for the implementing class.
     * @return The ID of an object extending IProvider that if retrieved would implement the IProvider.performTask method.
     */
    public String getTaskID(String metricId, long objectId, String taskId);

    /**
     * This method is most often called by the UI.
     * 
     * @param mepIDs An array of object IDs representing known systems
     * @param metricId The ID of the metric requested.
     * @param locale The locale in which the metric is to be returned.
     * 
     * @return An array of the objects capable of collecting data.
     */
    public ILiveDataMetric[] startMonitoring(long[] mepIDs, String metricId, Locale locale);
    
    
    /**
     * This method should be implemented when the GUI combines multiple metric queries into one request (e.g., 
     * requests both memory size and memory usage).
     * 
     * @param mepIDs An array of object IDs representing known systems
     * @param metricIds An array of the metric IDs to monitor.
     * @param locale The locale in which the metric is to be returned.
     * 
     * @return An array of the objects capable of collecting data.
     */
    public ILiveDataMetric [] startMonitoring(long [] mepIDs, String [] metricIds, Locale locale);
    
    /**
     * Stop monitoring a metric on the given systems.
     * 
     * @param mepIDs object IDs representing known systems
     * @param metricId The metric to stop monitoring.
     * @param loc The locale of the metric.
     */
    public void stopMonitoring(long[] mepIDs, String metricId, Locale loc);
    
    /**
     * Stop monitoring several metrics on the given systems.
     * 
     * @param mepIDs An array of object IDs representing known systems
     * @param metricIds An array of the metric IDs to stop monitoring.
     * @param loc The locale of the metrics.
     */
    public void stopMonitoring(long [] mepIDs, String [] metricIds, Locale loc);
 
    /**
     * @param providerId The id of the metric provider 
     * @param mepId The ID of the system to check.
     * @param metricId The ID of the metric requested.
     * 
     * @return True if the system can support this metric.
     */
    public boolean isMetricValidForEndpoint(String providerId, long mepId, String metricId);

    /**
     * This returns all of the thresholds in the system.
     * 
     * @return All of the thresholds associated with any metric provider
     */
    public List<ILiveDataThreshold> getAllThresholds();
    
    /**
     * 
     * @param mepId MEP to get the threshold for.
     * @param metricId Metric to get the threshold for.
     * @return The thresholds, if any, for this mep and metric.
     */
    public List<ILiveDataThreshold> getThresholds(long mepId, String metricId);
    
    /**
     * 
     * @param mepId MEP to get the threshold for.
     * @param metricId Metric to get the threshold for.
     * @param enabledOnly Return only the thresholds that are currently enabled
     * @return The thresholds, if any, for this mep and metric.
     */
    public List<ILiveDataThreshold> getThresholds(long mepId, String metricId, boolean enabledOnly);
    
    /**
     * @param metricProviderId
     * 
     * @param mepId MEP to get the threshold for.
     * @param metricId Metric to get the threshold for.
     * @return The thresholds, if any, for this mep and metric.
     */
    public List<ILiveDataThreshold> getThresholds(String metricProviderId, long mepId, String metricId);
    
    /**
     * @param metricProviderId
     * 
     * @param mepId MEP to get the threshold for.
     * @param metricId Metric to get the threshold for.
     * @param enabledOnly Return only the thresholds that are currently enabled
     * @return The thresholds, if any, for this mep and metric.
     */
    public List<ILiveDataThreshold> getThresholds(String metricProviderId, long mepId, String metricId, boolean enabledOnly);
    
    /**
     * Add a threshold.
     * 
     * @param threshold The threshold to add.
     * @return The result of adding the threshold
     */
    public int addThreshold(ILiveDataThreshold threshold);

    /**
     * Remove a threshold.
     * 
     * @param threshold The threshold to remove.
     * @return The result of removing the threshold
     */
    public int removeThreshold(ILiveDataThreshold threshold);
    
    /**
     * Call metric provider immediate for information on the metric.  This method may or many not block but
     * must not throw an exception if data is not available.
     * 
     * @param metricId The metric to be checked.
     * @param loc The locale in which the metric is to be returned.
     * @return the list of nodes for which data can be found.  Will be 0 length if none are found currently.
     */
    public List<ILiveDataNode> getLiveDataMetricNodes(String metricId, Locale loc);

    /**
     * Call metric provider immediate for information on the metric.  This method may or many not block but
     * must not throw an exception if data is not available.
     * 
     * @param metricId The metric to be checked.
     * @param loc The locale in which the metric is to be returned.
     * @param mepId The ID of the managed object.
     * @return the list of nodes for which data can be found.  Will be 0 length if none are found currently.
     */
    public List<ILiveDataNode> getLiveDataTargetMetricNodes(String metricId, Locale loc, long mepId);


    /**
     * Register a listener for changes in live data.
     * 
     * @param liveDataListener Listener for changes in metric data value, metadata
     * 
     * @see ILiveDataService#unregisterLiveDataListener(ILiveDataListener)
     */
    public void registerLiveDataListener(ILiveDataListener liveDataListener);
    
    /**
     * Unregister a listener for changes in live data.<p>
     * 
     * @param liveDataListener Listener to be removed
     * 
     * @see ILiveDataService#registerLiveDataListener(ILiveDataListener)
     */
    public void unregisterLiveDataListener(ILiveDataListener liveDataListener);
    
    /**
     * Method the liveData provider can call to update the list of metrics.
     */
    public void addMetricExtensions(IExtension ext);
    
    /**
     * Method to reflect registry changes.  Events contain removals and additions.
     */
    public void registryChanged(IRegistryChangeEvent chgevent);
}
