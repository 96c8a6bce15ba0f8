package com.ibm.usmi.server.security.cts.services;

import java.util.EventObject;

/**
 * This is the class definition for a CTS Event. The event uniquely identifies
 * an activity that has happened on the CTS. This activity will result in the
 * generation of an event that has CTS information related to the activity.
 */

public class CTSEvent
    extends EventObject
{
	/** Event type for creating a new CTS object **/
	public static final int CREATE_EVENT_TYPE              = 0;
	/** Event type for deleting a CTS object **/
    public static final int DELETE_EVENT_TYPE              = 1;
    /** Event type for changing a CTS object **/
    public static final int CHANGE_EVENT_TYPE              = 2;
    /** Event type for creating a relationship between a pair of CTS objects **/
    public static final int CREATE_RELATIONSHIP_EVENT_TYPE = 3;
    /** Event type for deleting a relationship between a pair of CTS objects **/
    public static final int DELETE_RELATIONSHIP_EVENT_TYPE = 4;

    /** Indicates the CTS object affected by the CTS Event is an authentication registry **/
    public static final int AUTH_REGISTRY = 0;
    /** Indicates the CTS object affected by the CTS Event is a identity **/
    public static final int IDENTITY      = 1;
    /** Indicates the CTS object affected by the CTS Event is a mapping **/
    public static final int MAPPING        = 2; 

    /**
     * Fixed serialization version for this event class; changing it makes previously serialized
     * events incompatible with this class.
     */
    static final long serialVersionUID = 42;

    /**
     * Type of the created Event
     */
    private int m_eventType;

    /**
     * Object affected by the occurrence of the CTS Event;
     */
    private Object m_ctsObj;

    /**
     * Type of the reported CTS object
     */
    private int m_ctsObjType;

    /**
     * Construct a new Event object reporting a CTS Registry as the object affected by the CTS Event.
     *
     * @param source The object that reported the CTS Event.
     * @param eventType The type of the reported CTS Event.
     * @param authRegistry object affected by the occurrence of the CTS Event.
     */
    public CTSEvent(Object source, int eventType, IAuthRegistry authRegistry )
    {
        // EventObject rejects a null source with IllegalArgumentException, so every constructor
        // needs a non-null reporter.
        super(source);
        // The event type is stored as given and not checked against the *_EVENT_TYPE constants, so
        // any int is accepted.
        m_eventType = eventType;
        m_ctsObj = authRegistry;
        // The object type is fixed by the constructor overload chosen, not by the runtime class of
        // the argument; a null registry still reports AUTH_REGISTRY.
        m_ctsObjType = AUTH_REGISTRY;
    }

    /**
     * Construct a new Event object reporting a Identity as the object affected by the CTS Event.
     *
     * @param source The object that reported the CTS Event.
     * @param eventType The type of the reported CTS Event.
     * @param identity object affected by the occurrence of the CTS Event.
     */
    public CTSEvent(Object source, int eventType, IIdentity identity )
    {
        super(source);
        m_eventType = eventType;
        m_ctsObj = identity;
        // Always IDENTITY for this overload, so listeners can cast getCtsObject() to IIdentity
        // when getCtsObjType() returns IDENTITY.
        m_ctsObjType = IDENTITY;
    }

    /**
     * Construct a new Event object reporting a Mapping as the object affected by the CTS Event.
     *
     * @param source The object that reported the CTS Event.
     * @param eventType The type of the reported CTS Event.
     * @param mapping object affected by the occurrence of the CTS Event.
     */
    public CTSEvent( Object source, int eventType, IMapping mapping)
    {
        super(source);
        m_eventType = eventType;
        m_ctsObj = mapping;
        // Always MAPPING for this overload; the object type values overlap numerically with the
        // event type values, so the two must not be compared with each other.
        m_ctsObjType = MAPPING;
    }

    /**
     * Get the type of the CTS Event that was reported in this event.
     *
     * @return The type of the CTS Event being reported.
     */
    public int getEventType()
    {
        return m_eventType;
    }

    /**
     * Get the object affected by the reported CTSEvent type.
     *
     * @return The object affected by the CTS Event.
     */
    public Object getCtsObject()
    {
        // Returns the same reference passed to the constructor, which may be null.
        return m_ctsObj;
    }

    /**
     * Get the type of the CTS object that was reported in this event.
     *
     * @return The type of the CTS object being reported.
     */
    public int getCtsObjType()
    {
        return m_ctsObjType;
    }
}
