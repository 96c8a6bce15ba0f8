/*
 * Stand-in for the SBLIM CIM client's CIM-XML writer: an instance as a CIM-XML INSTANCE element
 * (DSP0201) with one PROPERTY (or PROPERTY.ARRAY) a property, its value as text, its origin class
 * and propagation as attributes and a Key qualifier on key properties.
 */
package org.sblim.cimclient.internal.cimxml;

import java.io.StringWriter;

import javax.cim.CIMInstance;
import javax.cim.CIMProperty;
import javax.wbem.WBEMException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CIMXMLBuilderImpl {

    public static String cimObjectToXMLString(Object object) throws WBEMException {
        if (!(object instanceof CIMInstance)) {
            throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, "Not a CIM instance: " + object);
        }
        CIMInstance instance = (CIMInstance) object;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("INSTANCE");
            root.setAttribute("CLASSNAME", instance.getClassName());
            doc.appendChild(root);
            for (CIMProperty<?> property : instance.getProperties()) {
                Object value = property.getValue();
                boolean array = value != null && value.getClass().isArray();
                Element element = doc.createElement(array ? "PROPERTY.ARRAY" : "PROPERTY");
                element.setAttribute("NAME", property.getName());
                element.setAttribute("TYPE", String.valueOf(property.getDataType()));
                if (property.getOriginClass() != null) {
                    element.setAttribute("CLASSORIGIN", property.getOriginClass());
                }
                if (property.isPropagated()) {
                    element.setAttribute("PROPAGATED", "true");
                }
                if (property.isKey()) {
                    Element key = doc.createElement("QUALIFIER");
                    key.setAttribute("NAME", "Key");
                    key.setAttribute("TYPE", "boolean");
                    key.appendChild(text(doc, "VALUE", "TRUE"));
                    element.appendChild(key);
                }
                if (array) {
                    Element values = doc.createElement("VALUE.ARRAY");
                    for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                        // Each array element is written as text, so a null element becomes the
                        // text null; DSP0201 writes a VALUE.NULL element for it.
                        values.appendChild(text(doc, "VALUE", String.valueOf(java.lang.reflect.Array.get(value, i))));
                    }
                    element.appendChild(values);
                } else if (value != null) {
                    element.appendChild(text(doc, "VALUE", value.toString()));
                }
                root.appendChild(element);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new WBEMException(WBEMException.CIM_ERR_FAILED, "Cannot write " + instance, e);
        }
    }

    private static Element text(Document doc, String name, String text) {
        Element element = doc.createElement(name);
        element.setTextContent(text);
        return element;
    }
}
