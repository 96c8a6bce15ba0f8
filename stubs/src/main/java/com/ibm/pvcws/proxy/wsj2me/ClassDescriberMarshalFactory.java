/*
 * Stand-in for the web container's marshaller of custom classes: it turns a value of a class it
 * marshals into text for the wire and back; null where it does not marshal the class.
 */
package com.ibm.pvcws.proxy.wsj2me;

public interface ClassDescriberMarshalFactory {

    String marshal(Object value);

    Object unmarshal(Class<?> type, String text);
}
