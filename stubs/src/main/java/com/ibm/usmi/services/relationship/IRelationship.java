/*
 * Stand-in for the management server's relationship between manageable elements.
 */
package com.ibm.usmi.services.relationship;

public interface IRelationship {
}
