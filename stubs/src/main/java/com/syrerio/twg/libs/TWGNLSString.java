/*
 * Stand-in for the engine's national-language text: a key of a resource bundle, shown as the
 * bundle's text in the default locale (the key itself if the bundle has none).
 */
package com.syrerio.twg.libs;

import java.util.Locale;

public class TWGNLSString {

    private final String key;
    private final String bundleName;

    public TWGNLSString(String key, String bundleName) {
        this.key = key;
        this.bundleName = bundleName;
    }

    @Override
    public String toString() {
        return new MultiLocaleBundle(bundleName).getString(Locale.getDefault(), key, key);
    }
}
