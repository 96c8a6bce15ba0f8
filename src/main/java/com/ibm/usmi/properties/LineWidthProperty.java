/*
 * Wraps an Integer line width as a visible LineWidth property. The number is stored as the value
 * and its decimal string is the display value. The display name and description are localized
 * through PropUtil. The qualifier constructor delegates and then sets qualifiers.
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
public class LineWidthProperty extends Property {
	public static final String PROPID_LINEWIDTH = "LineWidth";
    public static final int PROPTYPE_LINEWIDTH = 7;

    public LineWidthProperty(Integer lineWidth, Locale loc, Map qualifiers) throws ResourceCollectionException {
        this(lineWidth, loc);
        setQualifiers(qualifiers);
    }

    public LineWidthProperty(Integer lineWidth, Locale loc) throws ResourceCollectionException {
        super(PROPID_LINEWIDTH, lineWidth, PROPTYPE_LINEWIDTH);
        setDisplayName(PropUtil.getString("Prop.LineWidth.DisplayName.Key", loc));
        // Requires a non-null lineWidth: toString is called without a check, so null throws
        // NullPointerException here, after super and setDisplayName have already run. For example,
        // 3 is displayed as "3".
        setDisplayValue(lineWidth.toString());
        setDescription(PropUtil.getString("Prop.LineWidth.Description.Key", loc));
        setReadOnly(1);
        setHidden(false);
    }
}
