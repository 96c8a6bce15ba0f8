/*
 * Builds the visible "RelationshipType" property, whose display value is a translation of the type
 * string when one exists. The constructor forms the key "Prop.RelationshipType.<type>.Key", looks
 * it up through PropUtil in the given locale, and falls back to the raw type when the lookup gives
 * back the key itself. The name and description are localized the same way, and the qualifier
 * constructor delegates here before setting qualifiers.
 */
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.Map;

/**
 * Represents the type of a relationship.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n"
		+ "(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with\n"
		+ "IBM Corp.\n\n\n")
public class RelationshipTypeProperty extends Property
{
    public static final String PROPID_RELATIONSHIP_TYPE = "RelationshipType";

    public static final int PROPTYPE_RELATIONSHIP_TYPE  = 1;

    @SuppressWarnings("unchecked")
	public RelationshipTypeProperty(String relationshipType, Locale loc, Map qualifiers) throws ResourceCollectionException    
    {
        this(relationshipType, loc);
        setQualifiers(qualifiers);
    }

    public RelationshipTypeProperty(String relationshipType, Locale loc) throws ResourceCollectionException
    {
        super(RelationshipTypeProperty.PROPID_RELATIONSHIP_TYPE, relationshipType,
                RelationshipTypeProperty.PROPTYPE_RELATIONSHIP_TYPE);

        setDisplayName(PropUtil.getString("Prop.RelationshipType.DisplayName.Key", loc));
        // Java string concatenation turns a null type into the text "null", so the key itself is
        // never null.
        String relTypeKey = "Prop.RelationshipType." + relationshipType + ".Key";
        // This builds the same text as relTypeKey, and the two must stay identical for the
        // fallback test below to work.
        String localizedRelType = PropUtil.getString("Prop.RelationshipType." + relationshipType
                + ".Key", loc);
        // No translation found: the lookup returned the key itself, so show the raw type
        if (localizedRelType.trim().equalsIgnoreCase(relTypeKey)) 
        {
            // For example, a type "hosts" with no entry: the lookup returns
            // "Prop.RelationshipType.hosts.Key", which matches relTypeKey after trimming and
            // ignoring case, so "hosts" is shown.
            setDisplayValue(relationshipType);
        } else 
        {
            // Only the display value is translated; the raw value given to Property is still the
            // original type string.
            setDisplayValue(localizedRelType);
        }
        setDescription(PropUtil.getString("Prop.RelationshipType.Description.Key", loc));
        setReadOnly(1);
        setHidden(false);

    }
}
