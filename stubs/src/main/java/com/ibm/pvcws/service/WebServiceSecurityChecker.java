/*
 * Stand-in for the web container's web-service security check: it tells whether a request may
 * reach the web service it names.
 */
package com.ibm.pvcws.service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface WebServiceSecurityChecker {

    boolean handleSecurity(HttpServletRequest request, HttpServletResponse response);
}
