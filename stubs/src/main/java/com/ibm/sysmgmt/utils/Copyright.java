/*
 * Stand-in for the management server's copyright annotation: it carries the copyright text of the
 * class it marks.
 */
package com.ibm.sysmgmt.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Copyright {
    String[] value() default {};
}
