package com.ibm.director.ffdc.events.util;

import com.ibm.icu.text.MessageFormat;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Util to get string resources from the FFDC resource bundle.
 * Use the default locale if the specified locale is not supported.
 * Don't throw an exception if the string resource is not found; just log it in the trace.
 */
public class FfdcHelper {
	
	private static final String CLASS = FfdcHelper.class.getName();
	private static final String DEFAULT_RESOURCE_BUNDLE = "com.ibm.director.ffdc.events.mri.FfdcResources";
	private static final Logger logger = Logger.getLogger(FfdcHelper.class.getPackage().getName());
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind\n\n(C) Copyright Northwind 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind.\n\n\n";
	
	/**
	 * Every convenience overload passes the key itself as the default, so a missing bundle or key
	 * yields the key text rather than null.
	 */
	public static String getString(String key) {			
		return getString(FfdcHelper.class.getClassLoader(), key, DEFAULT_RESOURCE_BUNDLE, LocaleUtility.getLocale(), null, key);
	}

	public static String getString(String key, Locale locale) {			
		return getString(FfdcHelper.class.getClassLoader(), key, DEFAULT_RESOURCE_BUNDLE, locale, null, key);
	}

	public static String getString(String key, String bundleName, Object[] args, Locale locale) {
		return getString(FfdcHelper.class.getClassLoader(), key, bundleName, locale, args, key);
	}

	public static String getString(String key, Object[] args, Locale locale) {
		return getString(FfdcHelper.class.getClassLoader(), key, DEFAULT_RESOURCE_BUNDLE, locale, args, key);
	}

	public static String getString(String key, Object[] args) {
		return getString(FfdcHelper.class.getClassLoader(), key, DEFAULT_RESOURCE_BUNDLE, LocaleUtility.getLocale(), args, key);
	}

	/**
	 * Gets the requested MRI string.
	 * Formats the string if arguments are specified (performance hit).
	 * 
	 * @param cl Specific class loader to use
	 * @param key Message key
	 * @param bundleName Name of  properties file 
	 * @param locale Locale to use
	 * @param args Arguments to use for substitution
	 * @param defaultValue Value to use when message not found.  
	 * @return Requested message
	 */ 
	public static String getString(ClassLoader cl, String key, String bundleName, Locale locale, Object[] args, String defaultValue) {    
		ResourceBundle bundle;           
		// Starts as the default so that a null key, a null bundle name or a lookup failure all
		// fall through to the default value.
		String result = defaultValue;            
		try {                
			if (key != null && bundleName != null) {                    
				// A null class loader falls back to the two-argument lookup, which resolves
				// against the caller's loader.
				if (cl != null) {                        
					bundle = ResourceBundle.getBundle(bundleName, locale, cl);                    
				}                    
				else {                        
					bundle = ResourceBundle.getBundle(bundleName, locale);                    
				}
				// A missing key raises MissingResourceException just like a missing bundle, so
				// both cases end in the same catch and keep the default.
				result = bundle.getString(key);                
			}            
		} catch (MissingResourceException e) { 
			// If logging at info or more, log exception.
			if (logger.isLoggable(Level.INFO)) {
				logger.logp(Level.INFO, CLASS, "getString", "cannot load resource bundle", e);
			}
		}        
		/* Do the formatting if arguments provided */       
		if (result != null && args != null) { 
				// The ICU MessageFormat is built with the same locale as the lookup, so numbers
				// and dates in args follow that locale.
				result = new MessageFormat(result, locale).format(args, new StringBuffer(), null).toString();
		}
		return result;    
	} 
}
