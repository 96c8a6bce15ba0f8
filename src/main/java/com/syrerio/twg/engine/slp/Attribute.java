package com.syrerio.twg.engine.slp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * A class that defines the details of a registration attribute
 * as defined in the SLP v2 specification.
 * <p>
 * The documentation for this class will adopt several
 * terms and abbreviations that are defined in the SLP v2
 * specification.  Most notably:
 * <p>
 * <table border=2 cellpadding=4>
 * <tr><th>Term      <th>Acronym     <th>Description
 * <tr><td>attribute <td>"attr"      <td>
 *         defines a service-specific, untyped variable within
 *         the registration of a service location
 * </table>
 * <p>
 * All <code>Attribute</code> objects are immutable.
 * <p>
 * The print string of an attribute has a special format:<p>
 * <ul>
 * <li>prints the value (or values if array) of the attribute
 * <li>prints the runtime type of its value Object in parentheses
 * </ul>
 * <p>e.g. <br>
 * <pre>
 * attribute=[value, value] (java.lang.String[])   // String array
 * attribute=[value, value] (java.lang.Integer[])  // Integer array
 * attribute=value (java.lang.String)              // single String
 * attribute=value (java.lang.Integer)             // single Integer
 * attribute (no value)                            // no value
 * </pre>
 */

final public class Attribute {

    /**
     * {@link com.syrerio.twg.engine.slp.Configuration Configuration} object.
     */
    private static final Configuration CONFIGURATION = Configuration.getInstance();


    /**
     * Flag to indicate a high level of SLP message tracing/debugging.
     */
    private static final boolean DEBUG_HIGH = CONFIGURATION.isDebugHighEnabled();


    /**
     * Escape character.
     */
    static final char ESCAPE_CHARACTER = '\\';


    /**
     * Reserved characters.
     */
    static final String RESERVED = "(),\\!<=>~";


    /**
     * Bad characters.
     */
    static final String BAD_TAG = "\r\f\t_";


    /**
     * Special character.
     */
    static final String STAR = "*";



