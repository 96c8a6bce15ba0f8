/*
 * Carries a single parent id as a hidden ParentOID property. It sets only the Long value,
 * setReadOnly(1) and hidden, with no display name, description or display value. A qualifier map,
 * when supplied, is attached after the two-argument constructor finishes.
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
public class MCFParentOidProperty extends Property{

	private static final long serialVersionUID = 1812512829921463548L;
	public static final String PROPID_PARENT_OID = "ParentOID";
	public static final int PROPTYPE_PARENT_OID = 8;
		
	public MCFParentOidProperty(Long parentOID, Locale locale, Map<String,String> qualifiers)
			throws ResourceCollectionException {
		this(parentOID, locale);
		setQualifiers(qualifiers);
	}

	public MCFParentOidProperty(Long parentOID, Locale locale)
			throws ResourceCollectionException {
		// The locale is never read; only the raw parentOID, which may be null, reaches the base
		// Property.
		super(PROPID_PARENT_OID, parentOID, PROPTYPE_PARENT_OID);
		setReadOnly(1);
        setHidden(true);
	}

}
