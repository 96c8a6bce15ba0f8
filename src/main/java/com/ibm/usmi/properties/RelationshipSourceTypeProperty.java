/*
 * Builds the visible "SourceType" property, a String naming a relationship's source resource type.
 * The value is shown exactly as given, with no lookup or translation. Only the display name and
 * description come from PropUtil for the locale. The three-argument constructor runs the
 * two-argument one and then applies qualifiers.
 */
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.Map;

/**
 * Represents the source resource type for a relationship.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n"
		+ "(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with\n"
		+ "IBM Corp.\n\n\n")
public class RelationshipSourceTypeProperty extends Property
{
    public static final String PROPID_SOURCE_TYPE = "SourceType";

    /**
     * Type code 1 is shared with the other String-valued properties here, TargetType and
     * RelationshipType.
     */
    public static final int PROPTYPE_SOURCE_TYPE  = 1;

    @SuppressWarnings("unchecked")
	public RelationshipSourceTypeProperty(String resourceType, Locale loc, Map qualifiers) throws ResourceCollectionException    
    {
        this(resourceType, loc);
        setQualifiers(qualifiers);
    }

    public RelationshipSourceTypeProperty(String resourceType, Locale loc) throws ResourceCollectionException
    {
        super(RelationshipSourceTypeProperty.PROPID_SOURCE_TYPE, resourceType,
                RelationshipSourceTypeProperty.PROPTYPE_SOURCE_TYPE);

        setDisplayName(PropUtil.getString("Prop.SourceType.DisplayName.Key", loc));
        // The string, null included, becomes the display value unchanged.
        setDisplayValue(resourceType);
        setDescription(PropUtil.getString("Prop.SourceType.Description.Key", loc));
        setReadOnly(1);
        setHidden(false);

    }
}
