/*
 * Declares a single call that takes only an array of IP address strings, with no endpoint, and
 * returns one of three result codes.
 */
package com.ibm.usmi.services.ipchangenotification;

import com.ibm.sysmgmt.utils.Copyright;

@Copyright("\n\nLicensed Materials - Property of Northwind Systems\n\n(C) Copyright Northwind Systems 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems.\n\n\n")

public interface INotifyMgmtServerIPChange {
	
    enum ResultStatus {
    	SUCCESS,
    	FAILURE,
    	NOTSUPPORTED
	};

    /**
     * Reports NOTSUPPORTED as a value distinct from FAILURE.
     */
    ResultStatus updateNewServerIP(String[] ipAddresses);
    
}
