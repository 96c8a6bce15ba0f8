package com.ibm.usmi.services.metric;

/**
 * A threshold on a live data metric.
 */
public interface ILiveDataThreshold
{
}
