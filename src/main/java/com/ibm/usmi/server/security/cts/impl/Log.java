package com.ibm.usmi.server.security.cts.impl;

import com.ibm.logging.icl.Logger;
import com.ibm.logging.icl.LoggerFactory;

/**
 * This class is used to create loggers for each of the packages included by CTS. 
 */

public class Log {
	
	/**
	 * Same package name the java.util.logging loggers in this package use, so both share one
	 * logger name.
	 */
	public static final String PACKAGE_NAME = Log.class.getPackage().getName(); 
	public static Logger logger = null;
	
	static
	{
		try
		{
			// On failure the error goes to stderr and logger stays null, so users must check it
			// before logging.
			logger = LoggerFactory.getLogger(PACKAGE_NAME);
		}
		
		catch(Exception exception)
		{
			System.err.println("Logger " + PACKAGE_NAME + " could not be created because of exception"+ exception.toString());			
		}
		
	}

}
