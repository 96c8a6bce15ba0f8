/*
 * Builds the visible "Membership" property, whose raw value is an array of long member ids and
 * whose display value is those ids joined by ", ". The two-argument constructor passes the array
 * and type code 22 to Property, looks up the localized name and description through PropUtil and
 * formats the display text. The three-argument constructor runs it first and then sets qualifiers.
 */
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.Map;

/**
 * Represents the resource membership of a relationship.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n"
		+ "(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with\n"
		+ "IBM Corp.\n\n\n")
public class RelationshipMembershipProperty extends Property
{
    public static final String PROPID_MEMBERSHIP = "Membership";

    public static final int PROPTYPE_MEMBERSHIP  = 22;

    /**
     * The qualifier map is a raw Map, so the unchecked warning from passing it on to setQualifiers
     * is suppressed.
     */
    @SuppressWarnings("unchecked")
	public RelationshipMembershipProperty(long[] membership, Locale loc, Map qualifiers) throws ResourceCollectionException    
    {
        this(membership, loc);
        setQualifiers(qualifiers);
    }

    public RelationshipMembershipProperty(long[] membership, Locale loc) throws ResourceCollectionException
    {
        super(RelationshipMembershipProperty.PROPID_MEMBERSHIP, membership,
                RelationshipMembershipProperty.PROPTYPE_MEMBERSHIP);

        setDisplayName(PropUtil.getString("Prop.RelationshipMembership.DisplayName.Key", loc));
        if(membership != null)
        {
            // Display value is the comma separated list of members
            StringBuffer membershipListString = new StringBuffer();
            // The first id is written without a separator and each later id gets ", " in front, so
            // {3, 7, 12} becomes "3, 7, 12" with no trailing comma. An empty array skips both
            // steps and gives the empty string, not null.
            if(membership.length > 0) {
                membershipListString.append(membership[0]);
                for( int i = 1; i < membership.length; i++) {
                    membershipListString.append(", ");
                    membershipListString.append(membership[i]);
                }
                
            }
            setDisplayValue(membershipListString.toString());
        }
        else {
            // Only a null array leads to a null display value.
            setDisplayValue(null);
        }
        setDescription(PropUtil.getString("Prop.RelationshipMembership.Description.Key", loc));
        setReadOnly(1);
        // Unlike the Boolean flag properties, this one is not hidden.
        setHidden(false);

    }
}
