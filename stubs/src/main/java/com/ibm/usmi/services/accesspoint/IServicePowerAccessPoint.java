/*
 * Stand-in for the server's power access point interface: an access point that can carry out a
 * power action (restart) on the managed system it reaches.
 */
package com.ibm.usmi.services.accesspoint;

public interface IServicePowerAccessPoint {

    int requestPowerAction(String accessInfo, int action, int osTypeId);
}
