package com.ibm.usmi.services.metric.basemetriccomponent.event;

import com.ibm.sysmgmt.utils.Copyright;

/**
 * An event raised inside the base metric framework, carrying its producer, type, untyped data and
 * the managed element it came from.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public interface IBaseMetricFrameworkEvent
{


    /**
     * @return Returns the eventProducer.
     */
    public IBaseMetricFrameworkEventProducer getEventProducer();



    /**
     * @return Returns the eventType.
     */
    public BaseMetricFrameworkEventTypeEnumeration getEventType();



    /**
     * @return Returns the eventData.
     */
    public Object getEventData();



    /**
     * @return The managed element id where the event originated.
     */
    public Long getEventSource();

}
