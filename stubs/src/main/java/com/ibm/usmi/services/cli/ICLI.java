/*
 * Stand-in for the management server's CLI extension type: an extension offers each of its
 * commands as a public method named after it, taking (Locale, String[] args, String[] fileBuffers,
 * Writer out, Writer err, Reader stdin) and returning the command's exit code.
 */
package com.ibm.usmi.services.cli;

public interface ICLI {
}
