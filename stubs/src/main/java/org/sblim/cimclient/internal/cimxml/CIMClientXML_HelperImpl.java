/*
 * Stand-in for the SBLIM CIM client's XML helper: it parses CIM-XML text into a DOM document with
 * the JDK's parser, refusing document type declarations.
 */
package org.sblim.cimclient.internal.cimxml;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CIMClientXML_HelperImpl {

    private final DocumentBuilder builder;

    public CIMClientXML_HelperImpl() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        builder = factory.newDocumentBuilder();
    }

    public Document parse(InputSource source) throws IOException, SAXException {
        return builder.parse(source);
    }
}
