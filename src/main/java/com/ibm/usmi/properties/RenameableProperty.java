/*
 * Builds the hidden "IsRenameable" property from a Boolean flag. The two-argument constructor
 * passes the id, flag and type code 15 to Property, then sets the localized name and description
 * through PropUtil and shows the flag as a localized true or false label. The three-argument form
 * delegates to it and then adds qualifiers. The static RenameableString helper produces that
 * label.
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
public class RenameableProperty extends Property
{
	public static final long	serialVersionUID		= 1L;

    public static final String PROPID_IS_RENAMEABLE = "IsRenameable";

    public static final int PROPTYPE_IS_RENAMEABLE  = 15;

    /**
     * The qualifiers come in as a raw Map and are passed to setQualifiers only after every display
     * field is set.
     */
    public RenameableProperty(Boolean renameable, Locale loc,
            Map qualifiers) throws ResourceCollectionException
    {
        this(renameable, loc);
        setQualifiers(qualifiers);
    }

    public RenameableProperty(Boolean renameable, Locale loc)
            throws ResourceCollectionException
    {
        super(RenameableProperty.PROPID_IS_RENAMEABLE, renameable,
                RenameableProperty.PROPTYPE_IS_RENAMEABLE);

        setDisplayName(PropUtil.getString("Prop.IsRenameable.DisplayName.Key", loc));
        // A null flag skips RenameableString, which would fail on it, and leaves the display value
        // null.
        if (renameable != null)
        	setDisplayValue(RenameableString(renameable, loc));
        else 
        	setDisplayValue(null);
        setDescription(PropUtil.getString("Prop.IsRenameable.Description.Key", loc));
        setReadOnly(1);
        setHidden(true);
    }

    /**
     * A null argument throws NullPointerException when it is unboxed; the constructor only calls
     * this after its null check.
     */
    public static String RenameableString(Boolean renameable, Locale loc)
    {
        if (renameable.booleanValue())
            return PropUtil.getString("Prop.true.Key", loc);
        else 
            return PropUtil.getString("Prop.false.Key", loc);
    }
}
