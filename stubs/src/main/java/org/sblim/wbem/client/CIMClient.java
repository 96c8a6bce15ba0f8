/*
 * Stand-in for the SBLIM CIM client; no caller makes one.
 */
package org.sblim.wbem.client;

public class CIMClient {
}
