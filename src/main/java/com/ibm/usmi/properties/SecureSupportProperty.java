package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.Map;

/**
 * Represents whether or not a resource has the appropriate security attributes
 * to be secure support enabled. 
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n"
        + "(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with\n"
        + "IBM Corp.\n\n\n")
public class SecureSupportProperty extends Property
{
	private static final long serialVersionUID = -9209243862566770189L;


	/** The name of this Property. */
    public static final String PROPID_SECURE_SUPPORT = "SecureSupport";

    public static final int PROPTYPE_SECURE_SUPPORT  = 15;

    /**
     * Constructs a SecureSupportProperty with the specified parameters.
     * 
     * @param secureSupport isEnabled or not
     * @param loc The locale for this Property.
     * @param qualifiers The qualifiers to associate with this Property.
     */
    public SecureSupportProperty(Boolean secureSupport, Locale loc,
            Map<String, String> qualifiers) throws ResourceCollectionException
    {
        // Qualifiers are applied after the base property and display text are built.
        this(secureSupport, loc);
        setQualifiers(qualifiers);
    }

    /**
     * Constructs a SecureSupportProperty with the specified parameters.
     * 
     * @param secureSupport isEnabled or not
     * @param loc The locale for this Property.
     */
    public SecureSupportProperty(Boolean secureSupport, Locale loc)
            throws ResourceCollectionException
    {
        // Type code 15 is the same Boolean type code used by the other flag properties.
        super(SecureSupportProperty.PROPID_SECURE_SUPPORT, secureSupport,
        		SecureSupportProperty.PROPTYPE_SECURE_SUPPORT);

        setDisplayName(PropUtil.getString("Prop.SecureSupport.DisplayName.Key", loc));
        // A null state gives a null display value; the helper must not be called with null because
        // it unboxes its argument.
        if (secureSupport != null)
        	setDisplayValue(SecureSupportString(secureSupport, loc));
        else 
        	setDisplayValue(null);
        setDescription(PropUtil.getString("Prop.SecureSupport.Description.Key", loc));
        setReadOnly(1);
        // The property is hidden, as all the Boolean flag properties in this package are.
        setHidden(true);
    }


    /**
     * Returns a user friendly display string for the specified Secure Supported state.
     * 
     * @param secureSupport the secure support state.
     * @param loc The locale to use for text translation.
     * @return the string of the secure support state, translated according to the given locale.
     */
    public static String SecureSupportString(Boolean secureSupport, Locale loc)
    {
        // The argument must not be null, or this throws NullPointerException; true and false map
        // to the shared Prop.true.Key and Prop.false.Key texts.
        if (secureSupport.booleanValue())
            return PropUtil.getString("Prop.true.Key", loc);
        else 
            return PropUtil.getString("Prop.false.Key", loc);
    }
}
