/*
 * Wraps an access-type code in a resource-collection Property with a fixed id and type code 7, and
 * marks it read-only and hidden. The two-argument constructor checks the code and then fills in
 * the localized name, description and display value through PropUtil resource keys. The static
 * AccessSupportedString turns a code into its localized text, and the three-argument constructor
 * adds qualifiers on top. A null code is accepted and shown with the shared null-value text.
 */
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.Map;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n"
		+ "(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with\n"
		+ "IBM Corp.\n\n\n")

public class AccessSupportedProperty extends Property {

	/**
	 * a generated serial version UID for this class
	 */
	private static final long serialVersionUID = 7300201769806850407L;

	public static final int ACCESS_TYPE_NONE = 0;

	public static final int ACCESS_TYPE_SIMPLE = 1;

	public static final int ACCESS_TYPE_COMPLEX = 2;

	/**
	 * The combined value is 4, not 3, so the allowed codes are not a contiguous range; they have
	 * to be checked one by one rather than against bounds.
	 */
	public static final int ACCESS_TYPE_SIMPLE_COMPLEX = 4;

	public static final String PROPID_IS_ACCESS_SUPPORTED = "IsAccessSuppoorted";

	public static final int PROPTYPE_IS_ACCESS_SUPPORTED = 7;

	/**
	 * Constructor
	 * 
	 * @param accessSupported
	 *            access type available values are:
	 *            AccessSupportedProperty.ACCESS_TYPE_NONE
	 *            AccessSupportedProperty. ACCESS_TYPE_SIMPLE
	 *            AccessSupportedProperty. ACCESS_TYPE_COMPLEX
	 *            AccessSupportedProperty. ACCESS_TYPE_SIMPLE_COMPLEX
	 * @param loc
	 * @param qualifiers
	 * @throws ResourceCollectionException
	 */
	public AccessSupportedProperty(Integer accessSupported, Locale loc,
			Map<String, String> qualifiers) throws ResourceCollectionException {
		// The qualifiers are applied only after the delegated constructor has validated the value,
		// so an invalid code throws before any qualifier is set.
		this(accessSupported, loc);
		setQualifiers(qualifiers);
	}

	/**
	 * Constructor
	 * 
	 * @param accessSupported
	 *            access type available values are:
	 *            AccessSupportedProperty.ACCESS_TYPE_NONE
	 *            AccessSupportedProperty. ACCESS_TYPE_SIMPLE
	 *            AccessSupportedProperty. ACCESS_TYPE_COMPLEX
	 *            AccessSupportedProperty. ACCESS_TYPE_SIMPLE_COMPLEX
	 * @param loc
	 * @throws ResourceCollectionException
	 */
	public AccessSupportedProperty(Integer accessSupported, Locale loc)
			throws ResourceCollectionException {
		// The base constructor receives the value before it is validated, because super must come
		// first; an invalid value still throws, so no instance escapes.
		super(PROPID_IS_ACCESS_SUPPORTED, accessSupported,
				PROPTYPE_IS_ACCESS_SUPPORTED);

		// A null value skips the check. A value of 3 differs from all four codes, so it fails
		// every inequality and throws, and so does any negative value.
		if ((accessSupported != null)
				&& ((accessSupported.intValue() != ACCESS_TYPE_NONE
						&& accessSupported.intValue() != ACCESS_TYPE_SIMPLE
						&& accessSupported.intValue() != ACCESS_TYPE_COMPLEX && accessSupported
						.intValue() != ACCESS_TYPE_SIMPLE_COMPLEX))) {
			throw new ResourceCollectionException(
					"Invalid Access Supported value: " + accessSupported);
		}

		setDisplayName(PropUtil.getString("Prop.IsAccessSupported.DisplayName.Key",
				loc));
		// The display value comes from the same static mapping that callers can use directly, so
		// the constructor and outside code show identical text.
		setDisplayValue(AccessSupportedString(accessSupported, loc));
		setDescription(PropUtil.getString("Prop.IsAccessSupported.Description.Key",
				loc));
		setReadOnly(1);
		setHidden(true);
	}

	/**
	 * AccessSupportedString turns the access type value into its localized
	 * display value.
	 * 
	 * @param accessSupported
	 * @param loc
	 * @return
	 */
	public static String AccessSupportedString(Integer accessSupported,
			Locale loc) {
		// This null is returned only when the code matches no case; the constructor never lets
		// such a code through, but a direct call with, for example, 3 returns null.
		String accessString = null;

		if (accessSupported == null)
			return PropUtil.getString("Prop.Null.Value.Key", loc);

		switch (accessSupported.intValue()) {
		case ACCESS_TYPE_NONE:
			accessString = PropUtil.getString("Prop.IsAccessSupported.None.Key",
					loc);
			break;
		case ACCESS_TYPE_SIMPLE:
			accessString = PropUtil.getString(
					"Prop.IsAccessSupported.Simple.Key", loc);
			break;
		case ACCESS_TYPE_COMPLEX:
			accessString = PropUtil.getString(
					"Prop.IsAccessSupported.Complex.Key", loc);
			break;
		case ACCESS_TYPE_SIMPLE_COMPLEX:
			accessString = PropUtil.getString(
					"Prop.IsAccessSupported.SimpleComplex.Key", loc);
			break;
		}
		return accessString;
	}
}
