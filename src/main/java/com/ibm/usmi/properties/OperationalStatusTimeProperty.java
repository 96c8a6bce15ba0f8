package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.Map;

/**
 * The length of time (in milliseconds) between operational status checks.
 *
 * Read only: yes
 * Display: no
 * Modifiers:
 *     Default value = 900000
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2008, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class OperationalStatusTimeProperty
    extends Property
{
    private static final long serialVersionUID = -569865552300577268L;

    public static final String PROPID_OPSTATUS_TIME = "OperationalStatusTime";
    public static final int PROPTYPE_OPSTATUS_TIME = 8;
    /**
     * 900000 ms is 15 minutes. The constructor sets this as the default, whatever pingtime is
     * passed.
     */
    public static final long DEFAULT_MILLISECONDS = 900000;
    
    /**
     * Neither sentinel is referenced in this class. pingtime is not checked against them or
     * against any range.
     */
    public static final long DEFAULT_INTERVAL = -1;
    public static final long DISABLED_INTERVAL = 0;
    
    
    /**
     * Constructor for Operational Status Time Property. 
     * @param pingtime Length of time (in milliseconds) between ping requests.
     * @param loc Locale for user
     * @param qualifiers Attribute qualifiers for this property.    
     * @throws ResourceCollectionException
     */
    public OperationalStatusTimeProperty(final Long pingtime, final Locale loc, final Map<String, String> qualifiers)
                   throws ResourceCollectionException
    {
        this(pingtime, loc);
        
        // Set qualifiers
        setQualifiers(qualifiers);
    }

    /**
     * Constructor for Operational Status Time Property. 
     * @param pingtime Length of time (in milliseconds) between ping requests.
     * @param loc Locale for user
     * @throws ResourceCollectionException
     */
    public OperationalStatusTimeProperty(final Long pingtime, final Locale loc)
                   throws ResourceCollectionException
    {
        // pingtime is passed through unvalidated, so null, negative and zero values are all stored
        // as given.
        super(PROPID_OPSTATUS_TIME, pingtime, PROPTYPE_OPSTATUS_TIME);

        setDisplayName( PropUtil.getString("Prop.OperationalStatusTime.DisplayName.Key", loc));
        // No display text is set, which fits a hidden property.
        setDisplayValue( null);
        // A new Long is created each time. Consumers compare the default by value.
        setDefaultValue( new Long(DEFAULT_MILLISECONDS));
        setDescription( PropUtil.getString("Prop.OperationalStatusTime.Description.Key", loc));

        setReadOnly(1);
        setHidden(true);
    }
}
