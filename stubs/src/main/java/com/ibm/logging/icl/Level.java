/*
 * Stand-in for the logging toolkit's level: each level names the java.util.logging level it is
 * logged at.
 */
package com.ibm.logging.icl;

public final class Level {

    public static final Level FINE = new Level(java.util.logging.Level.FINE);
    public static final Level ERROR = new Level(java.util.logging.Level.SEVERE);

    private final java.util.logging.Level julLevel;

    private Level(java.util.logging.Level julLevel) {
        this.julLevel = julLevel;
    }

    java.util.logging.Level julLevel() {
        return julLevel;
    }
}
