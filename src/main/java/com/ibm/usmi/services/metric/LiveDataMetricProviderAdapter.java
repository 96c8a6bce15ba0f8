/*
 * Gives ILiveDataMetricProvider implementations a base in which every optional operation does
 * nothing. Lookups return null or false, collection queries return new empty lists or zero-length
 * arrays, monitoring and threshold changes are no-ops, and threshold create and delete return code
 * 2. A subclass must supply initializeLiveData, getProviderID and getDisplayableProviderID, and it
 * overrides only what it supports.
 */
package com.ibm.usmi.services.metric;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public abstract class LiveDataMetricProviderAdapter implements ILiveDataMetricProvider
{
    public abstract String initializeLiveData(ILiveDataService aService);
    public abstract String getProviderID();

    public abstract String getDisplayableProviderID();

    @Override
    public String getTaskID(String datasourceID)
    {
        // Both getTaskID overloads return null here, so callers of this base must handle a
        // provider that reports no task.
        return null;
    }

    @Override
    public String getTaskID(String taskIdentifier, long managedElementID)
    {
        return null;
    }

	public List<ILiveDataNode> getLiveDataTargetMetricNodes(String taskID, Locale locale, long MOID) {
		// A new ArrayList is built on each call, so a caller can add to the result without
		// affecting later calls.
		return new ArrayList<ILiveDataNode>();
	}

    @Override
    public ILiveDataMetric getLiveDataMetric(long managedElementID, String metricID,
            Locale locale)
    {
        return null;
    }

    @Override
    public boolean isMetricValidForEndpoint(long managedElementID,
            String metricID)
    {
        // Returning false rejects every element and metric pair until a subclass overrides this.
        return false;
    }

    @Override
    public void startMonitoring(long managedElementID, String metricID,
            Locale locale)
    {

    }

    @Override
    public void stopMonitoring(long managedElementID, String metricID,
            Locale locale)
    {

    }

    @Override
    public Property[] getMetricMetadata(long managedElementID,
            String metricID, Locale locale)
    {
        // Zero-length arrays are returned instead of null, so callers can loop over the result
        // without a null check.
        return new Property[0];
    }

    @Override
    public ResourceFilter[] getResourceFilters()
    {
        return new ResourceFilter[0];
    }

    @Override
    public List<ILiveDataThreshold> getAllThresholds()
    {
        return new ArrayList<ILiveDataThreshold>();
    }

    @Override
    public List<ILiveDataThreshold> getThresholds(long managedElementID,
            String metricName)
    {
        // Delegates with hierarchyVisible set to true, so a subclass that overrides only the
        // three-argument form also changes this overload.
        return getThresholds(managedElementID, metricName, true);
    }

    @Override
    public List<ILiveDataThreshold> getThresholds(long managedElementID,
            String metricName, boolean hierarchyVisible)
    {
        return new ArrayList<ILiveDataThreshold>();
    }

    /**
     * Returns the same code 2 as deleteThreshold and stores nothing.
     */
    @Override
    public int createThreshold(ILiveDataThreshold thresholdObj)
    {
        // operation not supported by this provider
        return 2;
    }

    @Override
    public void changeThreshold(ILiveDataThreshold threshold)
    {

    }

    @Override
    public int deleteThreshold(ILiveDataThreshold threshold)
    {
        // operation not supported by this provider
        return 2;
    }
}
