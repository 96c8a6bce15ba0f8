/*
 * Converts events to and from a single XML element and back. The public serialize method accepts
 * only TWGBaseEvent instances and writes every field as an attribute of one empty eventheader
 * element, producing UTF-8 bytes through a SAX TransformerHandler. parseEvent runs a fresh
 * instance of this class as the SAX handler, and startElement rebuilds a USMSEvent from those
 * attributes. The first event it builds is kept in initialObject, which parseEvent returns. Lists
 * are written as a length attribute plus indexed attributes such as qualifier0 to qualifierN-1.
 * The static factories are created once in the static initializer and shared by every call.
 */
package com.ibm.usmi.client.cas.usmiimpl.asynch.marshall;

import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.events.USMSEvent;
import com.ibm.usmi.kernel.events.USMSEventDetail;
import com.ibm.usmi.kernel.events.USMSEventType;
import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.events.IEventDetail;
import com.syrerio.twg.alertmgr.TWGBaseEvent;
import com.syrerio.twg.alertmgr.TWGPartialEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 1999, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class EventSerializer extends DefaultHandler {

    private static final String CLASSNAME = EventSerializer.class.getName();
    /**
     * Names shared by both directions. The serializer writes most of them as string literals, so
     * renaming a constant here without changing the matching literal in serialize stops parsing
     * from finding that attribute.
     */
    private static final String EVENTHEADER = "eventheader";
    private static final String GENDATE = "gendate";
    private static final String FAMILY = "family";
    /**
     * Counted lists use a length attribute, and the singular constant is a prefix with the index
     * appended. For example, qualifierslength="2" goes with qualifier0 and qualifier1.
     */
    private static final String QUALIFIERSLENGTH = "qualifierslength";
    private static final String QUALIFIER = "qualifier";
    private static final String TEXT = "text";
    private static final String COMPONENTCATEGORYLENGTH = "componentcategorylength";
    private static final String COMPONENTCATEGORY = "componentcategory";
    private static final String COMPONENTINSTANCE = "componentinstance"; // optional
    private static final String COMPONENTTYPE = "componenttype"; // optional
    private static final String CONDITIONTYPE = "conditiontype"; // optional
    private static final String CONDITIONVALUE = "conditionvalue"; // optional
    private static final String MEID = "meid";
    private static final String MODE = "mode";
    private static final String SENDER = "sender"; // optional
    private static final String SEVERITY = "severity";
    private static final String TEXTVARIABLESLENGTH = "textvariableslength";
    private static final String TEXTVARIABLE = "textvariable";
    /**
     * When this attribute is absent on parsing, the event is built with a null details list rather
     * than an empty one.
     */
    private static final String DETAILSLENGTH = "detailslength"; // optional
    private static final String DETAILID = "detailid";
    private static final String DETAILTYPE = "detailtype";
    private static final String DETAILVALUE = "detailvalue";
    // Optional extensions for TWG Events
    private static final String EVENTTEXTKEYWORD = "eventtextkeyword";
    private static final String EVENTTEXTBUNDLENAME = "eventtextbundlename";
    /**
     * A text attribute beginning with this prefix carries Base64-encoded UTF-8 text after the
     * prefix. Only parsing decodes it; serialize writes the text template unchanged.
     */
    private static final String TEXT_BASE64_PREFIX = "TEXTBASE64";

    // The followings are used for Deserialization.
    protected StringBuffer cachedCharacters = new StringBuffer(100);
    /**
     * Holds the first event built during a parse, and parseEvent returns it. It stays null if no
     * eventheader element produced an event.
     */
    protected Object initialObject = null;
    /**
     * The most recent value taken from cachedEvent by startElement.
     */
    protected Object currentObj = null;
    protected int currentTag = 0;
    /**
     * Set only when event construction succeeds, so after a failed construction it still holds the
     * previous event, or null.
     */
    protected IEvent cachedEvent = null;


    /**
     * These fields stay null if their creation throws in the static block, because those failures
     * are caught.
     */
    private static SAXTransformerFactory saxTransformFactory = null;
    private static TransformerFactory transformFactory = null;
    private static Logger logger = Logger.getLogger("com.ibm.usmi.client.cas");
    private static DocumentBuilderFactory documentFactory = null;
    /**
     * Unlike documentFactory, this factory is not made namespace-aware, so startElement matches on
     * the raw qName and xmlns arrives as an ordinary attribute.
     */
    private static SAXParserFactory saxFactory = null;

    static {
        try {
            // newInstance returns a TransformerFactory. The cast needs an implementation that
            // supports SAX, and any failure here, including a ClassCastException, is swallowed.
            saxTransformFactory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
        } catch (Throwable e) {
        }

        try {
            documentFactory = DocumentBuilderFactory.newInstance();
            saxFactory = SAXParserFactory.newInstance();
            // Namespace awareness is set only on the DOM factory and does not affect saxFactory.
            documentFactory.setNamespaceAware(true);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Serialized events never carry a DOCTYPE, so reject DTDs and external entities.
        try {
            // With this feature on, a document that declares a DOCTYPE makes parse throw, so
            // parseEvent returns null for it.
            saxFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Throwable e) {
            // A parser that does not recognise the feature only logs at FINEST and keeps its
            // default behaviour.
            logger.log(Level.FINEST, "Could not disable DOCTYPE declarations for the SAX parser", e);
        }
    }

    /**
     * Serialize the event to XML.
     * @param event An IEvent object which is to be serialized.
     * @return byte[] for the serialized IEvent object.
     */
    public static byte[] serialize(IEvent event) {
        logger.log(Level.FINEST,"Serializing event");
        // Events of any other type produce no output and yield null.
        if (event instanceof TWGBaseEvent) {
            try {
                // Create an att object.
                AttributesImpl attributes = new AttributesImpl();

                // Create a transform handler for SAX
                TransformerHandler handler = saxTransformFactory.newTransformerHandler();
                // The handler's own identity transformer is configured, so the encoding set here
                // also governs what is written to the StreamResult.
                Transformer t = handler.getTransformer();
                t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                // The XML is built in memory and must fit in one byte array.
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                StreamResult result = new StreamResult(output);
                handler.setResult(result);

                //Start Doc
                handler.startDocument();

                // Serialize event.
                serialize(event, handler, attributes, true);

                // Finish Document
                handler.endDocument();

                //Get the serialize event back as a string
                String temp = output.toString("UTF-8");
                // Decoding the UTF-8 output and encoding it again yields the UTF-8 bytes of the
                // document.
                return temp.getBytes("UTF-8");

            } catch (SAXException s) {
                // SAX and configuration failures are not logged; callers must check for a null
                // result.
                return null;
            } catch (TransformerConfigurationException t) {
                return null;
            } catch (UnsupportedEncodingException uee) {
                logger.log(Level.WARNING,"UTF-8 is not supported on this platform, failed to serialize CAS event!", uee);
                return null;
            }

        } else {
            return null;
        }
    }


    /**
     * Deserialize a serialized event.
     * @param data is a byte[] with serialized data.
     * @return IEvent object
     */
    public static IEvent parseEvent(byte[] data) {
        // Each parse gets its own handler instance, so the per-parse fields are never shared
        // between calls.
        EventSerializer es = new EventSerializer();
        logger.log(Level.FINEST,"Deserializing event");
        try {
            // A new parser is created per call because SAXParser instances are not safe to share
            // across threads.
            SAXParser parser = saxFactory.newSAXParser();

            // No encoding is set on the InputSource, so the parser detects it from the bytes and
            // the XML declaration.
            InputSource ipSource = new InputSource(new ByteArrayInputStream(data));
            parser.parse(ipSource, es);

            // This is null when no event was built, for example when construction threw inside
            // startElement.
            return (IEvent) es.initialObject;
        } catch (Throwable t) {
            // Every failure is printed and null is returned, including SAXExceptions from
            // readLength and NumberFormatExceptions from missing numeric attributes.
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Collects all fields into one AttributesImpl in a fixed order, then emits a single empty
     * eventheader element. Optional values are simply omitted when null.
     */
    private static void serialize(IEvent event,
            TransformerHandler handler,
            AttributesImpl attributes, boolean includeNamespace)
            throws SAXException {

        // Starts from an empty attribute list so that nothing left over from an earlier use is
        // written.
        initializeAttributes(attributes, includeNamespace);

        // set the attributes

        // 1. gendate
        attributes.addAttribute("", "", "gendate" ,"CDATA", event.getGeneratedDate().toString());

        // 2. family
        attributes.addAttribute("", "", "family", "CDATA", event.getFamily());

        // 3. qualifierslength and qualifiers from 0 to n
        String[] qualifiers = event.getQualifiers();
        // The count is written before the items. For example, qualifiers {"a","b"} give
        // qualifierslength="2", qualifier0="a" and qualifier1="b".
        attributes.addAttribute("", "", "qualifierslength", "CDATA", new Integer(qualifiers.length).toString());
        for(int i=0;i<qualifiers.length;i++) {
            attributes.addAttribute("", "", "qualifier"+ i, "CDATA",
                    qualifiers[i]);
        }

        // 4. text
        attributes.addAttribute("", "", "text", "CDATA", event.getTextTemplate());

        // 5. componentcategorylength and componentcategories from 0 to n
        String[] componentcategories = event.getComponentCategory();
        // Same length-plus-index scheme as qualifiers. On parsing, a missing indexed attribute
        // becomes a null array entry.
        attributes.addAttribute("", "", "componentcategorylength", "CDATA", new Integer(componentcategories.length).toString());
        for(int i=0;i<componentcategories.length;i++) {
            attributes.addAttribute("", "", "componentcategory"+ i, "CDATA",
                    componentcategories[i]);
        }

        // 6. componentinstance if set
        String componentinstance = event.getComponentInstance();
        // A null value is omitted here, and the parser reads an absent attribute as null, so null
        // survives the round trip.
        if (componentinstance != null) {
            attributes.addAttribute("", "", "componentinstance", "CDATA", componentinstance);
        }

        // 7. componenttype
        String componenttype = event.getComponentType();
        if (componenttype != null) {
            attributes.addAttribute("", "", "componenttype", "CDATA", componenttype);
        }

        // 8. conditiontype
        String conditiontype = event.getConditionType();
        if (conditiontype != null) {
            attributes.addAttribute("", "", "conditiontype", "CDATA", conditiontype);
        }

        // 9. conditionvalue
        String conditionvalue = event.getConditionValue();
        if (conditionvalue != null) {
            attributes.addAttribute("", "", "conditionvalue", "CDATA", conditionvalue);
        }

        // 10. MEid
        attributes.addAttribute("", "", "meid", "CDATA", new Long(event.getMEID()).toString());

        // 11. Mode
        attributes.addAttribute("", "", "mode", "CDATA", new Integer(event.getMode()).toString());

        // 12. Sender if non-null
        String sender = event.getSender();
        // Optional like the component fields. An absent sender is passed to setSender as null on
        // parsing.
        if (sender != null) {
            attributes.addAttribute("", "", "sender", "CDATA", sender);
        }

        // 13. Severity
        attributes.addAttribute("", "", "severity", "CDATA", new Short(event.getSeverity()).toString());

        // 14. Text Vars count and vars from 0 to n
        List<String> textvariables = event.getTextSubstitutionVariables();
        // Each variable is written under its index. An empty list writes textvariableslength="0"
        // and no textvariable attributes.
        attributes.addAttribute("", "", "textvariableslength", "CDATA", new Integer(textvariables.size()).toString());
        for(int i=0;i<textvariables.size();i++) {
            attributes.addAttribute("", "", "textvariable"+ i, "CDATA",
                    (String)textvariables.get(i));
        }

        // 15. Details; only those with a value get type, id and value attributes
        List<IEventDetail> details = event.getDetails();
        // On this path the length is written even for an empty list. Parsing it back therefore
        // gives an empty list, never the null list that an absent attribute would produce.
        attributes.addAttribute("", "", "detailslength", "CDATA", Integer.toString(details.size()));
        for(int i=0; i<details.size(); i++){
            String detailid = details.get(i).getID();
            int detaildatatype = details.get(i).getDataType();
            Object detailvalue = details.get(i).getData();

            // Details with a null value get no type, id or value attributes, but detailslength
            // still counts them. On parsing, detailtype of such an index is absent and that
            // index is skipped, so a null-valued detail is dropped from the parsed event.
            if(detailvalue != null){
                // Type and id are written under the same index as the value, which is how the
                // parser pairs them back together.
                attributes.addAttribute("", "", "detailtype"+ i, "CDATA", Integer.toString(detaildatatype));
                attributes.addAttribute("", "", "detailid"+ i, "CDATA", detailid);

               // Each case casts the data to the wrapper its type code expects. Data of another
               // class throws ClassCastException, which none of the public serialize catches
               // handle.
               switch(detaildatatype){
                    case 5 :
                        Boolean tempboolean = (Boolean)detailvalue;
                        attributes.addAttribute("", "", "detailvalue"+ i, "CDATA", tempboolean.toString());
                        break;
                    case 12 :
                        Byte tempbyte = (Byte)detailvalue;
                        attributes.addAttribute("", "", "detailvalue"+ i, "CDATA", tempbyte.toString());
                        break;
                    case 8 :
                        // The boxed bytes are unwrapped one by one before encoding. For example,
                        // {1,2,3} encodes as "AQID".
                        Byte[] tempbytearray = (Byte[])detailvalue;
                        byte[] tempbytes = new byte[tempbytearray.length];
                        for(int icount = 0;icount<tempbytearray.length; icount++){
                            tempbytes[icount]=tempbytearray[icount].byteValue();
                        }
                        // Base64 output is plain ASCII, so building the String with the default
                        // charset does not change its content.
                        String loadstring = new String(Base64.encodeBase64(tempbytes));
                        attributes.addAttribute("", "", "detailvalue"+ i, "CDATA", loadstring);
                        logger.log(Level.FINEST,"Serializing event : loadstring is : " + loadstring);
                         break;
                    // Codes 1 and 11 are both written as a single Character. On parsing, only the
                    // first char of the value is read back.
                    case 1 :
                    case 11 :
                         Character tempcharacter = (Character)detailvalue;
                        attributes.addAttribute("", "", "detailvalue"+ i, "CDATA", tempcharacter.toString());
                         break;
                    case 10 :
                        Date tempdate = (Date)detailvalue;
                        // Date.toString() is read back with parseDate, which drops milliseconds,
                        // so a date detail only survives to the whole second.
                        attributes.addAttribute("", "", "detailvalue"+ i, "CDATA", tempdate.toString());
                         break;
                    case 7 :
                        Double tempdouble = (Double)detailvalue;
                        attributes.addAttribute("", "", "detailvalue"+ i, "CDATA", tempdouble.toString());
                         break;
                    case 6 :
                        Float tempfloat = (Float)detailvalue;
                        attributes.addAttribute("", "", "detailvalue"+ i, "CDATA", tempfloat.toString());
                         break;
                    case 3 :
                        Integer tempinteger = (Integer)detailvalue;
                        attributes.addAttribute("", "", "detailvalue"+ i, "CDATA", tempinteger.toString());
                         break;
                    case 4 :
                        Long templong = (Long)detailvalue;
                        attributes.addAttribute("", "", "detailvalue"+ i, "CDATA", templong.toString());
                         break;
                    case 2 :
                        Short tempshort = (Short)detailvalue;
                        attributes.addAttribute("", "", "detailvalue"+ i, "CDATA", tempshort.toString());
                        break;
                    case 9 :
                        String tempstring = (String)detailvalue;
                        attributes.addAttribute("", "", "detailvalue"+ i, "CDATA", tempstring.toString());
                         break;
                    // An unknown type code still gets detailtype and detailid but no detailvalue.
                    // The parser's default case also skips that index, so the detail is dropped.
                    default :
                        break;

               }
            }

        }


        // Only partial events carry a keyword and bundle name. On parsing, both are passed to
        // setTextKeywordAndBundleName, as null when absent.
        if (event instanceof TWGPartialEvent){
            String textKeyWord = ((TWGPartialEvent) event).getTextKeyword();
            String textBundleName = ((TWGPartialEvent) event).getTextBundleName();
            if (textKeyWord != null){
                attributes.addAttribute("", "", EVENTTEXTKEYWORD, "CDATA", textKeyWord);
            }
            if (textBundleName != null) {
                attributes.addAttribute("", "", EVENTTEXTBUNDLENAME, "CDATA", textBundleName);
            }
        }

        // Start an element.
        handler.startElement("", "", EVENTHEADER, attributes);
        attributes.clear();

        // End the element
        handler.endElement("", "", EVENTHEADER);
    }

    /**
     * The xmlns value is added as a plain CDATA attribute rather than a namespace mapping. It
     * still counts toward attributes.getLength, which readLength uses as its upper bound.
     */
    private static void initializeAttributes(AttributesImpl attributes, boolean includeNamespace) {
        attributes.clear();
        if (includeNamespace) {
            attributes.addAttribute("", "", "xmlns", "CDATA",
                    "http://www.ibm.com/xmlns/prod/SystemsManagement/v2.0/ResourceCollection");
        }
    }

    /*
     * SAX callbacks used for deserialization.
     */

    public void startDocument() throws SAXException {
        // Only the text buffer and tag counter are reset. initialObject and currentObj rely on
        // parseEvent creating a new instance for each parse.
        cachedCharacters.setLength(0);
        currentTag = 0;

    }

    public void endDocument() throws  SAXException {
        cachedCharacters.setLength(0);

    }

    /**
     * Only eventheader elements build an event; all other elements just clear the text buffer.
     * Required numeric attributes that are missing or malformed throw NumberFormatException out of
     * this method, which ends the parse.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        cachedCharacters.setLength(0);
        if(EVENTHEADER.equals(qName)){
            String textKeyword = attributes.getValue(EVENTTEXTKEYWORD);
            String textBundleName = attributes.getValue(EVENTTEXTBUNDLENAME);

            // The generated date is looked up and discarded.
            attributes.getValue(GENDATE);
            String family = attributes.getValue(FAMILY);
            String text = attributes.getValue(TEXT);
            // readLength limits the count to the element's attribute count before the array is
            // allocated. For example, qualifierslength="1000000" on an element with 20 attributes
            // ends the parse with a SAXException.
            int quallength = readLength(attributes, QUALIFIERSLENGTH);
            String[] qualifiers = new String[quallength];
            String tempstring = null;
            for(int i=0; i<quallength;i++){
                tempstring = attributes.getValue(QUALIFIER+i);
                qualifiers[i] = tempstring;
            }
            int componentcategorylength = readLength(attributes, COMPONENTCATEGORYLENGTH);
            String[] componentcategories = new String[componentcategorylength];
            for(int i=0;i<componentcategorylength;i++) {
               tempstring = attributes.getValue(COMPONENTCATEGORY+i);
               componentcategories[i] = tempstring;

            }
            String componentinstance = attributes.getValue(COMPONENTINSTANCE); // optional field
            String componenttype = attributes.getValue(COMPONENTTYPE);  // optional field
            String conditiontype = attributes.getValue(CONDITIONTYPE); // optional field
            String conditionvalue = attributes.getValue(CONDITIONVALUE);  // optional field
            // A missing meid makes new Long(null) throw NumberFormatException. The same applies to
            // mode and severity just below.
            long meid = (new Long(attributes.getValue(MEID))).longValue();
            int mode = (new Integer(attributes.getValue(MODE))).intValue();
            String sender = attributes.getValue(SENDER);  // optional field
            short severity = (new Short(attributes.getValue(SEVERITY))).shortValue();
            int textvariableslength = readLength(attributes, TEXTVARIABLESLENGTH);
            List<String> textvariables = new ArrayList<String>(textvariableslength);
            for(int i=0; i<textvariableslength;i++) {
                tempstring = attributes.getValue(TEXTVARIABLE+i);
                textvariables.add(tempstring);
            }
            List<IEventDetail> details;
            // The presence of detailslength decides between a null details list and a real one,
            // even an empty one.
            if(attributes.getValue(DETAILSLENGTH)==null)
            {
            	details = null;
            }
            else
            {
	            int detailslength = readLength(attributes, DETAILSLENGTH);
	            details = new ArrayList<IEventDetail>(detailslength);
	            int detailtype;
	            String detailid;
	
	            // Loop indexes match the serializer's indexes. Skipped indexes shorten the list,
	            // but the remaining details keep their order.
	            for(int i=0; i<detailslength;i++) {
	                // With no detailtype attribute for this index the detail had a null value
	                // and is skipped.
	                String detailtypevalue = attributes.getValue(DETAILTYPE+i);
	                if (detailtypevalue == null) {
	                    continue;
	                }
	                // A non-numeric type code throws NumberFormatException and ends the parse.
	                detailtype = (new Integer(detailtypevalue)).intValue();
	                detailid = attributes.getValue(DETAILID+i);
	
	                switch(detailtype) {
	                    case 5 :
	                         Boolean tempboolean = new Boolean(attributes.getValue(DETAILVALUE+i));
	                         details.add(new USMSEventDetail(detailid,tempboolean.booleanValue()));
	                         break;
	                    case 12 :
	                         // Parses the decimal text produced by Byte.toString. For example,
	                         // "-5" gives the byte -5.
	                         Byte tempbyte = new Byte(attributes.getValue(DETAILVALUE+i));
	                         details.add(new USMSEventDetail(detailid, tempbyte.byteValue()));
	                         break;
	
	                    case 8 :
	                        String temporarystring = attributes.getValue(DETAILVALUE+i);
	                        logger.log(Level.FINEST,"DESerializing event : temporarystring is : " + temporarystring);
	                        // The Base64 text is ASCII, so getBytes with the default charset is
	                        // enough. A missing detailvalue throws a NullPointerException here.
	                        byte[] tempbytearray = Base64.decodeBase64(temporarystring.getBytes());
	                        details.add(new USMSEventDetail(detailid, tempbytearray));
	                        break;
	
	                    case 1 :
	                    case 11 :
	                         // Only the first character is kept. An empty value makes charAt(0)
	                         // throw StringIndexOutOfBoundsException.
	                         String tempcharacter = new String(attributes.getValue(DETAILVALUE+i));
	                         details.add(new USMSEventDetail(detailid,tempcharacter.charAt(0)));
	                         break;
	                    case 10 :
	                         // Goes through parseDate, which first tries the Date.toString
	                         // pattern.
	                         Date tempdate = parseDate(attributes.getValue(DETAILVALUE+i));
	                         details.add(new USMSEventDetail(detailid,tempdate));
	                         break;
	                    case 7 :
	                         Double tempdouble = new Double(attributes.getValue(DETAILVALUE+i));
	                         details.add(new USMSEventDetail(detailid, tempdouble.doubleValue()));
	                         break;
	                    case 6 :
	                         Float tempfloat = new Float(attributes.getValue(DETAILVALUE+i));
	                         details.add(new USMSEventDetail(detailid, tempfloat.floatValue()));
	                         break;
	                    case 3 :
	                         Integer tempinteger = new Integer(attributes.getValue(DETAILVALUE+i));
	                         details.add(new USMSEventDetail(detailid, tempinteger.intValue()));
	                         break;
	                    case 4 :
	                         Long templong = new Long(attributes.getValue(DETAILVALUE+i));
	                         details.add(new USMSEventDetail(detailid, templong.longValue()));
	                         break;
	                    case 2 :
	                         Short tempshort = new Short(attributes.getValue(DETAILVALUE+i));
	                         details.add(new USMSEventDetail(detailid, tempshort.shortValue()));
	                        break;
	
	                    case 9 :
	                         String tempstring2 = attributes.getValue(DETAILVALUE+i);
	                         details.add(new USMSEventDetail(detailid,tempstring2));
	                         break;
	                    default :
	                        break;
	                }
	
	            }
            }
            try{
                // The event type uses the JVM's default locale, so the same XML may build
                // differently configured types on different hosts.
                USMSEventType etype = new USMSEventType(family, qualifiers, Locale.getDefault(), qualifiers);

                // Is this a base64 encoded string?
                if ((text != null) && (text.startsWith(TEXT_BASE64_PREFIX))) {
                	logger.log(Level.FINEST,"We got text from genevent CLI: " + text);
                    // The payload starts right after the ten-character prefix. For example,
                    // "TEXTBASE64SGk=" yields the payload "SGk=", which decodes to "Hi".
                    int textOffset = TEXT_BASE64_PREFIX.length();
                    if (textOffset < text.length()) {
                        String base64Str = text.substring(textOffset);
                        logger.log(Level.FINEST, "Got base64 payload: " + base64Str);
                        byte[] utf8Array = Base64.decodeBase64(base64Str.getBytes());
                        // An UnsupportedEncodingException here is caught by the Exception handler
                        // below, and no event is cached.
                        String utf8Str = new String(utf8Array, "UTF-8");
                        logger.log(Level.FINEST, "Successfully decoded string and got: " + utf8Str);
                        text = utf8Str;
                    } else {
                        text = null; // A bare prefix means no text.
                    }
                }

                // text may be null at this point, either because the attribute was absent or
                // because only the bare prefix was present.
                USMSEvent usmsevent = new USMSEvent(etype, severity, mode, 0, 0L, meid, text, textvariables, details);
                usmsevent.setComponentCategory(componentcategories);

                // set optional fields
                usmsevent.setComponentInstance(componentinstance);
                usmsevent.setComponentType(componenttype);
                usmsevent.setConditionType(conditiontype);
                usmsevent.setConditionValue(conditionvalue);
                usmsevent.setSender(sender);

                usmsevent.setTextKeywordAndBundleName(textKeyword, textBundleName);
                // Reached only when construction and every setter succeeded.
                cachedEvent = usmsevent;
            } catch (Exception e){
            	// Construction failures are logged rather than thrown, so the SAX parse itself
            	// continues.
            	logger.logp(Level.WARNING, "EventSerializer", "ParseEvent", "Error in constructing event object", e);
            } catch (Throwable t){
            	// Errors as well as exceptions are logged here and then ignored.
            	logger.logp(Level.WARNING, "EventSerializer", "ParseEvent", "Error in constructing event object", t);
            }

            // After a failed construction this re-publishes the previous cachedEvent. For the
            // first element that value is null, so parseEvent then returns null.
            currentObj = cachedEvent;
            // Only the first eventheader becomes the result. Later elements only update
            // currentObj.
            if (initialObject == null) {
                initialObject = currentObj;
            }
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        cachedCharacters.setLength(0);
    }

    /*
     * Every counted entry is stored in an attribute of its own, so a count
     * can never exceed the number of attributes on the element.
     */
    private static int readLength(Attributes attributes, String name) throws SAXException {
        // A missing attribute makes parseInt throw NumberFormatException instead of SAXException.
        // Either one ends the parse.
        int length = Integer.parseInt(attributes.getValue(name));
        // For example, on an element with 12 attributes a count of 12 is accepted and 13 is
        // rejected. Negative counts are rejected too.
        if (length < 0 || length > attributes.getLength()) {
            throw new SAXException("Invalid value for attribute " + name + ": " + length);
        }
        return length;
    }

    /*
     * Reads a date written by Date.toString(), falling back to the deprecated Date(String)
     * constructor for text that pattern does not match.
     */
    private static Date parseDate(String value) {
        try {
            // A new formatter is created per call because SimpleDateFormat is not thread-safe.
            // Locale.US lets English day and month names parse whatever the default locale is.
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(value);
        } catch (ParseException e) {
            // Text this constructor cannot read throws IllegalArgumentException, which escapes
            // startElement and ends the parse.
            return new Date(value);
        }
    }

    /**
     * Text content collects here between element boundaries, and each element start or end clears
     * it.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        cachedCharacters.append(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        cachedCharacters.append(ch,start,length);
    }

}
