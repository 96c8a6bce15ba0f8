/*
 * Stand-in for the engine's resource bundle of several locales: it reads a text of the named
 * bundle in the locale asked for (java.util.ResourceBundle).
 */
package com.syrerio.twg.libs;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MultiLocaleBundle {

    private final String bundleName;

    public MultiLocaleBundle(String bundleName) {
        this.bundleName = bundleName;
    }

    /** The text of the key in the locale, or the default text if the bundle has none. */
    public String getString(Locale locale, String key, String defaultText) {
        try {
            return ResourceBundle.getBundle(bundleName, locale).getString(key);
        } catch (MissingResourceException e) {
            return defaultText;
        }
    }
}
