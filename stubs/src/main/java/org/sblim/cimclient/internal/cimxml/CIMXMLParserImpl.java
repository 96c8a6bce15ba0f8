/*
 * Stand-in for the SBLIM CIM client's CIM-XML reader: an INSTANCE element back into an instance
 * (no namespace; its key properties make the path's keys). string, boolean and uint16 values are
 * rebuilt as such, those of other types stay text.
 */
package org.sblim.cimclient.internal.cimxml;

import java.util.ArrayList;
import java.util.List;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CIMXMLParserImpl {

    public static CIMInstance parseINSTANCE(Element instance) throws SAXException {
        if (!"INSTANCE".equals(instance.getTagName())) {
            throw new SAXException("Not an INSTANCE element: " + instance.getTagName());
        }
        List<CIMProperty<?>> properties = new ArrayList<CIMProperty<?>>();
        List<CIMProperty<?>> keys = new ArrayList<CIMProperty<?>>();
        // Every child element is read as a property. DSP0201 also allows QUALIFIER and
        // PROPERTY.REFERENCE children under INSTANCE, and this stub still reads those as plain
        // properties rather than handling them.
        for (Node node = instance.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element)) {
                continue;
            }
            Element element = (Element) node;
            CIMDataType type = new CIMDataType(element.getAttribute("TYPE"));
            List<Object> values = new ArrayList<Object>();
            boolean key = false;
            NodeList children = element.getElementsByTagName("VALUE");
            for (int i = 0; i < children.getLength(); i++) {
                Element value = (Element) children.item(i);
                if ("QUALIFIER".equals(((Element) value.getParentNode()).getTagName())) {
                    key = "Key".equals(((Element) value.getParentNode()).getAttribute("NAME"));
                } else {
                    values.add(value(type, value.getTextContent()));
                }
            }
            Object value = "PROPERTY.ARRAY".equals(element.getTagName()) ? values.toArray()
                : values.isEmpty() ? null : values.get(0);
            String origin = element.hasAttribute("CLASSORIGIN") ? element.getAttribute("CLASSORIGIN") : null;
            CIMProperty<Object> property = new CIMProperty<Object>(element.getAttribute("NAME"), type, value, key,
                "true".equals(element.getAttribute("PROPAGATED")), origin);
            properties.add(property);
            if (key) {
                keys.add(property);
            }
        }
        String className = instance.getAttribute("CLASSNAME");
        return new CIMInstance(new CIMObjectPath(className, null, keys.toArray(new CIMProperty<?>[keys.size()])),
            properties.toArray(new CIMProperty<?>[properties.size()]));
    }

    private static Object value(CIMDataType type, String text) {
        if (CIMDataType.BOOLEAN_T.equals(type)) {
            return Boolean.valueOf(text.trim());
        }
        if (CIMDataType.UINT16_T.equals(type)) {
            return new UnsignedInteger16(Integer.parseInt(text.trim()));
        }
        return text;
    }
}
