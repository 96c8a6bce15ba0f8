/*
 * Stand-in for the management server's SLP user agent service; the parts here wait for it and
 * call none of its members.
 */
package com.ibm.usmi.services.slp.service;

public interface IUserAgent {
}
