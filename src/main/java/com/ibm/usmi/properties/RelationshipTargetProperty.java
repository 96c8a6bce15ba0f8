/*
 * Builds the visible "Target" property, which holds the target of a relationship as a Long. The
 * two-argument constructor gives Property the value and type code 8, sets the localized name and
 * description through PropUtil, and displays the number in decimal. The three-argument form
 * delegates to it and then sets qualifiers.
 */
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.Map;

/**
 * Represents the target resource of a relationship.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n"
		+ "(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with\n"
		+ "IBM Corp.\n\n\n")
public class RelationshipTargetProperty extends Property
{
    public static final String PROPID_TARGET = "Target";

    /**
     * Matches RelationshipSourceProperty's type code, since both carry a Long.
     */
    public static final int PROPTYPE_TARGET  = 8;

    @SuppressWarnings("unchecked")
	public RelationshipTargetProperty(Long relationshipTarget, Locale loc, Map qualifiers) throws ResourceCollectionException    
    {
        this(relationshipTarget, loc);
        setQualifiers(qualifiers);
    }

    public RelationshipTargetProperty(Long relationshipTarget, Locale loc) throws ResourceCollectionException
    {
        super(RelationshipTargetProperty.PROPID_TARGET, relationshipTarget,
                RelationshipTargetProperty.PROPTYPE_TARGET);

        setDisplayName(PropUtil.getString("Prop.RelationshipTarget.DisplayName.Key", loc));
        // A null target gives a null display value; 1001L, for example, is shown as "1001".
        if(relationshipTarget != null)
            setDisplayValue(relationshipTarget.toString());
        else 
        	setDisplayValue(null);
        setDescription(PropUtil.getString("Prop.RelationshipTarget.Description.Key", loc));
        setReadOnly(1);
        setHidden(false);

    }
}
