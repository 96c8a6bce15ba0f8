package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.Map;

/**
 * Represents whether or not a resource is a secured client.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n"
        + "(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with\n"
        + "IBM Corp.\n\n\n")
public class SecuredClientProperty extends Property
{
	private static final long	 serialVersionUID	 = 2062970073844544947L;


	/** The name of this Property. */
    public static final String PROPID_IS_SEC = "SecuredClient";

    public static final int PROPTYPE_IS_SEC  = 15;

    /**
     * Constructs a SecuredClientProperty with the specified parameters.
     * 
     * @param securedClient isEnabled or not
     * @param loc The locale for this Property.
     * @param qualifiers The qualifiers to associate with this Property.
     */
    public SecuredClientProperty(Boolean securedClient, Locale loc,
            Map<String, String> qualifiers) throws ResourceCollectionException
    {
        // Qualifiers are applied after the base property and display text are built.
        this(securedClient, loc);
        setQualifiers(qualifiers);
    }

    /**
     * Constructs a SecuredClientProperty with the specified parameters.
     * 
     * @param securedClient isEnabled or not
     * @param loc The locale for this Property.
     */
    public SecuredClientProperty(Boolean securedClient, Locale loc)
            throws ResourceCollectionException
    {
        // Type code 15 is the same Boolean type code used by the other flag properties.
        super(SecuredClientProperty.PROPID_IS_SEC, securedClient,
                SecuredClientProperty.PROPTYPE_IS_SEC);

        setDisplayName(PropUtil.getString("Prop.SecuredClient.DisplayName.Key", loc));
        // A null state gives a null display value; the helper must not be called with null because
        // it unboxes its argument.
        if (securedClient != null)
        	setDisplayValue(SecuredClientString(securedClient, loc));
        else 
        	setDisplayValue(null);
        setDescription(PropUtil.getString("Prop.SecuredClient.Description.Key", loc));
        setReadOnly(1);
        // The property is hidden, as all the Boolean flag properties in this package are.
        setHidden(true);
    }


    /**
     * Returns a user friendly display string for the specified Secure Client state.
     * 
     * @param secured the secured client state.
     * @param loc The locale to use for text translation.
     * @return the string of the secured client state, translated according to the given locale.
     */
    public static String SecuredClientString(Boolean secured, Locale loc)
    {
        // The argument must not be null, or this throws NullPointerException; the same shared true
        // and false keys are used.
        if (secured.booleanValue())
            return PropUtil.getString("Prop.true.Key", loc);
        else 
            return PropUtil.getString("Prop.false.Key", loc);
    }
}
