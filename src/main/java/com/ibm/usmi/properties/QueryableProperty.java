/*
 * Builds the hidden "IsQueryable" property from a Boolean flag. The two-argument constructor gives
 * Property the id, value and type code 15, then fills the display name and description from
 * localized PropUtil keys and shows the flag as a localized true or false label. The qualifier
 * constructor delegates to it and then calls setQualifiers. QueryableString is the static mapping
 * from the flag to that label, and other code can call it too.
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
public class QueryableProperty extends Property
{
    private static final long   serialVersionUID   = -7119380675234649640L;

    public static final String PROPID_IS_QUERYABLE = "IsQueryable";

    public static final int PROPTYPE_IS_QUERYABLE  = 15;

    public QueryableProperty(Boolean queryable, Locale loc,
            Map<String, String> qualifiers) throws ResourceCollectionException
    {
        this(queryable, loc);
        setQualifiers(qualifiers);
    }

    public QueryableProperty(Boolean queryable, Locale loc)
            throws ResourceCollectionException
    {
        super(QueryableProperty.PROPID_IS_QUERYABLE, queryable,
                QueryableProperty.PROPTYPE_IS_QUERYABLE);

        setDisplayName(PropUtil.getString("Prop.IsQueryable.DisplayName.Key", loc));
        // Only a non-null flag is sent to QueryableString; a null flag gives a null display value.
        if (queryable != null)
        	setDisplayValue(QueryableString(queryable, loc));
        else 
        	setDisplayValue(null);
        setDescription(PropUtil.getString("Prop.IsQueryable.Description.Key", loc));
        setReadOnly(1);
        setHidden(true);
    }

    /**
     * Needs a non-null argument, because unboxing null throws NullPointerException; TRUE maps to
     * the "Prop.true.Key" text and FALSE to the "Prop.false.Key" text.
     */
    public static String QueryableString(Boolean queryable, Locale loc)
    {
        if (queryable.booleanValue())
            return PropUtil.getString("Prop.true.Key", loc);
        else 
            return PropUtil.getString("Prop.false.Key", loc);
    }
}
