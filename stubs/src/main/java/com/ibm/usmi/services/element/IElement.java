/*
 * Stand-in for the management server's element: the base type of what it keeps.
 */
package com.ibm.usmi.services.element;

public interface IElement {
}
