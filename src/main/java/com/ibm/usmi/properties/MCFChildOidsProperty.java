/*
 * Carries an array of child ids as a hidden ChildOIDS property. It sets only the raw long[] value,
 * setReadOnly(1) and hidden. No display name, description or display value is assigned. The
 * qualifier constructor delegates to the two-argument one and then sets qualifiers.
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
public class MCFChildOidsProperty extends Property{

	/**
     * Serial version UID
     */
	private static final long serialVersionUID = -2675901944865866509L;
	public static final String PROPID_CHILD_OIDS = "ChildOIDS";
	public static final int PROPTYPE_CHILD_OIDS = 22;
		
	public MCFChildOidsProperty(long[] childOIDs, Locale locale, Map<String,String> qualifiers)
			throws ResourceCollectionException {
		this(childOIDs, locale);
		setQualifiers(qualifiers);
	}

	public MCFChildOidsProperty(long[] childOIDs, Locale locale)
			throws ResourceCollectionException {
		// The array is passed to super exactly as received; no localized text is produced for it,
		// which is why the locale parameter goes unused.
		super(PROPID_CHILD_OIDS, childOIDs, PROPTYPE_CHILD_OIDS);
		setReadOnly(1);
        setHidden(true);
	}

}
