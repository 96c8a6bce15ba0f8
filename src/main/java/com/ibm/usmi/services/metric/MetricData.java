package com.ibm.usmi.services.metric;

/**
 * The values of a live data metric.
 */
public class MetricData
{
}
