package com.ibm.usmi.services.metric;

/**
 * A node of the live data tree.
 */
public interface ILiveDataNode
{
}
