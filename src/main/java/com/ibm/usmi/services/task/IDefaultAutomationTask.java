/*
 * Declares a non-interactive automation task whose state is a set of operation names, a parameter
 * list per operation name and one display name, each readable and settable.
 */
package com.ibm.usmi.services.task;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.utils.MessageException;

import java.util.List;

/**
 * Automation task that holds operation names, their parameter lists and an
 * operation display name.
 */
public interface IDefaultAutomationTask extends INonInteractiveTask
{
    static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Vendor\n\n(C) Copyright Acme Vendor Ltd. 2008, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Vendor Ltd.\n\n\n";

    /**
     * Lookup by operation name may fail with MessageException, so callers must handle it.
     */
    public List<Property> getDataObjectsForOperName(String operName)
            throws MessageException;

    /**
     * Takes one Property per call, while the getter returns a whole list.
     */
    public void setDataObjectsForOperName(String operName, Property property)
            throws MessageException;

    public String getOperationDisplayName();

    public void setOperationDisplayName(String s);

    public String[] getOperationNames();

    public void setOperationNames(String[] operationNames);

    /**
     * Parameters are held as an array of lists rather than a single list.
     */
    public List<Property>[] getOperationParameters();

    public void setOperationParameters(List<Property>[] operationParameters);

}
