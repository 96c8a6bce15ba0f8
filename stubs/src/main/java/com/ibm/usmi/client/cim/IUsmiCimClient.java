/*
 * Stand-in for the server's CIM client: the CIM operations on one managed system's CIM server;
 * UsmiCimClient answers them from an in-memory CIM object model.
 */
package com.ibm.usmi.client.cim;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

public interface IUsmiCimClient {

    CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath classPath, boolean deep, boolean propagated,
        boolean includeClassOrigin, String[] propertyList) throws WBEMException;

    CloseableIterator<CIMInstance> associators(CIMObjectPath path, String assocClass, String resultClass, String role,
        String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
        throws WBEMException;

    CloseableIterator<CIMInstance> references(CIMObjectPath path, String resultClass, String role,
        boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws WBEMException;

    CIMClass getClass(CIMObjectPath path, boolean propagated, boolean includeQualifiers, boolean includeClassOrigin,
        String[] propertyList) throws WBEMException;

    CIMInstance getInstance(CIMObjectPath path, boolean propagated, boolean includeClassOrigin, String[] propertyList)
        throws WBEMException;

    Object invokeMethod(CIMObjectPath path, String methodName, CIMArgument<?>[] inArgs, CIMArgument<?>[] outArgs)
        throws WBEMException;

    void close();
}
