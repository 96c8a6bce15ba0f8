/*
 * Holds an application-object state-change code from 0 to 2 as a read-only, hidden Property with
 * type code 7. The constructor checks the code against the public MIN and MAX bounds, stores the
 * locale, and sets localized texts through PropUtil. ApplicationObjectStateChangeString maps a
 * code to its text, and getEnumValues reuses that mapping with the stored locale to list the text
 * of every allowed code.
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

public class ApplicationObjectStateChangeProperty extends Property {

	/**
	 * a generated serial version UID for this class
	 */
	private static final long serialVersionUID = 3197616224411875649L;

	public static final int UNKNOWN = 0;

	public static final int OBJECT_CHANGE_MORPH_START = 1;

	public static final int OBJECT_CHANGE_MORPH_FINISH = 2;

	/**
	 * These bounds drive both the constructor's range check and the size and loop of
	 * getEnumValues. They are not final, so reassigning them changes both at once.
	 */
	public static int MIN_APPLICATIONOBJECT_STATE_CHANGE_VALUE = UNKNOWN;

	public static int MAX_APPLICATIONOBJECT_STATE_CHANGE_VALUE = OBJECT_CHANGE_MORPH_FINISH;

	public static final String PROPID_APPLICATIONOBJECT_STATE_CHANGE = "ApplicationObjectStateChange";

	public static final int PROPTYPE_APPLICATIONOBJECT_STATE_CHANGE = 7;

	/**
	 * The locale is kept because getEnumValues takes no locale argument but still has to produce
	 * localized strings.
	 */
	private Locale locale = null;

	/**
	 * Constructor
	 * 
	 * @param appObjStateChange
	 * @param loc
	 * @param qualifiers
	 * @throws ResourceCollectionException
	 */
	public ApplicationObjectStateChangeProperty(Integer appObjStateChange,
			Locale loc, Map<String, String> qualifiers)
			throws ResourceCollectionException {
		this(appObjStateChange, loc);
		setQualifiers(qualifiers);
	}

	/**
	 * Constructor
	 * 
	 * @param appObjStateChange
	 * @param loc
	 * @throws ResourceCollectionException
	 */
	public ApplicationObjectStateChangeProperty(Integer appObjStateChange,
			Locale loc) throws ResourceCollectionException {
		super(PROPID_APPLICATIONOBJECT_STATE_CHANGE, appObjStateChange,
				PROPTYPE_APPLICATIONOBJECT_STATE_CHANGE);

		// Null passes. Otherwise the code must lie within the bounds, so -1 and 3 both throw while
		// 0, 1 and 2 are accepted.
		if ((appObjStateChange != null)
				&& ((appObjStateChange.intValue() < MIN_APPLICATIONOBJECT_STATE_CHANGE_VALUE) 
				|| (appObjStateChange.intValue() > MAX_APPLICATIONOBJECT_STATE_CHANGE_VALUE))) {
			throw new ResourceCollectionException(
					"Invalid applicationobject state change value: "
							+ appObjStateChange);
		}

		locale = loc;

		setDisplayName((PropUtil.getString(
				"Prop.ApplicationObjectStateChange.DisplayName.Key", loc)));
		setDisplayValue(ApplicationObjectStateChangeString(
				appObjStateChange, loc));
		setDescription(PropUtil.getString(
				"Prop.ApplicationObjectStateChange.Description.Key", loc));
		setReadOnly(2);
		setHidden(true);
	}

	/**
	 * There is no case for UNKNOWN, so 0 falls to the default and gets the Unknown text, as does
	 * any out-of-range code passed in directly.
	 */
	public static String ApplicationObjectStateChangeString(
			Integer appObjStateChange, Locale loc) {
		String stateString = null;

		if (appObjStateChange == null)
			return PropUtil.getString("Prop.Null.Value.Key", loc);

		switch (appObjStateChange.intValue()) {
		case OBJECT_CHANGE_MORPH_START:
			stateString = PropUtil.getString(
					"Prop.ApplicationObjectStateChange.MorphStart.Key", loc);
			break;
		case OBJECT_CHANGE_MORPH_FINISH:
			stateString = PropUtil.getString(
					"Prop.ApplicationObjectStateChange.MorphFinish.Key", loc);
			break;
		default:
			stateString = PropUtil.getString(
					"Prop.ApplicationObjectStateChange.Unknown.Key", loc);
			break;
		}
		return stateString;
	}

	@Override
	public String[] getEnumValues() {
		// The array is sized MAX + 1 and indexed by the code itself, which requires MIN to be at
		// least 0. With the current bounds it holds three entries: index 0 Unknown, 1 morph start,
		// 2 morph finish.
		String[] s = new String[MAX_APPLICATIONOBJECT_STATE_CHANGE_VALUE + 1];
		for (int i = MIN_APPLICATIONOBJECT_STATE_CHANGE_VALUE; i <= MAX_APPLICATIONOBJECT_STATE_CHANGE_VALUE; i++)
			s[i] = ApplicationObjectStateChangeString(i, locale);

		return s;
	}

}
