/*
 * Stand-in for the incident (FFDC) engine's forwarder: what the engine hands each incident to,
 * with the failure it records.
 */
package com.ibm.ffdc.config;

import com.ibm.ffdc.util.provider.Incident;

public interface IncidentForwarder {

    void process(Incident incident, Throwable throwable);
}
