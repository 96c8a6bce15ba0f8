/*
 * Stand-in for the management server's thread context: the locale of the user a thread works for.
 */
package com.ibm.sysmgmt.utils;

import java.util.Locale;

public interface IThreadContext {

    Locale getLocale();
}
