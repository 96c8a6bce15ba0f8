/*
 * Stand-in for the agent's command output: the return code, output and error text, kept as given.
 */
package com.ibm.tivoli.tpm.osgi.service;

public class OutputHolder {

    private final int returnCode;
    private final String result;
    private final String error;

    public OutputHolder(int returnCode, String result, String error) {
        this.returnCode = returnCode;
        this.result = result;
        this.error = error;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String metaGetReturnResult() {
        return result;
    }

    public String metaGetReturnErrorString() {
        return error;
    }
}
