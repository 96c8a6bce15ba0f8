package com.ibm.usmi.services.metric;

/**
 * A group of live data metrics.
 */
public interface ILiveDataGroup
{
}