    /**
     * Creates a list of {@link Attribute Attribute} objects from their
     * string definition.
     *
     * @param attributeList list of attributes in their string format, cannot be <code>null</code>
     *
     * @return a list of {@link Attribute Attribute} objects, never
     * <code>null</code>
     *
     * @throws AttributeFormatException for any attributes in the
     * list that do not meet the defined syntax
     *
     * @throws MessageFormatException for any parsing errors on an attribute value.
     */
    public static List parse (
        String attributeList
    ) throws AttributeFormatException, MessageFormatException {

        if (DEBUG_HIGH) {
            Logger.getLogger("com.syrerio.twg.engine.slp").entering (
                "Attribute",
                "parse",
                attributeList
            );
        }

        List attributes = new ArrayList ();

        String string = attributeList;

        while (string.length () > 0) {

            String tag = null;
            String valueList = null;

            Object value = null;

            if (string.startsWith ("(")) {

                int endIndex;
                // Finds the first ')' that is not escaped. The loop moves on to the next ')' only
                // while the candidate is preceded by an odd run of backslashes. For example, in
                // "(a=b\)c)" the ')' after "b" is preceded by one backslash, so the search
                // continues to the final ')'.
                for (endIndex = string.indexOf (')'); (endIndex > 1)
                    && (string.charAt (endIndex - 1) == '\\') ; endIndex = string.indexOf (
                    ')',
                    endIndex + 1
                    )) {
                    /*
                    * An occurrence of the ')' is escaped if there is an odd
                    * number of immediately preceding escape characters.  Check
                    * for an odd number of immediately preceding escape characters.
                    */

                    int i = endIndex - 1;
                    // Counts the unbroken run of backslashes that ends just before the candidate
                    // ')'. Each pair of backslashes is one literal backslash, so only the parity
                    // of the count matters.
                    int count = 0;
                    while ((i > 0) && string.charAt (i) == '\\') {
                        i--;
                        count++;
                    }

                    /*
                    * If the count is even, the parenthesis is not escaped - break
                    * out of the loop.
                    */

                    if (count % 2 == 0) {
                        // An even count means the backslashes escape each other, so this ')'
                        // closes the attribute.
                        break;
                    }
                }

                // A result of -1 means no ')' was found, so the parenthesised attribute is
                // unterminated and is reported below.
                if (endIndex > 0) {

                    String attribute = string.substring (1, endIndex);

                    int equalSign = attribute.indexOf ('=');

                    if (equalSign >= 0) {

                        // Only the tag is unescaped here. The raw value list is kept so its commas
                        // can still split the values, and each value is unescaped later by
                        // parseValue.
                        tag = Util.toUnescapedString (attribute.substring (0, equalSign));

                        valueList = attribute.substring (equalSign + 1);

                        if (DEBUG_HIGH) {
                            Logger.getLogger("com.syrerio.twg.engine.slp").finer (
                                "Attribute.parse: valueList = " + valueList
                            );
                        }

                        // The delimiters are returned as tokens, so a comma shows up as its own
                        // token. More than one token therefore means at least one comma. For
                        // example, "1,2" yields "1", ",", "2", which is three tokens, while "1"
                        // yields a single token.
                        StringTokenizer st = new StringTokenizer (valueList, ",", true);

                        if (st.countTokens () > 1) {

                            // allBoolean is never set, so boolean lists end up in the string form
                            boolean allBoolean = false;
                            boolean allInteger = true;
                            boolean allOpaque = true;
                            boolean allString = true;

                            List values = new ArrayList ();
                            while (st.hasMoreTokens ()) {
                                // Tokens are read in pairs: a value, then the comma checked below.
                                // The flags track which single type every value so far shares.
                                value = parseValue (st.nextToken ());
                                values.add (value);

                                if (value instanceof Boolean) {
                                    allInteger = false;
                                    allOpaque = false;
                                    allString = false;
                                }
                                else if (value instanceof Integer) {
                                    allBoolean = false;
                                    allOpaque = false;
                                    allString = false;
                                }
                                else if (value instanceof Opaque) {
                                    allBoolean = false;
                                    allInteger = false;
                                    allString = false;
                                }
                                else if (value instanceof String) {
                                    allBoolean = false;
                                    allInteger = false;
                                    allOpaque = false;
                                }

                                // After each value, the next token must be a comma. A trailing
                                // comma is consumed and then ends the loop, because no token
                                // follows it.
                                if (st.hasMoreTokens ()) {
                                    String token = st.nextToken ();
                                    if (token.equals (",")) {
                                    }
                                    else {
                                        throw new AttributeFormatException (
                                            "expected \",\" but found \""
                                            + token + "\" in attribute value list \""
                                            + valueList + "\" of tag \"" + tag
                                            + "\""
                                            );
                                    }
                                }
                            }

                            // The branches are tried in order, and at most one "all" flag is still
                            // true when every value has the same type.
                            try {
                                if (allBoolean) {
                                    Boolean[] boolValues = new Boolean[values.size ()];
                                    value = (Boolean[]) values.toArray (boolValues);
                                }
                                else if (allInteger) {
                                    Integer[] intValues = new Integer[values.size ()];
                                    value = (Integer[]) values.toArray (intValues);
                                }
                                else if (allOpaque) {
                                    Opaque[] opValues = new Opaque[values.size ()];
                                    value = (Opaque[]) values.toArray (opValues);
                                }
                                else if (allString) {
                                    String[] strValues = new String[values.size ()];
                                    value = (String[]) values.toArray (strValues);
                                }
                                else {
                                    // Mixed types are kept in string form
                                    String[] mixedVals = new String[values.size ()];
                                    Iterator iter = values.iterator ();
                                    for (int i = 0; iter.hasNext (); i++) {
                                        Object obj = iter.next ();
                                        // Opaque values have no string form that can be mixed with
                                        // other types, so a list that combines opaque and
                                        // non-opaque values is rejected.
                                        if (obj instanceof Opaque) {
                                            // Type mismatch
                                            throw new AttributeFormatException (
                                                "inconsistent types specified in attribute value list \""
                                                + valueList + "\" of tag \""
                                                + tag + "\""
                                                );
                                        }
                                        else {
                                            // For example, the value list "1,abc" becomes the
                                            // String array {"1", "abc"}.
                                            mixedVals[i] = obj.toString ();
                                        }
                                    }

                                    value = (String[]) mixedVals;
                                }
                            }
                            catch (ArrayStoreException ase) {
                                // toArray throws ArrayStoreException if an element does not fit
                                // the chosen array type. That exception is reported as a format
                                // error on this attribute.
                                throw new AttributeFormatException (
                                    "unexpected error parsing attribute value list \""
                                    + valueList + "\" of tag \""
                                    + tag + "\"", ase
                                    );
                            }
                        }
                        else {
                            // Single value
                            value = parseValue (valueList);
                        }
                    }
                    else {
                        throw new AttributeFormatException (
                            "missing attribute tag/value delimiter ('=') in attribute \""
                            + attribute + "\""
                            );
                    }
                }
                else {
                    throw new AttributeFormatException (
                        "attribute must end with \")\"; attribute = \""
                        + string + "\""
                        );
                }

                // The tag is validated by the constructor, so an empty tag or a reserved character
                // in it fails here.
                attributes.add (new Attribute (tag, value));

                // Resumes after the closing ')'. Whitespace is trimmed so that spaces between
                // attributes are tolerated.
                string = string.substring (endIndex + 1).trim ();
            }
            else {

                // A keyword attribute runs up to the next comma, or to the end of the input if
                // there is none. Backslash escapes are not considered when looking for this comma.
                int endIndex = string.indexOf (',');
                if (endIndex < 0) {
                    endIndex = string.length ();
                }

                tag = Util.toUnescapedString (string.substring (0, endIndex));

                if (tag.length () == 0) {
                    throw new AttributeFormatException (
                        "empty keyword tag in attribute list \"" + attributeList + "\""
                        );
                }

                attributes.add (new Attribute (tag));

                // Keeps the comma, if there is one, so the separator check below handles both
                // kinds of attribute in the same way.
                string = string.substring (endIndex).trim ();
            }


            // Attributes must be separated by exactly one comma. Any other character after an
            // attribute is a format error. An empty remainder ends the loop.
            if (string.length () > 0) {
                if (string.startsWith (",")) {
                    string = string.substring (1);
                }
                else {
                    throw new AttributeFormatException (
                        "expected \",\" but found \"" + string.substring (0, 1)
                        + "\" after tag \"" + tag + "\""
                        );
                }
            }
        }

        if (DEBUG_HIGH) {
            Logger.getLogger("com.syrerio.twg.engine.slp").exiting (
                "Attribute",
                "parse",
                /*
                * Irrespective of the size of the list, its contents are
                 * only logged if DEBUG_HIGH is turned on.
                */
                attributes
            );
        }

        return attributes;

    }



