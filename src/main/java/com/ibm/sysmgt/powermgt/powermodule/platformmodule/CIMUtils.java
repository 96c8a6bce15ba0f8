/*
 * Helpers shared by the platform power module for CIM work. They turn a managed object's attribute
 * into text, parse an object-path string into a CIMObjectPath, render a path back as a local
 * string in the same syntax, and read a power state through the power-management association.
 * Every enumeration that is opened is closed. All logging goes through the plug-in's logger.
 */
package com.ibm.sysmgt.powermgt.powermodule.platformmodule;

import com.ibm.usmi.client.cim.IUsmiCimClient;
import com.syrerio.twg.engine.TWGManagedObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

/**
 * CIM helpers of the platform power module.
 */
public class CIMUtils {

    private static final String CLASSNAME = CIMUtils.class.getName();
    private static final String PWRMGMT_SERVICE_ASSOC = "IBM_AssociatedPowerManagementService";
    private static final Logger logger = PowerModulePlugin.getLogger();

    /**
     * @return the managed object's attribute as a string, or null if it has none.
     */
    public static String getAttributeValue(TWGManagedObject mo, String attribute) {
        // The locale is fixed to English, so the text does not depend on the server's locale.
        Object value = mo.getAttributeValue(attribute, Locale.ENGLISH);
        return value == null ? null : value.toString();
    }

    /**
     * Builds the object path in the namespace from a string of the form
     * [host/namespace:]ClassName[.Key="value",Key=value...].
     * 
     * @return the object path, or null if the string is not of that form.
     */
    public static CIMObjectPath generateObjectType(String objPathStr, String nameSpace) {
        if (objPathStr == null) {
            return null;
        }
        int equals = objPathStr.indexOf('=');
        // The cut is at the last ':' before the first '=', so a colon inside a key value is not
        // taken as the namespace separator. Host and namespace in the string are dropped, and
        // nameSpace is used instead.
        String path = objPathStr.substring(objPathStr.lastIndexOf(':', equals < 0 ? objPathStr.length() : equals) + 1).trim();
        int dot = path.indexOf('.');
        String className = dot < 0 ? path : path.substring(0, dot);
        if (className.length() == 0) {
            return null;
        }
        List<CIMProperty<?>> keys = new ArrayList<CIMProperty<?>>();
        // The dot >= 0 test means a bare class name yields no keys. A trailing "." also yields
        // none, because at equals the length.
        for (int at = dot + 1; dot >= 0 && at < path.length();) {
            int eq = path.indexOf('=', at);
            if (eq < 0) {
                logger.logp(Level.WARNING, CLASSNAME, "generateObjectType", "Not an object path: " + objPathStr);
                return null;
            }
            String name = path.substring(at, eq).trim();
            StringBuilder value = new StringBuilder();
            at = eq + 1;
            // Worked example: for path IBM_Foo.Name="a,b",Id=3 the quoted value keeps its comma
            // and gives Name=a,b. The unquoted value runs to the next comma or the end and gives
            // Id=3. Inside quotes, a backslash makes the next character literal.
            if (at < path.length() && path.charAt(at) == '"') {
                for (at++; at < path.length() && path.charAt(at) != '"'; at++) {
                    if (path.charAt(at) == '\\' && at + 1 < path.length()) {
                        at++;
                    }
                    value.append(path.charAt(at));
                }
                at++;
            } else {
                for (; at < path.length() && path.charAt(at) != ','; at++) {
                    value.append(path.charAt(at));
                }
            }
            // Every key is stored as a trimmed string, whether it was quoted or not.
            keys.add(new CIMProperty<String>(name, CIMDataType.STRING_T, value.toString().trim()));
            // This skips to just past the next comma, ignoring any text between a closing quote
            // and that comma.
            at = path.indexOf(',', at) < 0 ? path.length() : path.indexOf(',', at) + 1;
        }
        return new CIMObjectPath(className, nameSpace, keys.toArray(new CIMProperty<?>[keys.size()]));
    }

    /** Closes the enumeration, if there is one; a failure to close is only logged. */
    public static void closeCIMEnumeration(CloseableIterator<?> iterator) {
        if (iterator != null) {
            try {
                iterator.close();
            } catch (RuntimeException e) {
                logger.logp(Level.FINE, CLASSNAME, "closeCIMEnumeration", "close failed", e);
            }
        }
    }

    /**
     * @return the object path without host and namespace: ClassName.Key="value",...
     */
    public static String generateLocalClassInstancePath(CIMObjectPath op) {
        // With no keys, the result is just the class name.
        StringBuilder path = new StringBuilder(op.getObjectName());
        CIMProperty<?>[] keys = op.getKeys();
        for (int i = 0; i < keys.length; i++) {
            Object value = keys[i].getValue();
            path.append(i == 0 ? '.' : ',').append(keys[i].getName()).append('=');
            // Backslashes are escaped before quotes. In the other order, the backslash added for a
            // quote would be doubled. Example: a"b becomes "a\"b". Values that are not strings are
            // written without quotes.
            path.append(value instanceof String ? "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : value);
        }
        return path.toString();
    }

    /**
     * @return the CIM power state (2 on, 6 off, ...) that the object's associated power management
     *         service reports, or -1 if it reports none.
     */
    public static int getPowerState(IUsmiCimClient client, CIMObjectPath op) {
        CloseableIterator<CIMInstance> iterator = null;
        try {
            iterator = client.references(op, PWRMGMT_SERVICE_ASSOC, null, false, false, null);
            // The first referencing instance whose PowerState is a number gives the answer.
            // Instances without one are skipped.
            while (iterator.hasNext()) {
                Object state = iterator.next().getPropertyValue("PowerState");
                if (state instanceof Number) {
                    return ((Number) state).intValue();
                }
            }
        } catch (WBEMException e) {
            logger.logp(Level.WARNING, CLASSNAME, "getPowerState", "Cannot read the power state of " + op + ": " + e);
        } finally {
            // The finally block also runs on the early return inside the loop and on runtime
            // exceptions, so the enumeration is closed on every path.
            closeCIMEnumeration(iterator);
        }
        return -1;
    }
}
