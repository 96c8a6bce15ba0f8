package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.Map;

/**
 * Represents which kind of revoke access, if any, a resource supports.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n"
        + "(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with\n"
        + "IBM Corp.\n\n\n")
public class RevokeAccessSupportedProperty extends Property
{
	private static final long serialVersionUID = -8336117735153354007L;

	/** No Access Property*/
    public static final int ACCESS_TYPE_NONE = 0;
    
    
	/** Interactive Access Property*/
    public static final int ACCESS_TYPE_INTERACTIVE = 1;
    
    
	/** Non Interactive Access Property*/
    public static final int ACCESS_TYPE_NONINTERACTIVE = 2;
    
    
	/** The name of this Property. */
    public static final String PROPID_IS_REVOKEACCESS_SUPPORTED = "IsRevokeAccessSupported";

    /**
     * Type code 7 is used for this Integer-valued property.
     */
    public static final int PROPTYPE_IS_REVOKEACCESS_SUPPORTED  = 7;

    /**
     * Constructs a RevokeAccessSupportedProperty with the specified parameters.
     * 
     * @param revokeAccessSupported one of the ACCESS_TYPE values, or null
     * @param loc The locale for this Property.
     * @param qualifiers The qualifiers to associate with this Property.
     */
    public RevokeAccessSupportedProperty(Integer revokeAccessSupported, Locale loc,
            Map<String, String> qualifiers) throws ResourceCollectionException
    {
        // Qualifiers are applied only after validation passes, so an invalid value throws before
        // any qualifiers are set.
        this(revokeAccessSupported, loc);
        setQualifiers(qualifiers);
    }

    /**
     * Constructs a RevokeAccessSupportedProperty with the specified parameters.
     * 
     * @param revokeAccessSupported one of the ACCESS_TYPE values, or null
     * @param loc The locale for this Property.
     */
    public RevokeAccessSupportedProperty(Integer revokeAccessSupported, Locale loc)
            throws ResourceCollectionException
    {
        super(RevokeAccessSupportedProperty.PROPID_IS_REVOKEACCESS_SUPPORTED, 
        		revokeAccessSupported, RevokeAccessSupportedProperty.PROPTYPE_IS_REVOKEACCESS_SUPPORTED);

        // Validation runs after super() because Java requires super() first, but before any
        // display text is set; null is accepted and 0, 1 and 2 are the only valid ints.
        if (revokeAccessSupported != null && 
        		revokeAccessSupported.intValue() != RevokeAccessSupportedProperty.ACCESS_TYPE_NONE &&
        				revokeAccessSupported.intValue() != RevokeAccessSupportedProperty.ACCESS_TYPE_INTERACTIVE && 
        				revokeAccessSupported.intValue() != RevokeAccessSupportedProperty.ACCESS_TYPE_NONINTERACTIVE)
        {
            throw new ResourceCollectionException("Invalid Revoke Access Supported value: " +
            		revokeAccessSupported);
        }
        setDisplayName(PropUtil.getString("Prop.IsRevokeAccessSupported.DisplayName.Key", loc));
        // Unlike the Boolean properties, null is not special-cased here, because the helper maps
        // null to its own localized text.
        setDisplayValue(getRevokeAccessSupportedString(revokeAccessSupported, loc));
        setDescription(PropUtil.getString("Prop.IsRevokeAccessSupported.Description.Key", loc));
        setReadOnly(1);
        setHidden(true);
    }


    /**
     * Returns a user friendly display string for the specified Revoke Access Supported value.
     * 
     * @param accessSupported one of the ACCESS_TYPE values, or null.
     * @param loc The locale to use for text translation.
     * @return the string of the revoke Access Supported, translated according to the given locale.
     */
    public static String getRevokeAccessSupportedString(Integer accessSupported, Locale loc)
    {
        String accessString = null;
        // A null value returns the Prop.Null.Value.Key text instead of the null that the Boolean
        // properties use.
        if (accessSupported == null)
        	return  PropUtil.getString("Prop.Null.Value.Key", loc);
        // Values outside 0 to 2 match no case and return null; the constructor rejects them before
        // this point.
        switch (accessSupported.intValue())
        {
        	case RevokeAccessSupportedProperty.ACCESS_TYPE_NONE:
        		accessString = PropUtil.getString("Prop.IsRevokeAccessSupported.None.Key", loc);
        	break;
        	case RevokeAccessSupportedProperty.ACCESS_TYPE_INTERACTIVE:
        		accessString = PropUtil.getString("Prop.IsRevokeAccessSupported.Interactive.Key", loc);
        	break;
        	case RevokeAccessSupportedProperty.ACCESS_TYPE_NONINTERACTIVE:
        		// This is the last case, so the missing break causes no fall-through.
        		accessString = PropUtil.getString("Prop.IsRevokeAccessSupported.Noninteractive.Key", loc);
        }
        return accessString;
    }
}
