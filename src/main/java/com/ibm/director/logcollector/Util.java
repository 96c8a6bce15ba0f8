package com.ibm.director.logcollector;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Settings and checks shared by the log collector's commands.
 */
public class Util {

    /** The server's install directory, as the server's own programs name it. */
    private static final String PROP_DIRECTOR_ROOT = "twg.directory.root";

    /** Milliseconds a command may run: 900 seconds unless -t says otherwise. */
    private static int timeout = 900000;

    /** Whether the server is active; asked once, on first use. */
    private static Boolean isdActive = null;

    public static boolean isWindows() {
        // Any os.name starting with "Windows", in that case, counts as Windows.
        return System.getProperty("os.name").startsWith("Windows");
    }

    /**
     * The path with the separators of the given OS type ("windows..." or another system; an empty
     * type means this system). A missing path is empty.
     */
    public static String formatFilePath(String path, String osType) {
        if (path == null) {
            return "";
        }
        boolean windows = (osType == null || osType.length() == 0) ? isWindows()
            : osType.toLowerCase().startsWith("windows");
        // Only separators are swapped. "logs/a.txt" with type "Windows 10" gives "logs\a.txt", and
        // "logs\a.txt" with "Linux" gives "logs/a.txt".
        return windows ? path.replace('/', '\\') : path.replace('\\', '/');
    }

    public static boolean isAbsolutePath(String path) {
        return new File(path).isAbsolute();
    }

    public static int getTimeout() {
        return timeout;
    }

    public static void setTimeout(int milliseconds) {
        // isISDActive uses this as its wait limit, but only on its first call, since the answer is
        // then cached.
        timeout = milliseconds;
    }

    /** The server's install directory: the setting twg.directory.root, else the working directory. */
    public static String getDirectorRoot() {
        return System.getProperty(PROP_DIRECTOR_ROOT, System.getProperty("user.dir"));
    }

    /**
     * Whether the server is active: its runtime's status tool (lwi/bin/lwistatus under the install
     * directory) ends with exit code 0. A tool that is missing or does not end in time means not
     * active. The answer is kept for the rest of the run.
     */
    public static synchronized boolean isISDActive() {
        // Synchronized, so concurrent first callers start the status tool only once.
        if (isdActive == null) {
            String status = getDirectorRoot() + File.separator + "lwi" + File.separator + "bin"
                + File.separator + "lwistatus" + (isWindows() ? ".bat" : ".sh");
            try {
                Process process = new ProcessBuilder(status).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                // exitValue is read only when waitFor returned true, because it throws while the
                // process is still running.
                isdActive = process.waitFor(timeout, TimeUnit.MILLISECONDS) && process.exitValue() == 0;
                // Ends a tool that is still running after the timeout. On one that has already
                // exited it has no effect.
                process.destroy();
            } catch (IOException | InterruptedException e) {
                // A failed start or an interrupt is cached the same as an inactive server, so the
                // tool is not tried again.
                isdActive = Boolean.FALSE;
            }
        }
        return isdActive;
    }
}
