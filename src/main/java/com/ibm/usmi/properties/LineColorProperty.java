/*
 * Wraps a line colour string as a visible LineColor property. The same string serves as value and
 * display value, and the name and description come from PropUtil for the locale. The qualifier
 * constructor runs the two-argument constructor and then sets qualifiers.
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
public class LineColorProperty extends Property {

    public static final String PROPID_LINECOLOR = "LineColor";
    public static final int PROPTYPE_LINECOLOR = 1;

    public LineColorProperty(String lineColor, Locale loc, Map qualifiers) throws ResourceCollectionException {
        this(lineColor, loc);
        setQualifiers(qualifiers);
    }

    public LineColorProperty(String lineColor, Locale loc) throws ResourceCollectionException {
        super(PROPID_LINECOLOR, lineColor, PROPTYPE_LINECOLOR);
        setDisplayName(PropUtil.getString("Prop.LineColor.DisplayName.Key", loc));
        // The colour string is displayed as given, with no parsing or localisation, so any format
        // the caller uses appears unchanged.
        setDisplayValue(lineColor);
        setDescription(PropUtil.getString("Prop.LineColor.Description.Key", loc));
        setReadOnly(1);
        setHidden(false);
    }
}
