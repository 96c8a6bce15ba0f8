/*
 * Stand-in for ICU's message format: java.text.MessageFormat does the formatting.
 */
package com.ibm.icu.text;

import java.util.Locale;

public class MessageFormat extends java.text.MessageFormat {

    private static final long serialVersionUID = 1L;

    /**
     * ICU's named arguments and plural styles throw here, unlike ICU.
     */
    public MessageFormat(String pattern, Locale locale) {
        super(pattern, locale);
    }
}
