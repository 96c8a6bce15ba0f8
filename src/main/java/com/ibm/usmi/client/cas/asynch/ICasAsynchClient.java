/*
 * Empty marker interface extended by the event, CIM indication, command and ping client
 * interfaces.
 */
package com.ibm.usmi.client.cas.asynch;

public interface ICasAsynchClient {
}
