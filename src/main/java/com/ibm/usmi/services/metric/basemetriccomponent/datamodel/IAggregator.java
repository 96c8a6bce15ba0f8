package com.ibm.usmi.services.metric.basemetriccomponent.datamodel;

import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.services.metric.basemetriccomponent.metricvalue.IBaseMetricValue;

import java.util.HashMap;

/**
 * This interface defines the required methods to implement an aggregator
 * for a Base Metric distribution. Implementations should contain
 * the metric value and meid that holds the aggregate value calculated.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public interface IAggregator
{

    /**
     * Calculates the aggregate value for a given set of values. The
     * assumption is that all the values passed are of the same type.
     * If that is not the case, results are unpredictable.
     *
     * @param values -
     *            A hashmap containing the values to be aggregated
     */
    public void aggregate(HashMap<Long,IBaseMetricValue> values );



    /**
     * @return Returns the aggregated value of all the aggregated objects.
     * This value is read from the aggregate-value metric value meid provided.
     */
    public Double getAggregateValue();



    /**
     * @return Returns the metric value meid that holds the aggregate value of all the
     * aggregated objects.
     */
    public Long getAggregateValueMeID();
}
