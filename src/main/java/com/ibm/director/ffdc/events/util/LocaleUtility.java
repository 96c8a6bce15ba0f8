/*
 * Finds the locale for the current thread by asking ThreadContextService for the current context
 * and using its locale, with the JVM default locale as the fallback; FfdcHelper calls it whenever
 * no locale is passed in.
 */
package com.ibm.director.ffdc.events.util;

import com.ibm.sysmgmt.utils.IThreadContext;
import com.ibm.sysmgmt.utils.ThreadContextService;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * This class provides a utility to get the locale.
 *
 *
 */
public class LocaleUtility
{
    private static final String CLASS  = LocaleUtility.class.getName();
    private static final Logger logger = Logger.getLogger(LocaleUtility.class.getPackage().getName());
    
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind\n\n(C) Copyright Northwind 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind.\n\n\n";

	public static Locale getLocale()
	{
		IThreadContext localeContext = null;
		
		// Any exception from the context lookup is only traced at FINER and then swallowed, so
		// getLocale never throws to its caller.
		try
		{
			localeContext = ThreadContextService.getCurrent();
		}
		catch (Exception e)
		{
			if (logger.isLoggable(Level.FINER)) {
                logger.logp(Level.FINER, CLASS, "getLocale", "getLocale()", e);
            }
		}
		// Both a failed lookup and a missing context land here and use the default locale.
		if (localeContext == null)
		{
			return Locale.getDefault();
		}
		
		return localeContext.getLocale();
	}
	

}
