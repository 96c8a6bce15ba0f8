package com.ibm.usmi.services.metric.basemetriccomponent.event;

/**
 * The types of the base metric framework's events.
 */
public class BaseMetricFrameworkEventTypeEnumeration
{
}