    /**
     * Creates an attribute value object from its string definition.
     * <p>
     * The value is always parsed, and returned as, the implicit form of
     * the value.  The parsing rules that are applied are as follows:
     * <ul>
     * <li>the literal value "<code>true</code>" (any case) is parsed as a
     *     <code>Boolean</code> object
     * <li>the literal value "<code>false</code>" (any case) is parsed as a
     *     <code>Boolean</code> object
     * <li>a value starting with "<code>\FF</code>" is parsed as an
     *     {@link Opaque Opaque} object
     * <li>a value without leading zeroes that forms an integer is parsed
     *     as an <code>Integer</code> object
     * <li>any other value is unescaped and returned as a <code>String</code>
     * </ul>
     *
     * @param string value in its string format
     *
     * @return the parsed value object
     *
     * @throws AttributeFormatException for any syntax errors in the value
     *
     * @throws MessageFormatException for any formatting errors in the value
     */
    static Object parseValue (
        String string
    ) throws AttributeFormatException, MessageFormatException {

        if (DEBUG_HIGH) {
            Logger.getLogger("com.syrerio.twg.engine.slp").entering (
                "Attribute",
                "parseValue",
                string
            );
        }

        Object value = null;

        // Both literals are matched ignoring case, and Boolean.valueOf also ignores case, so
        // "TRUE" becomes Boolean.TRUE.
        if (string.equalsIgnoreCase ("true") ||
            string.equalsIgnoreCase ("false")) {

            // Boolean literals are case-insensitive

            value = Boolean.valueOf (string);
        }
        else if (string.toUpperCase ().startsWith ("\\FF")) {

            // Opaque values are escaped byte sequences prefixed by "\FF"

            try {
                value = Opaque.valueOf (string);
            }
            catch (OpaqueFormatException ofe) {
                // Opaque parse failures are rethrown as attribute format errors, keeping the
                // original exception as the cause.
                throw new AttributeFormatException ("invalid opaque value \"" + string + "\"", ofe);
            }

        }
        else {

            // The unescaped form is computed before the integer test because both the leading-zero
            // branch and the non-integer branch return it.
            String s = Util.toUnescapedStringValue (string);

            // Check for a leading zero indicating the value was entered in
            // string format.
            boolean zeroes = false;
            String t = string.trim ();
            // A value such as "007" keeps its leading zeros as a String. The single character "0"
            // still parses as the Integer 0.
            if ((t.length () != 1) && t.startsWith ("0")) {
                zeroes = true;
            }

            if (zeroes) {
                Logger.getLogger("com.syrerio.twg.engine.slp").finer (
                    "Attribute.parseValue() skipping parse on string "
                    + s + " due to leading zeroes"
                    );
                value = s;
            }
            else {
                try {
                    // Integer.valueOf is applied to the untrimmed text. Values with surrounding
                    // spaces, values outside the int range, and non-numeric text all throw here
                    // and end up as Strings.
                    value = Integer.valueOf (string);
                }
                catch (NumberFormatException nfe) {
                    if (DEBUG_HIGH) {
                        Logger.getLogger("com.syrerio.twg.engine.slp").throwing (
                            "Attribute",
                            "parseValue",
                            nfe
                        );
                    }

                    // Not an integer, keep the unescaped string
                    value = s;
                }
            }
        }

        if (DEBUG_HIGH) {
            Logger.getLogger("com.syrerio.twg.engine.slp").exiting (
                "Attribute",
                "parseValue",
                value
            );
        }

        return value;

    }



