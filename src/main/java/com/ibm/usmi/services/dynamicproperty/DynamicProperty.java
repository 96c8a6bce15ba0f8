/*
 * Bundles a manageable element with one of its properties, an int state code, an optional state
 * text and an optional task. All fields except the task are fixed by the constructors, and the
 * task can be attached later through setTask.
 */
package com.ibm.usmi.services.dynamicproperty;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.task.ITask;

// Bundles a property of a manageable element with its state, an optional state text and an optional task.
@Copyright("\n\nLicensed Materials - Property of Northwind Systems\n\n(C) Copyright Northwind Systems 2008, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems.\n\n\n")

public class DynamicProperty
{
    /**
     * State codes for the constructors; the class stores whatever int it is given and never checks
     * it against these four values.
     */
    public static final int PROPERTY_OK = 0;
    public static final int PROPERTY_NONE = 1;
    public static final int PROPERTY_PENDING = 2;
    public static final int PROPERTY_ERROR = 3;
    
    private IManageableElement m_me;
    private int m_propState;
    private String m_propStateText;
    private Property m_prop;
    private ITask m_task;
    
    public DynamicProperty(IManageableElement me, Property prop)
    {
        // Delegates with PROPERTY_OK, so the state text and task both start as null.
        this(me, prop, DynamicProperty.PROPERTY_OK);
    }
    
    /**
     * The state text is not set here and stays null.
     */
    public DynamicProperty(IManageableElement me, Property prop, int propState)
    {       
        m_me = me;
        m_propState = propState;
        m_prop = prop;
    }
    
    public DynamicProperty(IManageableElement me, Property prop, int propState, String propStateText)
    {       
        m_me = me;
        m_propState = propState;
        m_propStateText = propStateText;
        m_prop = prop;
    }

    /**
     * Reads the name from the stored property on each call, so the property must be non-null or
     * this throws NullPointerException.
     */
    public String getPropertyId() { return m_prop.getName(); }
    public int getPropertyState() { return m_propState; }
    public String getPropertyStateText() { return m_propStateText; }
    public Property getProperty() { return m_prop; }
    public IManageableElement getManageableElement() { return m_me; }
    public ITask getTask() { return m_task; }
    /**
     * The task is the only field that can change after construction; it is null until set.
     */
    public void setTask(ITask task) { m_task = task; }
}
