/*
 * Stand-in for the request headers of the agent's file copy socket: a POST sends a file to the
 * agent (the body follows until the connection ends), a GET asks for one; the path follows the
 * method on the request line, and a header tells whether bash is used on Windows.
 */
package com.ibm.tivoli.orchestrator.tca.javaplugin;

public class HTTPHeaderGenerator {

    public String getPOSTRequest(String targetFileName, String sourceFileName, String useBashOnWindows) {
        return "POST " + targetFileName + " HTTP/1.0\r\nX-Source: " + sourceFileName + "\r\nX-Use-Bash: " + useBashOnWindows + "\r\n\r\n";
    }

    public String getGETRequest(String sourceFileName, String useBashOnWindows) {
        return "GET " + sourceFileName + " HTTP/1.0\r\nX-Use-Bash: " + useBashOnWindows + "\r\n\r\n";
    }
}
