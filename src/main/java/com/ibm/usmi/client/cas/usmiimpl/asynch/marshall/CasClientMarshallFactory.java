package com.ibm.usmi.client.cas.usmiimpl.asynch.marshall;

import com.ibm.pvcws.proxy.wsj2me.ClassDescriberMarshalFactory;
import com.ibm.usmi.services.events.IEvent;

import java.nio.charset.StandardCharsets;

import javax.cim.CIMInstance;

/**
 * Marshals the CAS client's own classes for the web container: events as the XML of
 * EventSerializer, CIM instances as the CIM-XML of CIMInstanceSerializer.
 */
public class CasClientMarshallFactory implements ClassDescriberMarshalFactory {

	public String marshal(Object value) {
		if (value instanceof IEvent) {
			byte[] xml = EventSerializer.serialize((IEvent) value);
			// EventSerializer returns null for events that are not TWGBaseEvent or fail to write;
			// that null is passed on unchanged.
			return xml == null ? null : new String(xml, StandardCharsets.UTF_8);
		}
		if (value instanceof CIMInstance) {
			return CIMInstanceSerializer.serialize((CIMInstance) value);
		}
		return null;
	}

	public Object unmarshal(Class<?> type, String text) {
		if (IEvent.class.isAssignableFrom(type)) {
			// text must not be null here, since getBytes on it throws NullPointerException.
			return EventSerializer.parseEvent(text.getBytes(StandardCharsets.UTF_8));
		}
		if (CIMInstance.class.isAssignableFrom(type)) {
			return CIMInstanceSerializer.deserialize(text);
		}
		return null;
	}
}
