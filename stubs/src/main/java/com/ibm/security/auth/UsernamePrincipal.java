/*
 * Stand-in for the security library's user-name principal: the name it is given.
 */
package com.ibm.security.auth;

import java.security.Principal;

public class UsernamePrincipal implements Principal {

    private final String name;

    public UsernamePrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
