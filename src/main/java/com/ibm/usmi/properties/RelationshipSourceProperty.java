/*
 * Builds the visible "Source" property, which holds the source of a relationship as a Long. The
 * two-argument constructor passes the value and type code 8 to Property, sets the localized name
 * and description through PropUtil, and shows the number as its decimal text. The qualifier form
 * delegates to it and then sets qualifiers.
 */
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.Map;

/**
 * Represents the source resource of a relationship.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n"
		+ "(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with\n"
		+ "IBM Corp.\n\n\n")
public class RelationshipSourceProperty extends Property
{
    public static final String PROPID_SOURCE = "Source";

    /**
     * Same type code 8 as RelationshipTargetProperty, the other Long-valued property here.
     */
    public static final int PROPTYPE_SOURCE  = 8;

    @SuppressWarnings("unchecked")
	public RelationshipSourceProperty(Long relationshipSource, Locale loc, Map qualifiers) throws ResourceCollectionException    
    {
        this(relationshipSource, loc);
        setQualifiers(qualifiers);
    }

    public RelationshipSourceProperty(Long relationshipSource, Locale loc) throws ResourceCollectionException
    {
        super(RelationshipSourceProperty.PROPID_SOURCE, relationshipSource,
                RelationshipSourceProperty.PROPTYPE_SOURCE);

        setDisplayName(PropUtil.getString("Prop.RelationshipSource.DisplayName.Key", loc));
        // A null source leaves both the raw and the display value null; otherwise 42L is shown as
        // "42".
        if(relationshipSource != null)
            setDisplayValue(relationshipSource.toString());
        else 
        	setDisplayValue(null);
        setDescription(PropUtil.getString("Prop.RelationshipSource.Description.Key", loc));
        setReadOnly(1);
        setHidden(false);

    }
}
