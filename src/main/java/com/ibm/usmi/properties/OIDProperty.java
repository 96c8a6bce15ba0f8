/*
 * Wraps a nullable Long id as a hidden OID property, displaying the id's decimal text under a
 * localized name and description. A null id is still stored as the value but yields a null display
 * value. The qualifier constructor delegates and then sets qualifiers.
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
public class OIDProperty extends Property{
    public static final String PROPID_OID = "OID";
    public static final int PROPTYPE_OID = 8;

    public OIDProperty(Long oid, Locale loc, Map qualifiers) throws ResourceCollectionException{
    	this(oid, loc);
    	setQualifiers(qualifiers);
    }

    public OIDProperty(Long oid, Locale loc) throws ResourceCollectionException{

        super(PROPID_OID, oid, PROPTYPE_OID);
        // The lookup keys are "Prop.ID...", not "Prop.OID...", so the localized label comes from
        // those entries.
        setDisplayName(PropUtil.getString("Prop.ID.DisplayName.Key", loc));
        // Needed because oid.toString() on null would throw NullPointerException; 42L is displayed
        // as "42".
        if(oid!=null)
        	setDisplayValue(oid.toString());
        else
        	setDisplayValue(null);
        setDescription(PropUtil.getString("Prop.ID.Description.Key", loc));
        setReadOnly(1);
        setHidden(true);
    }
}
