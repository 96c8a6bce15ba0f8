/*
 * Wraps a nullable Boolean displayable flag as a read-only, hidden Property with type code 15. The
 * name and description come from localized PropUtil keys. A non-null flag is shown through
 * DisplayableString as localized true or false text, and a null flag leaves the display value
 * null. The three-argument constructor adds caller qualifiers after the value has been set up.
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

public class DisplayableProperty extends Property {

    public static final String PROPID_IS_DISPLAYABLE = "isDisplayable";

    public static final int PROPTYPE_IS_DISPLAYABLE = 15;

    /**
     * Constructor
     * 
     * @param displayable
     * @param loc
     * @param qualifiers
     * @throws ResourceCollectionException
     */
    public DisplayableProperty(Boolean displayable, Locale loc, Map qualifiers)
            throws ResourceCollectionException {
        // Delegating first means the value, texts and flags are all set before the caller's
        // qualifiers are applied on top of them.
        this(displayable, loc);
        setQualifiers(qualifiers);
    }

    public DisplayableProperty(Boolean displayable, Locale loc)
            throws ResourceCollectionException {
        super(PROPID_IS_DISPLAYABLE, displayable, PROPTYPE_IS_DISPLAYABLE);

        setDisplayName((PropUtil.getString("Prop.Displayable.DisplayName.Key",
                loc)));

        // The null check comes first because DisplayableString unboxes its Boolean; true maps to
        // the Prop.true text and false to the Prop.false text.
        if (displayable != null)
            setDisplayValue(DisplayableString(displayable, loc));
        else
            setDisplayValue(null);

        setDescription(PropUtil.getString("Prop.Displayable.Description.Key",
                loc));
        setReadOnly(1);
        setHidden(true);
    }

    /**
     * DisplayableString turns the value true or false to its localized display
     * value.
     * 
     * @param displayable
     * @param loc
     * @return
     */
    public static String DisplayableString(Boolean displayable, Locale loc) {
        // Callers outside the constructor must pass a non-null flag, since the conditional unboxes
        // it before choosing which localized key to read.
        return (displayable) ? PropUtil.getString("Prop.true.Key", loc) : PropUtil.getString(
                "Prop.false.Key", loc);
    }

}
