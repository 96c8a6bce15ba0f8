/*
 * Builds the hidden "IsPingable" property, which carries a Boolean flag for a resource. The
 * two-argument constructor hands the id, raw value and type code to Property, then sets the
 * localized name and description through PropUtil and a true/false label as the display value. The
 * three-argument form runs it first and then adds qualifiers. The static PingableString helper
 * turns the flag into that localized label.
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
public class PingableProperty extends Property
{
    private static final long   serialVersionUID   = -5748878468676655893L;

    public static final String PROPID_IS_PINGABLE = "IsPingable";

    /**
     * Type code 15 is also used by the other Boolean-valued properties here, such as IsQueryable
     * and IsRenameable.
     */
    public static final int PROPTYPE_IS_PINGABLE  = 15;

    public PingableProperty(Boolean pingable, Locale loc,
            Map<String, String> qualifiers) throws ResourceCollectionException
    {
        this(pingable, loc);
        setQualifiers(qualifiers);
    }

    public PingableProperty(Boolean pingable, Locale loc)
            throws ResourceCollectionException
    {
        super(PingableProperty.PROPID_IS_PINGABLE, pingable,
                PingableProperty.PROPTYPE_IS_PINGABLE);

        setDisplayName(PropUtil.getString("Prop.IsPingable.DisplayName.Key", loc));
        // A null flag is still accepted: the raw value stays null and the display value is set to
        // null, because PingableString cannot take null.
        if (pingable != null)
        	setDisplayValue(PingableString(pingable, loc));
        else 
        	setDisplayValue(null);
        setDescription(PropUtil.getString("Prop.IsPingable.Description.Key", loc));
        setReadOnly(1);
        setHidden(true);
    }
    
    /**
     * The argument must not be null, since booleanValue on a null Boolean throws
     * NullPointerException.
     */
    public static String PingableString(Boolean pingable, Locale loc)
    {
        if (pingable.booleanValue())
            return PropUtil.getString("Prop.true.Key", loc);
        else 
            return PropUtil.getString("Prop.false.Key", loc);
    }
}
