/*
 * Builds the read-only, displayed property of a resource's communication state. The constructor
 * hands the state to the superclass as a boxed Integer, then rejects any value outside the
 * constants' range. It then sets the localized display name, value text and description, each
 * looked up through PropUtil by a fixed key.
 */
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;

import java.util.Locale;

/**
 * Indicates whether the management server can communicate with a resource, using the values
 * defined as constants in this class.
 *
 * <PRE>
 * Read Only: yes
 * Display: yes
 * </PRE>
 */
public class CommunicationStateProperty extends Property
{
    private static final long serialVersionUID = 1L;

    /**
     * The five states run from 0 to 4 with no gaps; the constructor's range check depends on
     * UNKNOWN being the lowest and NO_CONTACT the highest.
     */
    public final static int UNKNOWN = 0;
    public final static int NOT_AVAILABLE = 1;
    public final static int COMMUNICATION_OK = 2;
    public final static int LOST_COMMUNICATION = 3;
    public final static int NO_CONTACT = 4;

    public static final String PROPID_COMMUNICATION_STATE = "CommunicationState";
    public static final int PROPTYPE_COMMUNICATION_STATE = 10;

    public CommunicationStateProperty(final int commState, final Locale loc)
                   throws ResourceCollectionException
    {
        super(PROPID_COMMUNICATION_STATE, Integer.valueOf(commState), PROPTYPE_COMMUNICATION_STATE);

        // The superclass has already been built with the value by this point, so a bad value only
        // surfaces as this exception. For example, 5 or -1 throws, while 3 (LOST_COMMUNICATION)
        // passes.
        if (commState < UNKNOWN || commState > NO_CONTACT) {
            throw new ResourceCollectionException("Invalid communication state value: " + commState);
        }

        setDisplayName(PropUtil.getString("Prop.CommunicationState.DisplayName.Key", loc));
        setDisplayValue(CommunicationStateString(commState, loc));
        setDescription(PropUtil.getString("Prop.CommunicationState.Description.Key", loc));
        setReadOnly(1);
        setHidden(false);
    }

    private static String CommunicationStateString(final int commState, final Locale loc)
    {
        switch (commState) {
            case NOT_AVAILABLE:
                return PropUtil.getString("Prop.CommunicationState.NotAvailable.Key", loc);
            case COMMUNICATION_OK:
                return PropUtil.getString("Prop.CommunicationState.CommunicationOK.Key", loc);
            case LOST_COMMUNICATION:
                return PropUtil.getString("Prop.CommunicationState.LostCommunication.Key", loc);
            case NO_CONTACT:
                return PropUtil.getString("Prop.CommunicationState.NoContact.Key", loc);
            // Because the constructor rejects values out of range first, only UNKNOWN (0) reaches
            // this branch from the constructor.
            default:
                return PropUtil.getString("Prop.CommunicationState.Unknown.Key", loc);
        }
    }
}