    /**
     * Finds the specified tag in a list of {@link Attribute Attribute}
     * objects.
     *
     * @param tag attribute tag to be found
     * @param attributes list of attributes in which to search
     *
     * @return an <code>Attribute</code> object is returned if the tag is found,
     * else <code>null</code> is returned
     */
    public static Attribute find (
        String tag,
        List attributes
    ) {

        if (DEBUG_HIGH) {
            Logger.getLogger("com.syrerio.twg.engine.slp").entering (
                "Attribute",
                "find",
                            // Irrespective of the size of the list, its contents
                            // are only logged if DEBUG_HIGH is turned on.
                new Object[]{tag, attributes}
            );
        }

        // Null arguments are rejected before the list is locked or iterated.
        if (tag == null) {
            throw new NullPointerException ("tag is null");
        }
        if (attributes == null) {
            throw new NullPointerException ("attributes is null");
        }

        Attribute result = null;

        // Locks the list itself, so concurrent writers must synchronize on the same list object
        // for this scan to see a consistent list.
        synchronized (attributes) {

            // Stops at the first tag match, so with duplicate tags the earliest one wins. Elements
            // that are not Attribute objects are skipped.
            for (Iterator i = attributes.iterator (); (result == null) && i.hasNext (); ) {
                Object object = i.next ();
                if (object instanceof Attribute) {
                    Attribute attribute = (Attribute) object;
                    // Tags are matched with the same comparator that equals uses, so find agrees
                    // with equals.
                    if (ServiceLocation.COMPARATOR.compare (tag, attribute.tag) == 0) {
                        result = attribute;
                    }
                }
            }

        }

        if (DEBUG_HIGH) {
            Logger.getLogger("com.syrerio.twg.engine.slp").exiting (
                "Attribute",
                "find",
                result
            );
        }

        return result;

    }



