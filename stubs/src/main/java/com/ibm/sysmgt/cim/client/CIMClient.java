/*
 * Stand-in for the old CIM client: a handle to the CIM object manager of a system, keeping the
 * namespace, address, port, user, password and keystore credential it is made with.
 */
package com.ibm.sysmgt.cim.client;

import java.net.InetAddress;

import com.ibm.sysmgt.cim.cimfac.CIMOMHandle;
import com.sun.wbem.security.KeystoreCredential;

public class CIMClient implements CIMOMHandle {

    private final String namespace;
    private final InetAddress address;
    private final int port;
    private final String username;
    private final char[] password;
    private final KeystoreCredential credential;

    public CIMClient(String namespace, InetAddress address, int port, String username, char[] password,
        KeystoreCredential credential) {
        this.namespace = namespace;
        this.address = address;
        this.port = port;
        this.username = username;
        this.password = password;
        this.credential = credential;
    }

    @Override
    public String toString() {
        return "CIM client of " + username + (password == null ? "" : " with a password") + " at " + address + ":" + port
            + "/" + namespace + " (" + credential + ")";
    }
}
