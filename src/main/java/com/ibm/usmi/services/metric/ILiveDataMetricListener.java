package com.ibm.usmi.services.metric;

/**
 * Is told of new values of one live data metric.
 */
public interface ILiveDataMetricListener
{
}
