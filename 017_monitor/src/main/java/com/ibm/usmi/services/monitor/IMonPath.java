/*
 * Declares a path made of string levels that can be extended, read by index or as an array,
 * copied, compared, and given a locale as a string or a Locale.
 */
package com.ibm.usmi.services.monitor;

import java.util.Locale;

public interface IMonPath
{
	static final String COPYRIGHT =
		"\n\nLicensed Materials - Property of Acme Systems\n\n" +
		"(C) Copyright Acme Systems 1999, 2010 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with\n" +
		"Acme Systems.\n\n\n";

	/**
	 * Returns an IMonPath, so calls can be chained; the interface leaves open whether that is the
	 * same object.
	 */
	IMonPath addLevel(String s) ;
	int getLevels();
	String getLevel(final int i) ;
	Object clone();
	boolean equals(final Object other);
	void setLocale(String l);
	void setLocale(Locale locale);
	Locale getLocale();
	String[] toArray();
	String toString();
}