    /**
     * Generates the escaped, string format of a list of
     * {@link Attribute Attribute} objects.
     *
     * @param attributes a list of attribute objects, if <code>null</code>,
     * an empty <code>String</code> object is returned
     *
     * @return escaped <code>String</code> format of the attribute list,
     * never <code>null</code>
     */
    static String toString (
        List attributes
    ) {

        if (DEBUG_HIGH) {
            Logger.getLogger("com.syrerio.twg.engine.slp").entering (
                "Attribute",
                "toString",
                            // Irrespective of the size of the list, its contents
                            // are only logged if DEBUG_HIGH is turned on.
                attributes
            );
        }

        StringBuffer stringBuffer = new StringBuffer ();

        if (attributes != null) {
            // Locks the list for the whole iteration, using the same convention as find.
            synchronized (attributes) {
                for (Iterator i = attributes.iterator (); i.hasNext (); ) {

                    Object object = i.next ();

                    if (object != null) {
                        if (object instanceof Attribute) {

                            Attribute attribute = (Attribute) object;

                            String tag = attribute.getTag ();
                            Object value = attribute.getValue ();

                            // A keyword attribute is written as its bare escaped tag, without
                            // parentheses or "=".
                            if (value != null) {
                                stringBuffer.append ("(");
                                stringBuffer.append (Util.toEscapedString (tag));
                                stringBuffer.append ("=");

                                // Single type
                                if (value instanceof Opaque) {
                                    // Opaque values supply their own escaped text, which is not
                                    // passed through Util.toEscapedString again.
                                    stringBuffer.append (((Opaque) value).toEscapedString ());
                                }
                                else if (
                                    (value instanceof Boolean)
                                        || (value instanceof Integer)
                                        || (value instanceof String)) {
                                    stringBuffer.append (Util.toEscapedString (value.toString ()));
                                }
                                else if (value instanceof Object[]) {
                                    // Array elements are escaped one by one and joined with
                                    // commas, which is the form that parse splits back into an
                                    // array.
                                    Object[] valueArray = (Object[]) value;

                                    for (int ii = 0; ii < valueArray.length; ii++) {
                                        if (valueArray[ii] instanceof Opaque) {
                                            // Opaque supplies its own escaped form
                                            stringBuffer.append (
                                                ((Opaque) valueArray[ii]).toEscapedString ()
                                            );
                                        }
                                        else {
                                            stringBuffer.append (
                                                Util.toEscapedString (
                                                    valueArray[ii].toString ()));
                                        }

                                        if (ii < valueArray.length - 1) {
                                            stringBuffer.append (",");
                                        }
                                    }
                                }

                                stringBuffer.append (")");
                            }
                            else {
                                stringBuffer.append (Util.toEscapedString (tag));
                            }
                        }
                        else {
                            // Elements that are not Attribute objects are logged and contribute no
                            // text. The separator below is still appended after them.
                            Logger.getLogger("com.syrerio.twg.engine.slp").severe (
                                "Attribute.toString: list contains non-Attribute object "
                                + object.getClass ().getName ()
                            );
                        }
                    }
                    else {
                        Logger.getLogger("com.syrerio.twg.engine.slp").severe (
                            "Attribute.toString: list contains null object"
                        );
                    }

                    // The separator is decided by the iterator, so a skipped null or foreign
                    // element can leave adjacent commas in the output.
                    if (i.hasNext ()) {
                        stringBuffer.append (",");
                    }
                }
            }
        }

        if (DEBUG_HIGH) {
            Logger.getLogger("com.syrerio.twg.engine.slp").exiting (
                "Attribute",
                "toString",
                stringBuffer.toString ()
            );
        }

        return stringBuffer.toString ();
    }



    /**
     * Verifies that the specified tag is not empty and does not contain
     * reserved characters.
     *
     * @param tag attribute tag to be verified
     *
     * @throws AttributeFormatException if the tag does not conform to the
     * syntax defined in {@link Attribute}
     */
    static void verifyTag (
        String tag
    ) throws AttributeFormatException {

        if (DEBUG_HIGH) {
            Logger.getLogger("com.syrerio.twg.engine.slp").entering (
                "Attribute",
                "verifyTag",
                tag
            );
        }

        int length = tag.length ();

        if (length > 0) {
            // check for specific bad characters
            char c;
            for (int i = 0; i < length; i++) {
                c = tag.charAt (i);
                // Each character is rejected if it appears in RESERVED, BAD_TAG or STAR.
                if ((RESERVED.indexOf (c) != -1) ||
                    (BAD_TAG.indexOf (c) != -1) ||
                    (STAR.indexOf (c) != -1)) {
                    throw new AttributeFormatException (
                        "invalid character '" + c + "' in tag \""
                        + tag + "\""
                        );
                }
            }
        }
        else {
            // Reached only for an empty tag. A null tag fails earlier on length() with a
            // NullPointerException.
            throw new AttributeFormatException ("invalid tag \"" + tag + "\"");
        }

        if (DEBUG_HIGH) {
            Logger.getLogger("com.syrerio.twg.engine.slp").exiting (
                "Attribute",
                "verifyTag"
            );
        }

    }



