package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.Map;

/**
 * The owning node  is the name of the domain server, 
 * which owns this physical resource.
 *
 * Type: String
 * Read Only: yes
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2008, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class OwningNodeProperty
    extends Property
{
    /**
     * The id is OwningDomainServer rather than the class name. Consumers look the property up by
     * this string.
     */
    public static final String PROPID_OWNINGNODE = "OwningDomainServer";
    public static final int PROPTYPE_OWNINGNODE = 1;

    
    /**
     * Constructor for Owning Node Property.
     * @param owningNode Name of the domain server that is managing this resource.
     * @param loc Locale for user
     * @param qualifiers Attribute qualifiers for this property.
     * @throws ResourceCollectionException
     */
    public OwningNodeProperty(final String owningNode, final Locale loc, final Map qualifiers)
    throws ResourceCollectionException
    {
        // Base setup runs first. The caller's qualifiers are applied afterwards.
        this(owningNode, loc);
        
        // Set qualifiers
        setQualifiers(qualifiers);
    }

    /**
     * Constructor for Owning Node Property.
     * @param owningNode Name of the domain server that is managing this resource.
     * @param loc Locale for user
     * @throws ResourceCollectionException
     */
    public OwningNodeProperty(final String owningNode, final Locale loc)
                   throws ResourceCollectionException
    {
        // owningNode is not checked. Null or empty values become both the stored value and the
        // display value.
        super(PROPID_OWNINGNODE, owningNode, PROPTYPE_OWNINGNODE);
        
        setDisplayName(PropUtil.getString("Prop.OwningNode.DisplayName.Key", loc));
        setDisplayValue( owningNode);
        setDescription( PropUtil.getString("Prop.OwningNode.Description.Key", loc));

        setReadOnly(1);
        setHidden(false);
    }
}
