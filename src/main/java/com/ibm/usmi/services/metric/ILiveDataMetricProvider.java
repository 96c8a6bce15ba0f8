package com.ibm.usmi.services.metric;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.List;
import java.util.Locale;

/**
 * <p>
 * This interface needs to be implemented by any program which can
 * provide metric data to the USMI live data service.
 * </p>
 */

@Copyright("\n\nLicensed Materials - Property of Northwind Systems\n\n(C) Copyright Northwind Systems 2007, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems.\n\n\n")

public interface ILiveDataMetricProvider 
{

    /**
     * The live data service will call this method to initialize access to the metrics.  This method should not throw a runtime exception
     * or it could disable all installed metric providers.<p> 
     * 
     * <b>IMPORTANT: This method needs to be synchronized, since calls to this method can overlap.</b>
     * <p>
     * 
     * @param liveDataService The USMI maintained live data object included only to access LiveDataResources.
     * 
     * @return String A message to be used if returned by a CLI request.
     */
    public abstract String initializeLiveData(ILiveDataService liveDataService);

    /**
     * Get the unique identifier for this provider (e.g., the program ID).  This value should not be displayed, 
     * therefore it cannot be translated.  
     */
    public abstract String getProviderID();

    /**
     * Get the unique identifier for this provider (e.g., the program ID) suitable for display on the UI.  
     * If the ID contains program ID terminology it should be translated in this method.
     */
    public abstract String getDisplayableProviderID();

    /**
     * Get the task ID that will be used to start the metric provider.
     * <p>
     * Note: These IDs need to be translated for proper live data naming.
     * 
     * @param metricId the ID of the metric
     * @return The ID of a task that will be run to start the metric.
     */
    public abstract String getTaskID(String metricId);
    
    /**
     * Get the task ID that will be used to start the metric provider for a specific managed object.
     * <p>
     * Note: These IDs need to be translated for proper live data naming.
     * 
     * @param metricId the ID of the metric
     * @param objectId the ID of the managed object
     * @return The ID of a task that will be run to start the metric.
     */
    public abstract String getTaskID(String metricId, long objectId);
    
    /**
     * Get all of the operating system, agency and aggregation nodes for this metric.  
     * 
     * @param metricId The ID of the metric being referenced
     * @param locale The locale in which the UI was started
     * @param mepId The MEP id we should get the metric nodes in support of
     * 
     * @return List of aggregation nodes representing all managed systems of this type.
     */
    public abstract List<ILiveDataNode> getLiveDataTargetMetricNodes(String metricId, Locale locale, long mepId);
    
    
    /**
     * Get the live data metric for a managed object.  
     * 
     * @param mepId The MEP id of the managed object
     * @param metricId The ID of the metric being referenced
     * @param locale The locale in which the UI was started
     * @return The live data metric. 
     */
    public abstract ILiveDataMetric getLiveDataMetric(long mepId, String metricId, Locale locale);
    
    /**
     * @param mepId The ID of the managed object
     * @param metricId The ID of the metric to test validity
     * 
     * @return True if the managed object is of a type which can provide this metric. 
     */
    public abstract boolean isMetricValidForEndpoint(long mepId, String metricId);
    
    /**
     * The service will call this method when the service determines it should start monitoring this metric.
     * NOTE - This is only possible if the metric has already been requested with {@link ILiveDataMetricProvider#getLiveDataMetric(long, String, Locale)}.
     * 
     * @param objectId The objectID of the managed object.
     * @param metricId The ID of the metric to monitor.
     * @param locale The locale with which to return metric data.
     */
    public abstract void startMonitoring(long objectId, String metricId, Locale locale);
    
    /**
     * The service will call this method when the service determines it should stop monitoring this metric.
     * NOTE - This is only possible if the metric has already been requested with {@link ILiveDataMetricProvider#getLiveDataMetric(long, String, Locale)}.
     * 
     * @param objectId The objectID of the managed object.
     * @param metricId The ID of the metric to stop monitoring.
     * @param locale The locale with which to return metric data.
     */
    public abstract void stopMonitoring(long objectId, String metricId, Locale locale);
    
    /**
     * Get the list of metadata (i.e., attributes) for a given metric.
     * 
     * @param objectId The ID of the managed object 
     * @param metricId The ID of the metric for which to find properties
     * @param locale The locale in which to return properties
     * 
     * @return The set of properties describing the metric.
     */
    public abstract Property[] getMetricMetadata(long objectId, String metricId, Locale locale);
    
    /**
     * Get all of the properties and property criteria that can be substituted for properties on the UI for the metric provider.
     * 
     * @return The collection of properties on which to add controls.
     */
    public abstract ResourceFilter[] getResourceFilters();    
    
    /**
     * Get the thresholds associated with this metric provider.
     * 
     * @return List of thresholds
     */
    public abstract List<ILiveDataThreshold> getAllThresholds();
    
    /**
     * Get the thresholds for a specific ManageableElement and metric.
     * 
     * @return List of thresholds
     */
    public abstract List<ILiveDataThreshold> getThresholds(long objectId, String metricId);

    /**
     * Get the thresholds for a specific ManageableElement and metric.
     * 
     * @param objectId The ObjectID of the managed system for which to retrieve thresholds.
     * @param metricId The id of the metric for which to retrieve thresholds.
     * @param allowNullType Whether thresholds without a type are allowed.
     * @return List of thresholds
     */
    public abstract List<ILiveDataThreshold> getThresholds(long objectId, String metricId, boolean allowNullType);

   /**
     * Create a business logic entity of the threshold and place it in the configuration store.
     * 
     * @param threshold The new threshold
     */
    public abstract int createThreshold(ILiveDataThreshold threshold);
    
    /**
     * The service knows nothing about the threshold, thus implementers <b>need</b>
     * to check for the existence of the threshold and create it if necessary.
     * 
     * @param threshold
     */
    public abstract void changeThreshold(ILiveDataThreshold threshold);
    
    /**
     * Delete a business logic entity of the threshold and remove it from the configuration store.
     * 
     * @param threshold The ID and value of the threshold
     */
    public abstract int deleteThreshold(ILiveDataThreshold threshold);
}
