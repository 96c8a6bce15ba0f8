/*
 * Stand-in for the management server's action listener: it is told how an action ends.
 */
package com.ibm.usmi.services;

public interface IActionListener {
}
