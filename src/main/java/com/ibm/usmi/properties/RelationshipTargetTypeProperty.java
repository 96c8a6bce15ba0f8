/*
 * Builds the visible "TargetType" property, a String naming a relationship's target resource type.
 * The display value is the string itself, not translated; the name and description are localized
 * through PropUtil. The qualifier constructor delegates to the two-argument one and then sets
 * qualifiers.
 */
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.Map;

/**
 * Represents the target resource type for a relationship.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n"
		+ "(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with\n"
		+ "IBM Corp.\n\n\n")
public class RelationshipTargetTypeProperty extends Property
{
    public static final String PROPID_TARGET_TYPE = "TargetType";

    /**
     * Type code 1 matches the other String-valued properties here, such as SourceType.
     */
    public static final int PROPTYPE_TARGET_TYPE  = 1;

    @SuppressWarnings("unchecked")
	public RelationshipTargetTypeProperty(String resourceType, Locale loc, Map qualifiers) throws ResourceCollectionException    
    {
        this(resourceType, loc);
        setQualifiers(qualifiers);
    }

    public RelationshipTargetTypeProperty(String resourceType, Locale loc) throws ResourceCollectionException
    {
        super(RelationshipTargetTypeProperty.PROPID_TARGET_TYPE, resourceType,
                RelationshipTargetTypeProperty.PROPTYPE_TARGET_TYPE);

        setDisplayName(PropUtil.getString("Prop.TargetType.DisplayName.Key", loc));
        // No null check is needed: a null type simply becomes a null display value.
        setDisplayValue(resourceType);
        setDescription(PropUtil.getString("Prop.TargetType.Description.Key", loc));
        setReadOnly(1);
        setHidden(false);

    }
}