    /**
     * Verifies that the specified value is of a supported type and, for
     * arrays, that no element is <code>null</code>.
     *
     * @param value attribute value to be verified
     *
     * @throws AttributeFormatException if the value does not conform to the
     * syntax defined in {@link Attribute}
     */
    private static void verifyValue (
        Object value
    ) throws AttributeFormatException {

        if (DEBUG_HIGH) {
            Logger.getLogger("com.syrerio.twg.engine.slp").entering (
                "Attribute",
                "verifyValue",
                value
            );
        }


        // A null value is accepted and marks a keyword attribute.
        if (value != null) {
            if (
                (value instanceof Boolean)
                    || (value instanceof Integer)
                    || (value instanceof Opaque)
                    || (value instanceof String)) {

                // single values need no further checks

            }
            else if (value instanceof Integer[]) {

                // Arrays are checked element by element, because a null element would fail later
                // when the attribute is written out.
                Integer[] integers = (Integer[]) value;

                for (int i = 0; i < integers.length; i++) {
                    if (integers[i] == null) {
                        throw new AttributeFormatException (
                            "element " + i + " of integer array value is null"
                            );
                    }
                }

            }
            else if (value instanceof Opaque[]) {

                Opaque[] opaques = (Opaque[]) value;

                for (int i = 0; i < opaques.length; i++) {
                    if (opaques[i] == null) {
                        throw new AttributeFormatException (
                            "element " + i + " of opaque array value is null"
                            );
                    }
                }

            }
            else if (value instanceof String[]) {

                String[] strings = (String[]) value;

                for (int i = 0; i < strings.length; i++) {
                    if (strings[i] == null) {
                        throw new AttributeFormatException (
                            "element " + i + " of string array value is null"
                            );
                    }
                }

            }
            else {
                // Any other type is refused, and this includes Boolean arrays.
                throw new AttributeFormatException (
                    "invalid value type "
                    + value.getClass ().getName ()
                    );
            }
        }

        if (DEBUG_HIGH) {
            Logger.getLogger("com.syrerio.twg.engine.slp").exiting (
                "Attribute",
                "verifyValue"
            );
        }

    }



    /* =========================================================================
     * Instance Members
     * =========================================================================
     */

    /**
     * The attribute's tag.
     */
    private final String tag;



    /**
     * The attribute's value, or <code>null</code> if the tag indicates that
     * the attribute is a keyword.  This member is immutable.
     */
    private final Object /*Integer[]  | Opaque[] | String[] |
                            Boolean | Integer | Opaque | String */ value;



    /**
     * Creates a keyword attribute definition.
     *
     * @param tag attribute tag
     *
     * @throws AttributeFormatException if the tag does not conform to the
     * syntax defined in {@link Attribute}
     */
    Attribute (
        String tag
    ) throws AttributeFormatException {
        this (tag, null);
    }



    /**
     * Creates an attribute definition with a specified tag/value pair.
     * <p>
     * No internalization is done on the tag or value and the implicit form
     * of the specified value data type is always used.  This
     * constructor will throw an exception if the value, if any, is not
     * one of the supported data types, or if the tag is empty or contains
     * reserved characters.
     * <p>
     * Internalization, i.e., converting a literal tag and/or value to the
     * implicit type, may be done using the {@link #parse} method.
     *
     * @param tag attribute tag
     * @param value value of attribute corresponding to the implicit form
     *
     * @throws AttributeFormatException if the tag/value does not conform to the
     * syntax defined in {@link Attribute}
     */
    public Attribute (
        String tag,
        Object /*Integer[] | Opaque[] | String[] |
                       Boolean | Integer | Opaque | String*/ value
    ) throws AttributeFormatException {

        if (DEBUG_HIGH) {
            Logger.getLogger("com.syrerio.twg.engine.slp").entering (
                "Attribute",
                "<init>",
                new Object[]{tag, value}
            );
        }

        if (tag == null) {
            throw new NullPointerException ("tag is null");
        }
        // An empty tag is reported as an IllegalArgumentException before verifyTag runs, so
        // verifyTag's empty-tag error is not reached from this constructor.
        if (tag.length () == 0) {
            throw new IllegalArgumentException ("no tag");
        }
        verifyTag (tag);

        // Both checks run before any field is assigned, so a constructed Attribute always holds a
        // valid tag and a supported value.
        verifyValue (value);

        this.tag = tag;
        // The value is stored as given. Arrays are not copied, so the caller's array is shared
        // with this attribute.
        this.value = value;

        if (DEBUG_HIGH) {
            Logger.getLogger("com.syrerio.twg.engine.slp").exiting (
                "Attribute",
                "<init>"
            );
        }

    }



