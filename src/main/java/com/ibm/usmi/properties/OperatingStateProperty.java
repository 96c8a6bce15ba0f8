/*
 * Describes the operational state of a physical resource as a read-only property holding one
 * integer code from 0 to 27, or null. The constructor checks a non-null code against
 * MIN_OPERATING_STATE_VALUE and MAX_OPERATING_STATE_VALUE and stores the locale. It then builds
 * the display value through OperatingStateString, which maps each code to a PropUtil resource key.
 * getEnumValues runs the same mapping over every code, using the saved locale, so that the list of
 * texts matches what the display value shows.
 */
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.Map;

/**
 * The current operational state of the physical resources.
 *
 * Read Only: yes
 * Values: the state constants defined in this class (0 to 27).
 */

@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2008, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class OperatingStateProperty
    extends Property
{
    /**
     * These codes serve as the case labels in OperatingStateString and as array indexes in
     * getEnumValues. UNKNOWN, code 0, has no case of its own and gets its text from the default
     * branch.
     */
    public final static int UNKNOWN = 0;
    public final static int NOT_AVAILABLE = 1;
    public final static int IN_SERVICE = 2;
    public final static int STARTING = 3;
    public final static int STOPPING = 4;
    public final static int STOPPED = 5;
    public final static int ABORTED = 6;
    public final static int DORMANT = 7;
    public final static int STARTED = 8;
    public final static int RELOCATING = 9;
    public final static int EMIGRATING = 10;
    public final static int IMMIGRATING = 11;
    public final static int SNAPSHOTTING = 12;
    public final static int SHUTTING_DOWN = 13;
    public final static int IN_TEST = 14;
    public final static int RESETTING = 15;
    public final static int SUSPENDING = 16;
    public final static int SUSPENDED = 17;
    public final static int WAITING_FOR_INPUT = 18;
    public final static int STANDBY = 19;
    public final static int ACTIVE = 20;
    public final static int INACTIVE = 21;
    public final static int IN_ERROR = 22;
    public final static int DEPLOYING = 23;
    public final static int PARTIALLY_STARTED = 24;
    public final static int PENDING = 25;
    public final static int RESUMING = 26;
    public final static int FAILED = 27;
    
    /**
     * These two values bound the constructor's range check and size the getEnumValues array. With
     * FAILED at 27 the array has 28 slots, and a new state above 27 needs
     * MAX_OPERATING_STATE_VALUE raised.
     */
    public static int MIN_OPERATING_STATE_VALUE = UNKNOWN;
    public static int MAX_OPERATING_STATE_VALUE = FAILED;
    
    public static final String PROPID_OPERATING_STATE = "OperatingState";
    public static final int PROPTYPE_OPERATING_STATE = 10;
    
    /**
     * Holds the constructor's locale so that getEnumValues, which takes no locale, produces text
     * in the same language as the display value.
     */
    private Locale locale = null;
    /**
     * Contructor for Operating State Property 
     * @param opState - State value for the property
     * @param loc Locale for user
     * @param qualifiers Attribute qualifiers for this property.
     * @throws ResourceCollectionException
     */
    public OperatingStateProperty(final Integer opState, final Locale loc, final Map qualifiers)
                   throws ResourceCollectionException
    {
        // Validation and display setup run first, so an out-of-range state throws before any
        // qualifiers are applied.
        this(opState, loc);
        
        // Set qualifiers
        setQualifiers(qualifiers);
    }

    /**
     * Constructor for Operating State Property 
     * @param opState - State value for the property
     * @param loc Locale for user
     * @throws ResourceCollectionException
     */
    public OperatingStateProperty(final Integer opState, final Locale loc)
                   throws ResourceCollectionException
    {
        // The superclass receives opState exactly as given, including null.
        super(PROPID_OPERATING_STATE, opState , PROPTYPE_OPERATING_STATE);
        
        // A null state skips the range check and is accepted, unlike an out-of-range number. For
        // example, 28 or -1 throws ResourceCollectionException, while null goes on to the
        // null-value text.
        if (opState != null) {
            
            if (opState.intValue() < MIN_OPERATING_STATE_VALUE ||
                opState.intValue() > MAX_OPERATING_STATE_VALUE) {
                
                throw new ResourceCollectionException("Invalid operating state value: " + opState);
            }
        }
        
        // The locale is stored only after validation succeeds.
        locale = loc;
        
        setDisplayName( PropUtil.getString("Prop.OperatingState.DisplayName.Key", loc));
        // For a null state, OperatingStateString returns the shared null-value text instead of
        // unboxing the value.
        setDisplayValue(OperatingStateString(opState, loc));
        setDescription( PropUtil.getString("Prop.OperatingState.Description.Key", loc));

        // The property is marked read-only and left visible.
        setReadOnly(1);
        setHidden(false);
    }
    
    /**
     * Converts the state to a String.
     * @param opState Integer value of the operating state
     * @param loc Locale for user
     * @return String values of the statuses.
     */
    private String OperatingStateString(final Integer opState, final Locale loc)
    {
        // Every branch of the switch below assigns stateString, so this initial null is never
        // returned.
        String stateString = null;
        
        // This check must come before the intValue call in the switch, because unboxing null would
        // throw NullPointerException.
        if (opState == null) {
            return PropUtil.getString("Prop.Null.Value.Key", loc);
        }
        
        // Each case picks one resource key and looks it up in loc. Codes without a case fall
        // through to the default branch.
        switch (opState.intValue()) {

            case OperatingStateProperty.NOT_AVAILABLE:
                stateString = PropUtil.getString("Prop.OperatingState.NotAvailable.Key", loc);
                break;
            case OperatingStateProperty.IN_SERVICE:
                stateString = PropUtil.getString("Prop.OperatingState.Maintenance.Key", loc);
                break;
            case OperatingStateProperty.STARTING:
                stateString = PropUtil.getString("Prop.OperatingState.Starting.Key", loc);
                break;
            case OperatingStateProperty.STOPPING:
                stateString = PropUtil.getString("Prop.OperatingState.Stopping.Key", loc);
                break;
            case OperatingStateProperty.STOPPED:
                stateString = PropUtil.getString("Prop.OperatingState.Stopped.Key", loc);
                break;
            case OperatingStateProperty.ABORTED:
                stateString = PropUtil.getString("Prop.OperatingState.Aborted.Key", loc);
                break;
            case OperatingStateProperty.DORMANT:
                stateString = PropUtil.getString("Prop.OperatingState.Dormant.Key", loc);
                break;
            case OperatingStateProperty.STARTED:
                stateString = PropUtil.getString("Prop.OperatingState.Started.Key", loc);
                break;
            case OperatingStateProperty.RELOCATING:
                stateString = PropUtil.getString("Prop.OperatingState.Relocating.Key", loc);
                break;
            case OperatingStateProperty.EMIGRATING:
                stateString = PropUtil.getString("Prop.OperatingState.Emigrating.Key", loc);
                break;
            case OperatingStateProperty.IMMIGRATING:
                stateString = PropUtil.getString("Prop.OperatingState.Immigrating.Key", loc);
                break;
            case OperatingStateProperty.SNAPSHOTTING:
                stateString = PropUtil.getString("Prop.OperatingState.Snapshotting.Key", loc);
                break;
            case OperatingStateProperty.SHUTTING_DOWN:
                stateString = PropUtil.getString("Prop.OperatingState.ShuttingDown.Key", loc);
                break;
            case OperatingStateProperty.IN_TEST:
                stateString = PropUtil.getString("Prop.OperatingState.InTest.Key", loc);
                break;
            case OperatingStateProperty.RESETTING:
                stateString = PropUtil.getString("Prop.OperatingState.Resetting.Key", loc);
                break;
            case OperatingStateProperty.SUSPENDING:
                stateString = PropUtil.getString("Prop.OperatingState.Suspending.Key", loc);
                break;
            case OperatingStateProperty.SUSPENDED:
                stateString = PropUtil.getString("Prop.OperatingState.Suspended.Key", loc);
                break;
            case OperatingStateProperty.WAITING_FOR_INPUT:
                stateString = PropUtil.getString("Prop.OperatingState.WaitingForInput.Key", loc);
                break;
            case OperatingStateProperty.STANDBY:
                stateString = PropUtil.getString("Prop.OperatingState.Standby.Key", loc);
                break;
            case OperatingStateProperty.ACTIVE:
                stateString = PropUtil.getString("Prop.OperatingState.Active.Key", loc);
                break;
            case OperatingStateProperty.INACTIVE:
                stateString = PropUtil.getString("Prop.OperatingState.Inactive.Key", loc);
                break;
            case OperatingStateProperty.IN_ERROR:
                stateString = PropUtil.getString("Prop.OperatingState.InError.Key", loc);
                break;
            case OperatingStateProperty.DEPLOYING:
                stateString = PropUtil.getString("Prop.OperatingState.Deploying.Key", loc);
                break;
            case OperatingStateProperty.PARTIALLY_STARTED:
                stateString = PropUtil.getString("Prop.OperatingState.PartiallyStarted.Key", loc);
                break;
            case OperatingStateProperty.PENDING:
                stateString = PropUtil.getString("Prop.OperatingState.Pending.Key", loc);
                break;
            case OperatingStateProperty.RESUMING:
                stateString = PropUtil.getString("Prop.OperatingState.Resuming.Key", loc);
                break;
            case OperatingStateProperty.FAILED:
                stateString = PropUtil.getString("Prop.OperatingState.Failed.Key", loc);
                break;
            // The default branch covers UNKNOWN (0), which has no case, and also any value outside
            // 0 to 27. For example, both 0 and 99 give the Unknown text.
            default:
                stateString = PropUtil.getString("Prop.OperatingState.Unknown.Key", loc);
                break;

        }
        return stateString;
    }   

    /**
     * Gets a list of the possible states.
     * @return Array containing the possible values.
     */
    @Override
    public String[] getEnumValues() {
        
        // The array has length MAX_OPERATING_STATE_VALUE + 1, which is 28, so each index equals
        // its state code, and s[27] holds the FAILED text.
        String[] s = new String[MAX_OPERATING_STATE_VALUE+1];
        
        
        // The loop starts at MIN_OPERATING_STATE_VALUE, which is 0, so every slot is filled. Slot
        // 0 gets the Unknown text from the default branch, and each int is autoboxed into the
        // Integer parameter.
        for (int i=MIN_OPERATING_STATE_VALUE; i <= MAX_OPERATING_STATE_VALUE; i++) {
            s[i] = OperatingStateString(i, locale);
        }
        return s;
    }
}
