/*
 * Converts CIM instances (indications) to and from CIM-XML strings using the SBLIM client's
 * internal XML builder and parser. Before serializing, each non-empty string property named in
 * doubleBytesProperties is replaced by a copy whose value is TEXT_BASE64_PREFIX plus the Base64 of
 * its UTF-8 bytes. Deserializing parses the XML and reverses this for the same names, leaving
 * values without the prefix as they are. Failures are logged and turned into "" from serialize or
 * null from deserialize rather than thrown.
 */
package com.ibm.usmi.client.cas.usmiimpl.asynch.marshall;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMProperty;
import javax.wbem.WBEMException;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.binary.Base64;
import org.sblim.cimclient.internal.cimxml.CIMClientXML_HelperImpl;
import org.sblim.cimclient.internal.cimxml.CIMXMLBuilderImpl;
import org.sblim.cimclient.internal.cimxml.CIMXMLParserImpl;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CIMInstanceSerializer  extends DefaultHandler {

    public static final String COPYRIGHT = 
"\n\n" +
"Licensed Materials - Property of IBM\n\n" +
"(C) Copyright IBM Corp. 2006, 2010 All Rights Reserved.\n\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with\n" +
"IBM Corp.\n\n\n";

    private static final String CLASSNAME = CIMInstanceSerializer.class.getName();
    private static Logger logger = Logger.getLogger("com.ibm.usmi.client.cas");

    /**
     * Written by convertToUTF8Base64 and tested by decodeUTF8Base64, so both sides must use the
     * same value.
     */
    private static final String TEXT_BASE64_PREFIX = "TEXTBASE64";

    /**
     * serialize and deserialize both walk this array, so the sender and the receiver must list the
     * same names for values to be restored.
     */
    private static String[] doubleBytesProperties = {"Description","Message"};
    

/**
 * Returns "" for a null instance or when XML conversion throws WBEMException; other properties go
 * into the XML unchanged.
 */
static String serialize(CIMInstance indication) {
        final String METHODNAME = "serialize";
        logger.log(Level.FINEST, "Serializing cim indication");

        if (indication == null) {
            logger.log(Level.WARNING, "Null cim indication input.");
            return new String("");
        }

        try {
            logger.log(Level.FINEST, "cim indication is:\n" + indication);

            //replace the listed string properties with base64-encoded UTF-8 copies.
            Vector<CIMProperty> safe_props = new Vector<CIMProperty>();
            for(int idx = 0; idx < doubleBytesProperties.length; idx ++) {
                CIMProperty ori_prop = indication.getProperty(doubleBytesProperties[idx]);
                if(ori_prop == null) {
                    logger.log(Level.INFO,"No such CIMProperty:"+doubleBytesProperties[idx]);
                    continue;
                }
                //only feed for string type.
                if(!CIMDataType.STRING_T.equals(ori_prop.getDataType())) {
                    logger.log(Level.INFO,"CIMProperty:"+doubleBytesProperties[idx]+" is not a CIMDataType.STRING_T type.");
                    continue;
                }
                //if the value is Null or empty string, no need to change.
                String val = (String) ori_prop.getValue();
                if(val == null || val.equals("")) {
                    logger.log(Level.INFO,"CIMProperty:"+doubleBytesProperties[idx]+" value is null or empty.");
                    continue;
                }
                logger.log(Level.FINEST,"doubleBytesProperties[idx]:"+val);
                // Example: "Hi" is UTF-8 bytes 0x48 0x69, which Base64 makes "SGk=", giving
                // "TEXTBASE64SGk=".
                String val_utf8base64 = convertToUTF8Base64(val);
                // Copies the key, propagated and origin-class settings of the original so that
                // only the value differs.
                CIMProperty safe_prop = new CIMProperty(doubleBytesProperties[idx], CIMDataType.STRING_T, val_utf8base64, ori_prop.isKey(),ori_prop.isPropagated(), ori_prop.getOriginClass());
                safe_props.add(safe_prop);
            }
            // When nothing was replaced, the original instance is serialized as it came in.
            if(safe_props.size() > 0) {
              CIMInstance safe_indication = indication.deriveInstance(safe_props.toArray(new CIMProperty[safe_props.size()]));
              indication = safe_indication;
            }
            return org.sblim.cimclient.internal.cimxml.CIMXMLBuilderImpl.cimObjectToXMLString(indication);
        }
        catch (WBEMException e) {
            logger.logp(Level.WARNING, CLASSNAME, METHODNAME,
                        "Failed to convert indication to String", e);
        }

        return new String("");
    }

    /**
     * Returns null when XML parsing fails; the encoded properties are decoded only after a
     * successful parse.
     */
    static CIMInstance deserialize(String data) {
        final String METHODNAME = "deserialize";
        logger.log(Level.FINEST, "Deserializing cim indication");
        try {
            org.sblim.cimclient.internal.cimxml.CIMClientXML_HelperImpl builder = new CIMClientXML_HelperImpl();

            Document doc = builder.parse(new InputSource(new StringReader(data)));
            // The document's root element is handed straight to parseINSTANCE, so the string must
            // be a single CIM-XML INSTANCE such as serialize produces.
            CIMInstance indication = org.sblim.cimclient.internal.cimxml.CIMXMLParserImpl.parseINSTANCE(doc.getDocumentElement());
 
            //restore the listed string properties from their base64-encoded UTF-8 form.
            Vector<CIMProperty> ori_props = new Vector<CIMProperty>();
            for(int idx = 0; idx < doubleBytesProperties.length; idx ++) {
                CIMProperty safe_prop = indication.getProperty(doubleBytesProperties[idx]);
                if(safe_prop == null) {
                    logger.log(Level.INFO,"No such CIMProperty:"+doubleBytesProperties[idx]);
                    continue;
                }
                //only decode for string type.
                if(!CIMDataType.STRING_T.equals(safe_prop.getDataType())) {
                    logger.log(Level.INFO,"CIMProperty:"+doubleBytesProperties[idx]+" is not a CIMDataType.STRING_T type.");
                    continue;
                }
                //if the value is Null or empty string, no need to change.
                String val = (String) safe_prop.getValue();
                if(val == null || val.equals("")) {
                    logger.log(Level.INFO,"CIMProperty:"+doubleBytesProperties[idx]+" value is null or empty.");
                    continue;
                }
                // decodeUTF8Base64 returns its input unchanged when the prefix is absent, so
                // comparing with val detects values that were never encoded. Null means the prefix
                // had no payload or decoding failed, and the stored value is then kept as it is.
                String ori_val = decodeUTF8Base64(val);
                // Example: a value of exactly "TEXTBASE64" decodes to null, so the property keeps
                // that literal text.
                if(ori_val == null || ori_val.equals(val)) {
                    logger.log(Level.FINEST,"CIMProperty:"+doubleBytesProperties[idx]+" decoding return value is null or this property is not protected(6.2CA), no need to update the property.");
                    continue;
                }
                logger.log(Level.FINEST,"doubleBytesProperties[idx]:"+ori_val);
                CIMProperty ori_prop = new CIMProperty(doubleBytesProperties[idx], CIMDataType.STRING_T, ori_val, safe_prop.isKey(),safe_prop.isPropagated(), safe_prop.getOriginClass());
                ori_props.add(ori_prop);
            }
            if(ori_props.size() > 0) {
              CIMInstance ori_indication = indication.deriveInstance(ori_props.toArray(new CIMProperty[ori_props.size()]));
              indication = ori_indication;
            }
            logger.log(Level.FINEST, "received indication:" + indication);
            return indication;
        }
        catch (ParserConfigurationException pce) {
            logger.logp(Level.WARNING, CLASSNAME, METHODNAME,
                        "Failed to parse String to indication", pce);
        }
        catch (IOException ioe) {
            logger.logp(Level.WARNING, CLASSNAME, METHODNAME,
                        "Failed to parse String to indication", ioe);
        }
        catch (SAXException se) {
            logger.logp(Level.WARNING, CLASSNAME, METHODNAME,
                        "Failed to parse String to indication", se);
        }

        return null;
    }

    /*
     * Don't change this string manipulation without changing the convertToUTF8Base64 method.
     */
    static String decodeUTF8Base64(String data) {
        // Strips the prefix, Base64-decodes the rest and reads the bytes as UTF-8. Null input or
        // input without the prefix is returned as is, and the prefix alone with nothing after it
        // yields null.
        final String METHODNAME = "decodeUTF8Base64";

        try {
            if (data != null && data.startsWith(TEXT_BASE64_PREFIX)) {

                logger.log(Level.FINEST, "We got text from cim indication with base64 encoded: " + data);
                int textOffset = TEXT_BASE64_PREFIX.length();

                // A payload of at least one character after the prefix is needed; otherwise the
                // result is null.
                if (textOffset < data.length()) {
                    String base64Str = data.substring(textOffset);
                    logger.log(Level.FINEST, "Got base64 payload: " + base64Str);
                    byte[] utf8Array = Base64.decodeBase64(base64Str.getBytes());
                    // Decoding with UTF-8 matches the charset convertToUTF8Base64 used to produce
                    // the bytes.
                    String utf8Str = new String(utf8Array, "UTF-8");
                    logger.log(Level.FINEST, "Successfully decoded string and got: " + utf8Str);
                    data = utf8Str;
                }
                else {
                    data = null;
                }
            }
        }
        catch (UnsupportedEncodingException uee) {
            logger.logp(Level.WARNING, CLASSNAME, METHODNAME,
                        "Error occurred when creating utf-8 string array", uee);
            // Null is returned on this failure, and deserialize treats that as "leave the property
            // unchanged".
            data = null;
        }
        return data;
    }

    /**
     * Returns the prefixed Base64 of val's UTF-8 bytes, or null on an IOException; val must not be
     * null, since getBytes is called on it directly.
     */
    static String convertToUTF8Base64(String val) {
        final String METHODNAME = "convertToUTF8Base64";
        String result = null;

        try {
            // Round trip through UTF-8: the bytes from getBytes are decoded with the same charset,
            // then written out as UTF-8.
            ByteArrayInputStream in = new ByteArrayInputStream(val.getBytes(Charset.forName("UTF-8")));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
            BufferedWriter w = new BufferedWriter(new OutputStreamWriter(out, Charset.forName("UTF-8")));
            // Characters are copied 256 at a time until read returns -1 at the end of input.
            char[] buffer = new char[256];
            int len;
            while ((len = r.read(buffer)) != -1) {
                w.write(buffer, 0, len);
            }
            r.close();
            // The writer must be flushed and closed before toByteArray, or characters still held
            // in its buffer would be missing from the encoded bytes.
            w.flush();
            w.close();
            byte[] utf8Array = out.toByteArray();
            // The Base64 output uses only ASCII characters, so building the String with the
            // default charset keeps the text intact.
            String utf8String = new String(Base64.encodeBase64(utf8Array));
            if (utf8String != null) {
                result = TEXT_BASE64_PREFIX + utf8String;
            }
        } catch (IOException ioe) {
            logger.logp(Level.WARNING, CLASSNAME, METHODNAME, "Error occurred when convert to base64 for UTF-8 String", ioe);
            result = null;
        }
        return result;
    }
}
