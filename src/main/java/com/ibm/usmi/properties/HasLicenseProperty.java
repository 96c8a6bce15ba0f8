/*
 * Wraps a nullable Boolean licence flag as a hidden HasLicense property. The static
 * HasLicenseString helper turns the flag into the localized text for "Prop.true.Key" or
 * "Prop.false.Key", and that text becomes the display value. A null flag is still stored as the
 * value but gets a null display value without reaching the helper. The qualifier constructor
 * delegates to the two-argument one and calls setQualifiers afterwards.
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
public class HasLicenseProperty extends Property {

    private static final long serialVersionUID = 3409509004008406977L;
	public static final String PROPID_HAS_LICENSE = "HasLicense";
    public static final int PROPTYPE_HAS_LICENSE = 15;

    public HasLicenseProperty(Boolean hasLicense, Locale loc, Map<String,String> qualifiers) throws ResourceCollectionException
    {
    	this(hasLicense, loc);
    	setQualifiers(qualifiers);
    }
    public HasLicenseProperty(Boolean hasLicense, Locale loc) throws ResourceCollectionException
    {
        super(PROPID_HAS_LICENSE, hasLicense, PROPTYPE_HAS_LICENSE);
        setDisplayName(PropUtil.getString("Prop.HasLicense.DisplayName.Key", loc));
        // This check has to stay: HasLicenseString unboxes its argument, so a null flag passed to
        // it would throw NullPointerException.
        if(hasLicense!=null)
        	setDisplayValue(HasLicenseString(hasLicense, loc));
        else
        	setDisplayValue(null);
        setDescription(PropUtil.getString("Prop.HasLicense.Description.Key", loc));
        setReadOnly(1);
        setHidden(true);
    }
    // Public and static, so other code can render a flag exactly as this property does. The
    // argument must be non-null because the if unboxes it. For example, Boolean.FALSE returns
    // PropUtil's text for "Prop.false.Key" in the given locale.
    public static String HasLicenseString(Boolean hasLicense, Locale loc)
    {
    	if(hasLicense)
    		return PropUtil.getString("Prop.true.Key",loc);
    	else
    		return PropUtil.getString("Prop.false.Key",loc);
    }
}
