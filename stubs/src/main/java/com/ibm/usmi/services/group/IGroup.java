/*
 * Stand-in for the management server's group of manageable elements.
 */
package com.ibm.usmi.services.group;

public interface IGroup {

    String getName();
}
