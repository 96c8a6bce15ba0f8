/*
 * Wraps a GUID string as a hidden Guid property, using the raw string as its display value and
 * PropUtil-localized text for the display name and description. The qualifier constructor
 * delegates to the two-argument constructor and applies qualifiers last, after every other setter
 * has run.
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
public class GUIDProperty extends Property {

    public static final String PROPID_GUID = "Guid";
    public static final int PROPTYPE_GUID = 1;

    public GUIDProperty(String guid, Locale loc, Map qualifiers) throws ResourceCollectionException{
    	this(guid, loc);
    	setQualifiers(qualifiers);
    }

    public GUIDProperty(String guid, Locale loc) throws ResourceCollectionException{

        super(PROPID_GUID, guid, PROPTYPE_GUID);
        setDisplayName(PropUtil.getString("Prop.GUID.DisplayName.Key", loc));
        // The GUID text is displayed unchanged; only the labels around it depend on the locale.
        setDisplayValue(guid);
        setDescription(PropUtil.getString("Prop.GUID.Description.Key", loc));
        setReadOnly(1);
        setHidden(true);
    }
}
