package com.syrerio.twg.engine.slp;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SLP settings. Message tracing follows the level of the
 * "com.syrerio.twg.engine.slp" logger: FINEST turns high tracing on.
 */
public final class Configuration {

    private static final Configuration INSTANCE = new Configuration ();

    private Configuration () {
    }

    public static Configuration getInstance () {
        return INSTANCE;
    }

    public boolean isDebugHighEnabled () {
        // Read on every call rather than cached, so a logger level changed at run time takes
        // effect at once.
        return Logger.getLogger ("com.syrerio.twg.engine.slp").isLoggable (Level.FINEST);
    }
}
