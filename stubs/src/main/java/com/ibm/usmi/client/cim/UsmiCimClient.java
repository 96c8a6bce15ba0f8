/*
 * Stand-in for the server's CIM client to one managed system: runs each CIM operation over that
 * system's in-memory CimServer, presenting this management server's certificate; a closed client
 * fails every operation.
 */
package com.ibm.usmi.client.cim;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMInstance;
import javax.cim.CIMMethod;
import javax.cim.CIMObjectPath;
import javax.cim.CIMParameter;
import javax.cim.CIMProperty;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

public class UsmiCimClient implements IUsmiCimClient {

    private final CimServer server;
    private final String certificate;
    private volatile boolean closed;

    public UsmiCimClient(CimServer server, String certificate) {
        this.server = server;
        this.certificate = certificate;
    }

    private void open() throws WBEMException {
        if (closed) {
            throw new WBEMException(WBEMException.CIM_ERR_FAILED, "client closed", new SocketException("Socket closed"));
        }
        server.checkAccess(certificate);
    }

    /**
     * The deep and propertyList arguments are ignored here, so each matching instance comes back
     * whole with all its properties. In the CIM EnumerateInstances operation, deep false keeps
     * only the properties of the class named, and a property list narrows the properties returned.
     */
    public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath classPath, boolean deep, boolean propagated,
        boolean includeClassOrigin, String[] propertyList) throws WBEMException {
        open();
        List<CIMInstance> found = new ArrayList<CIMInstance>();
        for (CIMInstance instance : server.getInstances()) {
            CIMObjectPath path = instance.getObjectPath();
            if (CimServer.namespace(path.getNamespace()).equals(CimServer.namespace(classPath.getNamespace()))
                && server.isA(path.getNamespace(), path.getObjectName(), classPath.getObjectName())) {
                found.add(instance);
            }
        }
        return iterator(found);
    }

    public CloseableIterator<CIMInstance> associators(CIMObjectPath path, String assocClass, String resultClass,
        String role, String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
        throws WBEMException {
        List<CIMInstance> found = new ArrayList<CIMInstance>();
        for (CIMInstance association : associations(path, assocClass, role)) {
            for (CIMProperty<?> property : association.getProperties()) {
                if (property.getValue() instanceof CIMObjectPath && !property.getValue().equals(path)
                    && (resultRole == null || resultRole.equalsIgnoreCase(property.getName()))) {
                    CIMInstance other = server.getInstance((CIMObjectPath) property.getValue());
                    if (other != null && (resultClass == null || server.isA(other.getObjectPath().getNamespace(),
                        other.getClassName(), resultClass))) {
                        found.add(other);
                    }
                }
            }
        }
        return iterator(found);
    }

    public CloseableIterator<CIMInstance> references(CIMObjectPath path, String resultClass, String role,
        boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws WBEMException {
        return iterator(associations(path, resultClass, role));
    }

    /** The association instances of the class that refer to the path (in the role, if one is named). */
    private List<CIMInstance> associations(CIMObjectPath path, String assocClass, String role) throws WBEMException {
        open();
        List<CIMInstance> found = new ArrayList<CIMInstance>();
        for (CIMInstance instance : server.getInstances()) {
            if (assocClass != null && !server.isA(instance.getObjectPath().getNamespace(), instance.getClassName(), assocClass)) {
                continue;
            }
            for (CIMProperty<?> property : instance.getProperties()) {
                if (path.equals(property.getValue()) && (role == null || role.equalsIgnoreCase(property.getName()))) {
                    found.add(instance);
                    break;
                }
            }
        }
        return found;
    }

    public CIMClass getClass(CIMObjectPath path, boolean propagated, boolean includeQualifiers,
        boolean includeClassOrigin, String[] propertyList) throws WBEMException {
        open();
        CIMClass cimClass = server.getCimClass(path.getNamespace(), path.getObjectName());
        if (cimClass == null) {
            throw new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, "no class " + path.getObjectName());
        }
        return cimClass;
    }

    /**
     * propertyList is ignored here, so the stored instance comes back with every property. In the
     * CIM GetInstance operation, a property list limits the properties returned.
     */
    public CIMInstance getInstance(CIMObjectPath path, boolean propagated, boolean includeClassOrigin,
        String[] propertyList) throws WBEMException {
        open();
        CIMInstance instance = server.getInstance(path);
        if (instance == null) {
            throw new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, "no instance " + path);
        }
        return instance;
    }

    /**
     * Runs the method's body after checking the arguments against the parameters that the class
     * (or a superclass) declares: each named once, none unknown.
     */
    public Object invokeMethod(CIMObjectPath path, String methodName, CIMArgument<?>[] inArgs,
        CIMArgument<?>[] outArgs) throws WBEMException {
        // outArgs is never filled here, so the body's return value is the only result. The JSR 48
        // WBEMClient invokeMethod, whose parameters these mirror, puts the method's output
        // parameters into that array.
        open();
        String namespace = path.getNamespace();
        CIMMethod<?> declared = null;
        for (String name = path.getObjectName(); name != null && declared == null;) {
            CIMClass cimClass = server.getCimClass(namespace, name);
            declared = cimClass == null ? null : cimClass.getMethod(methodName);
            name = cimClass == null ? null : cimClass.getSuperClassName();
        }
        CimServer.Method body = server.getMethod(namespace, path.getObjectName(), methodName);
        if (declared == null || body == null) {
            throw new WBEMException(WBEMException.CIM_ERR_METHOD_NOT_FOUND, methodName + " of " + path.getObjectName());
        }
        Map<String, Object> arguments = new LinkedHashMap<String, Object>();
        for (CIMArgument<?> argument : inArgs == null ? new CIMArgument<?>[0] : inArgs) {
            if (argument == null) {
                continue;
            }
            boolean known = false;
            for (CIMParameter<?> parameter : declared.getParameters()) {
                known |= parameter.getName().equalsIgnoreCase(argument.getName());
            }
            if (!known || arguments.containsKey(argument.getName())) {
                throw new WBEMException(WBEMException.CIM_ERR_INVALID_PARAMETER, argument.getName() + " for " + methodName);
            }
            arguments.put(argument.getName(), argument.getValue());
        }
        return body.invoke(server, path, arguments);
    }

    public void close() {
        closed = true;
    }

    private static CloseableIterator<CIMInstance> iterator(List<CIMInstance> instances) {
        Iterator<CIMInstance> it = instances.iterator();
        return new CloseableIterator<CIMInstance>() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public CIMInstance next() {
                return it.next();
            }

            public void close() {
            }
        };
    }
}
