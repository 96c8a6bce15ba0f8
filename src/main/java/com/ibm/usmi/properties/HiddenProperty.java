/*
 * Wraps a nullable Boolean as a Hidden property, itself marked hidden, with a display value of
 * localized true or false text from HiddenString. A null input is kept as the value and shown as a
 * null display value. The qualifier constructor builds the property through the two-argument
 * constructor before attaching qualifiers.
 */
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.Map;

@Copyright(value = {
		"\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n"
})
public class HiddenProperty extends Property {
    private static final long serialVersionUID = -4155359955615804509L;
	public static final String PROPID_HIDDEN = "Hidden";
    public static final int PROPTYPE_HIDDEN = 15;

    public HiddenProperty(Boolean hidden, Locale loc, Map<String,String> qualifiers) throws ResourceCollectionException
    {
    	this(hidden, loc);
    	setQualifiers(qualifiers);
    }
    public HiddenProperty(Boolean hidden, Locale loc) throws ResourceCollectionException
    {
        super(PROPID_HIDDEN, hidden, PROPTYPE_HIDDEN);
        setDisplayName(PropUtil.getString("Prop.Hidden.DisplayName.Key", loc));
        // Guards HiddenString, which unboxes its argument and would throw NullPointerException for
        // null.
        if(hidden!=null)
        	setDisplayValue(HiddenString(hidden, loc));
        else
        	setDisplayValue(null);
        setDescription(PropUtil.getString("Prop.Hidden.Description.Key", loc));
        setReadOnly(1);
        setHidden(true);
    }
    // Shares the "Prop.true.Key" and "Prop.false.Key" texts with HasLicenseString, so both flags
    // read the same in any locale. A null argument fails when unboxed at the if.
    public static String HiddenString(Boolean hidden, Locale loc)
    {
    	if(hidden)
    		return PropUtil.getString("Prop.true.Key",loc);
    	else
    		return PropUtil.getString("Prop.false.Key",loc);
    }
}
