package com.ibm.usmi.services.metric.basemetriccomponent.event;

/**
 * Produces events of the base metric framework.
 */
public interface IBaseMetricFrameworkEventProducer
{
}
