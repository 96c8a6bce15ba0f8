/*
 * Stand-in for a managed system's CIM server: an in-memory CIM object model that a caller fills
 * with classes (with their superclass and declared methods), instances (an association is an
 * instance whose reference properties hold other instances' paths) and method bodies that change
 * the instances; UsmiCimClient runs the CIM operations over it. Once the server has users, only
 * a client presenting a certificate it trusts gets in; a known user and password may add one.
 */
package com.ibm.usmi.client.cim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.cim.CIMClass;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.WBEMException;

public class CimServer {

    /** The body of a CIM method: it may change the server's instances and gives the return value. */
    public interface Method {
        Object invoke(CimServer server, CIMObjectPath target, Map<String, Object> arguments) throws WBEMException;
    }

    private final Map<String, CIMClass> classes = new HashMap<String, CIMClass>();
    private final Map<String, Method> methods = new HashMap<String, Method>();
    private final List<CIMInstance> instances = new ArrayList<CIMInstance>();
    private final Map<String, String> users = new HashMap<String, String>();
    private final Set<String> certificates = new HashSet<String>();

    static String namespace(String namespace) {
        return namespace == null ? "" : namespace.replaceAll("^/+", "").toLowerCase();
    }

    private static String key(String namespace, String name) {
        return namespace(namespace) + ":" + name.toLowerCase();
    }

    public synchronized void addClass(String namespace, CIMClass cimClass) {
        classes.put(key(namespace, cimClass.getName()), cimClass);
    }

    /** Gives the body of a method that the class declares. */
    public synchronized void addMethod(String className, String methodName, Method body) {
        methods.put(className.toLowerCase() + "." + methodName.toLowerCase(), body);
    }

    /** Adds the instance, or replaces the one with the same path. */
    public synchronized void putInstance(CIMInstance instance) {
        removeInstance(instance.getObjectPath());
        instances.add(instance);
    }

    public synchronized boolean removeInstance(CIMObjectPath path) {
        return instances.removeIf(held -> held.getObjectPath().equals(path));
    }

    public synchronized CIMInstance getInstance(CIMObjectPath path) {
        for (CIMInstance instance : instances) {
            if (instance.getObjectPath().equals(path)) {
                return instance;
            }
        }
        return null;
    }

    public synchronized List<CIMInstance> getInstances() {
        return new ArrayList<CIMInstance>(instances);
    }

    /** The namespaces that hold classes or instances. */
    public synchronized Set<String> getNamespaces() {
        Set<String> namespaces = new LinkedHashSet<String>();
        for (String key : classes.keySet()) {
            namespaces.add(key.substring(0, key.indexOf(':')));
        }
        for (CIMInstance instance : instances) {
            namespaces.add(namespace(instance.getObjectPath().getNamespace()));
        }
        return namespaces;
    }

    public synchronized CIMClass getCimClass(String namespace, String className) {
        return classes.get(key(namespace, className));
    }

    /** Whether the class is the wanted one or derives from it, following the declared superclasses. */
    public synchronized boolean isA(String namespace, String className, String wanted) {
        for (String name = className; name != null;) {
            if (name.equalsIgnoreCase(wanted)) {
                return true;
            }
            CIMClass cimClass = classes.get(key(namespace, name));
            name = cimClass == null ? null : cimClass.getSuperClassName();
        }
        return false;
    }

    /** The body of the method, looked up on the class and then its superclasses, or null. */
    public synchronized Method getMethod(String namespace, String className, String methodName) {
        for (String name = className; name != null;) {
            Method body = methods.get(name.toLowerCase() + "." + methodName.toLowerCase());
            if (body != null) {
                return body;
            }
            CIMClass cimClass = classes.get(key(namespace, name));
            name = cimClass == null ? null : cimClass.getSuperClassName();
        }
        return null;
    }

    public synchronized void addUser(String user, String password) {
        users.put(user, password);
    }

    /** Trusts the certificate if the user and password are known; tells whether they were. */
    public synchronized boolean addCertificate(String user, String password, String certificate) {
        if (password == null || !password.equals(users.get(user))) {
            return false;
        }
        certificates.add(certificate);
        return true;
    }

    public synchronized void removeCertificate(String certificate) {
        certificates.remove(certificate);
    }

    /** Lets in a client presenting the certificate, or denies access. */
    public synchronized void checkAccess(String certificate) throws WBEMException {
        if (!users.isEmpty() && !certificates.contains(certificate)) {
            throw new WBEMException(WBEMException.CIM_ERR_ACCESS_DENIED, "certificate not trusted");
        }
    }
}
