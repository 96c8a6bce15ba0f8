/*
 * Stand-in for the management server's globalized message: a message key with its bundle.
 */
package com.ibm.sysmgmt.utils;

public class GlobalizedMessage {
}
