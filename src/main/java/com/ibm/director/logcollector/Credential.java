package com.ibm.director.logcollector;

/**
 * The user and password for the server's CLI (smcli): those given on the command line, else the
 * environment variables SMCLI_USER and SMCLI_PASSWORD.
 */
public class Credential {

    private static String user = null;

    private static String password = null;

    public static String getUser() {
        // A value set here wins over the environment, which is read on every call. If both are
        // missing, the result is null.
        return user != null ? user : System.getenv("SMCLI_USER");
    }

    public static void setUser(String user) {
        Credential.user = user;
    }

    public static String getPassword() {
        return password != null ? password : System.getenv("SMCLI_PASSWORD");
    }

    public static void setPassword(String password) {
        Credential.password = password;
    }
}
