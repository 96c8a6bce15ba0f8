package com.ibm.usmi.services.metric;

/**
 * Is told of new live data.
 */
public interface ILiveDataListener
{
}
