/*
 * Stand-in for the base metric framework's metric value.
 */
package com.ibm.usmi.services.metric.basemetriccomponent.metricvalue;

public interface IBaseMetricValue {
}