    /**
     * Compares this attribute definition to the specified object for equality.
     * <p>
     * The <code>equals</code> for this class checks only the tag value and
     * does not check the attribute's other fields.  In other words, if two
     * attributes compare as <code>equal</code> using this method but
     * with different values, they will be treated as if they were the same.
     * <p>
     * The tags are compared using {@link ServiceLocation#COMPARATOR}.
     *
     * @param object the object to be tested
     *
     * @return <code>true</code> if the objects are the same, <code>false</code>
     * otherwise.
     */
    @Override
    public boolean equals (Object object) {

        // An object always equals itself. Otherwise only another Attribute with a matching tag is
        // equal, and the values are ignored.
        boolean equals = true;

        if (object != this) {
            if (object instanceof Attribute) {
                Attribute attribute = (Attribute) object;
                // Uses the same comparator as find, so a List's contains and indexOf treat
                // attributes the way find does.
                if (ServiceLocation.COMPARATOR.compare (this.tag, attribute.tag) != 0) {
                    equals = false;
                }
            }
            else {
                equals = false;
            }
        }

        return equals;

    }



    /**
     * Returns a hash code value for this attribute definition.
     * <p>
     * The <code>hashCode</code> for this class uses only the tag field of
     * the attribute, converted to lower-case prior to obtaining its hash code.
     *
     * @return hash code for this attribute
     */
    @Override
    public int hashCode () {

        // Tags that differ only in case produce the same hash code, which keeps hashCode
        // consistent with a tag comparison that ignores case.
        int hashCode = tag.toLowerCase ().hashCode ();

        if (value != null) {
            // The value is not part of the hash code, matching equals().
        }

        return hashCode;

    }



    /**
     * Gets the tag value of this attribute.
     *
     * @return <code>String</code> object, never <code>null</code>
     */
    public String getTag () {
        return tag;
    }



    /**
     * Gets the value of this attribute.
     *
     * @return <code>Object</code> object, or <code>null</code> if this
     * is a keyword attribute
     */
    public Object getValue () {
        return value;
    }



    /**
     * Always throws a {@link CloneNotSupportedException CloneNotSupportedException}.
     */
    @Override
    public final Object clone () throws CloneNotSupportedException {
        // Cloning is refused outright, so every copy has to be made through the constructor and
        // its validation.
        throw new CloneNotSupportedException ("object is not cloneable");
    }



    /**
     * Always throws a {@link IOException IOException}.
     *
     * @param ois {@link ObjectInputStream ObjectInputStream} to be loaded
     *
     * @throws IOException object cannot be deserialized
     */
    private final void readObject (ObjectInputStream ois) throws IOException {
        // Deserialization is refused, so no Attribute can appear without passing the constructor's
        // checks.
        throw new IOException ("object cannot be deserialized");
    }



    /**
     * Always throws a {@link IOException IOException}.
     *
     * @param oos {@link ObjectOutputStream ObjectOutputStream} to be saved
     *
     * @throws IOException object cannot be serialized
     */
    private final void writeObject (ObjectOutputStream oos) throws IOException {
        // Serialization is refused, in line with the refusal to deserialize.
        throw new IOException ("object cannot be serialized");
    }



    /**
     * Returns a string representation of this attribute.  The string
     * is not in escaped format.
     */
    @Override
    public String toString () {

        StringBuffer stringBuffer = new StringBuffer ();

        if (value != null) {
            stringBuffer.append (tag);
            stringBuffer.append ("=");

            // Arrays are printed through a List view, so the elements appear as "[a, b]" rather
            // than as an array's identity string.
            if (value instanceof Object[]) {
                Object[] array = (Object[]) value;
                // Use List.toString convenience method
                stringBuffer.append (Arrays.asList (array));
            }
            else {
                stringBuffer.append (value);
            }

            // The runtime class of the value is appended, so a String "1" and an Integer 1 can be
            // told apart in the output.
            stringBuffer.append (" (" + value.getClass ().getName () + ")");
        }
        else {
            stringBuffer.append (tag);
            stringBuffer.append (" (no value)");
        }

        return stringBuffer.toString ();
    }

}
