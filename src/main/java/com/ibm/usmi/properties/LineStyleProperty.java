/*
 * Wraps a line style string as a visible LineStyle property. The string is stored and displayed
 * unchanged, with localized display name and description. Qualifiers, when given, are set by the
 * three-argument constructor after the two-argument constructor has populated everything else.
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
public class LineStyleProperty extends Property {
	public static final String PROPID_LINESTYLE = "LineStyle";
    public static final int PROPTYPE_LINESTYLE = 1;

    public LineStyleProperty(String lineStyle, Locale loc, Map qualifiers) throws ResourceCollectionException {
        this(lineStyle, loc);
        setQualifiers(qualifiers);
    }

    public LineStyleProperty(String lineStyle, Locale loc) throws ResourceCollectionException {
        super(PROPID_LINESTYLE, lineStyle, PROPTYPE_LINESTYLE);
        setDisplayName(PropUtil.getString("Prop.LineStyle.DisplayName.Key", loc));
        // Whatever style text the caller passes appears verbatim as the display value; only the
        // labels are looked up per locale.
        setDisplayValue(lineStyle);
        setDescription(PropUtil.getString("Prop.LineStyle.Description.Key", loc));
        setReadOnly(1);
        setHidden(false);
    }
}
