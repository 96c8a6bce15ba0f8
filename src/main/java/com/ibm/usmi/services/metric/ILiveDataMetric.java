package com.ibm.usmi.services.metric;

import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;

/**
 * <p>
 * This interface is associated with a metric object.
 * <br>{@link com.ibm.usmi.services.metric.ILiveDataMetricProvider provider implementers must implement this interface.}
 * <br>{@link com.ibm.usmi.services.metric.ILiveDataService consumers of metrics obtain objects of this type through the ILiveDataMetricProvider.}
 * </p>
 */


@Copyright("\n\nLicensed Materials - Property of Northwind Systems\n\n(C) Copyright Northwind Systems 2007, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems.\n\n\n")

public interface ILiveDataMetric 
{
    /**
     * @return The metric name in the current locale
     */
    public String getDisplayName();
    
    /**
     * @return The unique ID of this metric.
     */
    public String getLiveDataId();

    /**
     * @return The locale of this metric
     */
    public Locale getLocale();
    
    /**
     * @return The last inserted metric data
     */
    public MetricData getMetricData();
    
    /**
     * @return The ID of the object this metric is monitoring
     */
    public long getMOID();
    
    /**
     * @return the number of monitors that are subscribed to this metric
     */
    public long getMonitorCount();
    
    /**
     * @return The metric name in the non display (program) locale
     */
    public String getName();

    /**
     * @return The program path of this metric
     */
    public String getProgramPath();

    /**
     * Returns a list of all program supported data points regardless if 
     * the program is collecting the data or not.
     * 
     * @return Collection of data points.
     */
    public String[] getDataPoints();

    /**
     * Returns a list of all program supported data point values for a given data point.
     * 
     * @return Collection of data points.
     */
    public Object[] getExtendedDataPoints(String dataPoint);
    
    /**
     * Sets the list of data points for an arbitrary data point key.
     */
    public void setExtendedDataPoints(String key, Object[] dataPoints);
    
    // Start and stop the collection of data points for this metric.
    public void startDataPointCollection();
    /**
     * Pairs with startDataPointCollection. This is separate from start/stopMonitoring, which count
     * monitors and start or stop the program itself.
     */
    public void stopDataPointCollection();
    
    /**
     * CLI may need to know if a particular metric has data associated with it, specially
     * data points.
     * 
     * @return True if the metric has data points.
     */
    public boolean isRecordingSupport();
    
    /**
     * Accept the most recently collected data for this metric.
     * 
     * @param mpd MetricData.
     */
    public void notifyDataChanged(MetricData mpd);

    
    /**
     * Indicates that a new monitor has connected to the metric.  If the first monitor has attached the program will be started.
     */
    public void startMonitoring();
    
    
    /**
     * Indicates that a monitor has disconnected from the metric.  If the last monitor has detached the program will be stopped.
     */
    public void stopMonitoring();
    
    
    
    /**
     * Register a new listener for changes in the data of the liveData metric.
     * 
     * @param listener The new listener
     */
    public void registerMetricListener(ILiveDataMetricListener listener);
    
    /**
     * 
     * @param listener The listener to be removed from the registered set.
     */
    public void unregisterMetricListener(ILiveDataMetricListener listener);

}
