/*
 * Declares a single call that passes an endpoint and an array of IP address strings and gets back
 * one of three result codes.
 */
package com.ibm.usmi.services.ipchangenotification;

import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;

@Copyright("\n\nLicensed Materials - Property of Northwind Systems\n\n(C) Copyright Northwind Systems 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems.\n\n\n")

public interface INotifyMEPMgmtServerIPChange {

    /**
     * Separate type from the same-named enum in INotifyMgmtServerIPChange; the two are not
     * interchangeable.
     */
    enum ResultStatus {
    	SUCCESS,
    	FAILURE,
    	NOTSUPPORTED
    };
    
    ResultStatus updateNewServerIP(IManageableEndpoint endpoint, String[] ipAddresses);

}
