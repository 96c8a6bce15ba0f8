/*
 * Stand-in for the management server's SLP user agent service: registered for the parts that wait
 * for it; it has no members, as none is called.
 */
package com.ibm.usmi.kernel.slp;

import com.ibm.usmi.services.slp.service.IUserAgent;

public class UserAgentService implements IUserAgent {
}
