/*
 * Configures a local common agent against an Agent Manager as a one-shot command-line sequence,
 * then polls until each step shows that it took effect. main checks the root directory property,
 * copies LWI property files into the system properties and rewrites two lines of
 * virtualhost.properties. When the configuration marks the Agent Manager as embedded, main
 * snapshots the LWI link files and platform.xml, starts the runtime on a background thread, and
 * later registers the toolkit and sets up the authorization user. It then fetches the Agent
 * Manager instance ID, runs the agent configure tool, and polls in turn for certificate files, the
 * SLP managed advertisement and a matching agent record, with each wait bounded by DELAY_RETRIES
 * and DELAY_SLEEP_SECONDS. Each step returns a failure count that main adds into the exit code,
 * and the static lwiStartThread and backupFiles fields let normal exit, the shutdown hook and the
 * uncaught-exception handler all reach the same stop-and-restore path.
 */
package com.ibm.usmi.client.cas.setup;

import com.ibm.tivoli.cas.client.Repository;
import com.ibm.tivoli.cas.client.config.AMConfig;
import com.ibm.tivoli.cas.client.config.AMConfigImpl;
import com.ibm.tivoli.cas.client.internal.NoTrustStoreException;
import com.ibm.tivoli.cas.client.manager.AMClient;
import com.ibm.tivoli.cas.client.manager.AMClientFactory;
import com.ibm.tivoli.cas.client.service.CommonAgentQueryServiceClient;
import com.ibm.tivoli.cas.manager.query.agent.client.AndCriterion;
import com.ibm.tivoli.cas.manager.query.agent.client.CompositeCriterion;
import com.ibm.tivoli.cas.manager.query.agent.client.CriterionFactory;
import com.ibm.tivoli.cas.manager.query.agent.client.QueryDetailLevel;
import com.ibm.tivoli.cas.utils.GUIDHelper;
import com.syrerio.agentmgr.resources.Agent;
import com.syrerio.agentmgr.resources.AgentContactInfo;
import com.syrerio.agentmgr.resources.AgentDescription;
import com.syrerio.agentmgr.resources.AgentQueryResults;
import com.syrerio.agentmgr.resources.EndpointDescription;
import com.syrerio.agentmgr.resources.ManagerDescription;
import com.syrerio.twg.engine.slp.ServiceLocation;
import com.syrerio.twg.engine.slp.ServiceLocationException;
import com.syrerio.twg.engine.slp.UserAgent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Setup utility for the CAS embedded agent that configures Agent Manager and
 * monitors various setup state indicators.
 */
public class CasSetup extends Thread {
    /**
     * Used as the source class in entering/exiting trace calls, and as the feature, product and
     * owner name when getAMClient registers a manager.
     */
    private static final String CLASSNAME = CasSetup.class.getName();
    /**
     * The logger is named after the package, so its level and handlers are shared with any other
     * class that asks for the same package name.
     */
    private static final Logger logger = Logger.getLogger(CasSetup.class.getPackage().getName());

    /**
     * main exits with code 1 when this property is unset or is not a directory. Every LWI path
     * below is built from it once, at class initialization, so it has to be set when the JVM
     * starts.
     */
    private static final String PROP_TWG_DIRECTORY_ROOT = "twg.directory.root";
    /**
     * The os.name check ignores case. It picks the script extension, decides whether paths are
     * quoted, and adds the -exit argument in getLwiStatus.
     */
    private static final boolean IS_WINDOWS = System.getProperty("os.name").toUpperCase()
            .contains("WINDOWS");
    /**
     * For example, the start script resolves to lwistart.bat on Windows and lwistart.sh elsewhere.
     */
    private static final String SCRIPT_EXT = IS_WINDOWS ? ".bat" : ".sh";
    private static final String LWI_DIR = System.getProperty(PROP_TWG_DIRECTORY_ROOT)
            + File.separator + "lwi";
    private static final String LWI_BIN_DIR = LWI_DIR + File.separator + "bin";
    private static final String LWI_START = LWI_BIN_DIR + File.separator + "lwistart" + SCRIPT_EXT;
    private static final String LWI_STOP = LWI_BIN_DIR + File.separator + "lwistop" + SCRIPT_EXT;
    private static final String LWI_STATUS = LWI_BIN_DIR + File.separator + "lwistatus"
            + SCRIPT_EXT;
    private static final String LWI_CONF_DIR = LWI_DIR + File.separator + "conf"; // lwi
                                                                                  // config
                                                                                  // dir
    private static final String LWI_CONF_OVERRIDES_DIR = LWI_CONF_DIR + File.separator
            + "overrides"; // lwi
                           // overrides
                           // dir
    private static final String LWI_LINKS_DIR = LWI_DIR + File.separator + "runtime"
            + File.separator + "core" + File.separator + "eclipse" + File.separator + "links";
    private static final String AM_PROFILE_DIR = LWI_DIR + File.separator + "runtime"
            + File.separator + "agentmanager"; // agent
                                               // manager
    private static final String AUTHORIZATION_XML_FILE = AM_PROFILE_DIR + File.separator
            + "eclipse" + File.separator + "plugins" + File.separator + "com.ibm.tivoli.cas.manager"
            + File.separator + "config" + File.separator + "Authorization.xml";

    private static final String AM_TOOLKIT_DIR = AM_PROFILE_DIR + File.separator + "toolkit";
    private static final String AM_TOOLKIT_BIN_DIR = AM_TOOLKIT_DIR + File.separator + "bin";
    private static final String REGISTRATION_TOOL = AM_TOOLKIT_BIN_DIR + File.separator
            + "RegistrationTool" + SCRIPT_EXT;
    private static final String AUTH_ADD_USER_TOOL = AM_TOOLKIT_BIN_DIR + File.separator
            + "AuthAddUser" + SCRIPT_EXT;
    private static final String AUTH_REMOVE_USER_TOOL = AM_TOOLKIT_BIN_DIR + File.separator
            + "AuthRemoveUser" + SCRIPT_EXT;
    private static final String AM_TOOLKIT_CONFIG_DIR = AM_TOOLKIT_DIR + File.separator + "config";
    /**
     * configureAmConnectionProps overwrites four keys in this file: host, plain port, context root
     * and base directory.
     */
    private static final String AM_CONNECTION_PROPERTIES = AM_TOOLKIT_CONFIG_DIR + File.separator
            + "AMconnection.properties";

    private static final String AGENT_BASE_DIR = System.getProperty("agent.directory.root"); // embedded
                                                                                             // agent
                                                                                             // installation
                                                                                             // location
    private static final String AGENT_PROFILE_DIR = AGENT_BASE_DIR + File.separator + "runtime"
            + File.separator + "agent"; // agent
                                        // profile
                                        // directory
    private static final String AGENT_ENDPOINT_SCRIPT = AGENT_PROFILE_DIR + File.separator + "bin"
            + File.separator + "endpoint" + SCRIPT_EXT;
    private static final String AGENT_CERT_DIR = AGENT_PROFILE_DIR + File.separator + "cert"; // agent
                                                                                              // certificates
                                                                                              // directory
    private static final String AGENT_CONFIG_DIR = AGENT_PROFILE_DIR + File.separator + "config";
    private static final String AGENT_TOOLKIT_BIN_DIR = AGENT_PROFILE_DIR + File.separator
            + "toolkit" + File.separator + "bin";
    private static final String AGENT_CONFIGURE_TOOL = AGENT_TOOLKIT_BIN_DIR + File.separator
            + "configure" + SCRIPT_EXT;
    /**
     * nonstop.properties in this directory supplies the "port" and "myport" values that
     * configureEmbeddedAgent passes as -jport and -nport.
     */
    private static final String AGENT_NONSTOP_CONFIG_DIR = AGENT_BASE_DIR + File.separator
            + "runtime" + File.separator + "nonstop" + File.separator + "config";

    /**
     * Defaults to 120 tries. With the default 5-second delay, each polling loop sleeps for at most
     * 120 × 5 = 600 seconds. A non-numeric value makes Integer.parseInt throw during class
     * initialization.
     */
    private static final int DELAY_RETRIES = Integer.parseInt(System.getProperty(
            "com.ibm.usmi.client.cas.setup.num_retries", "120"));
    /**
     * The delay is in seconds. It is multiplied by 1000 both for CasSetupUtils.sleep and for the
     * join timeout in stopEmbeddedAM.
     */
    private static final int DELAY_SLEEP_SECONDS = Integer.parseInt(System.getProperty(
            "com.ibm.usmi.client.cas.setup.delay", "5"));

    /**
     * Progress lines are printed with print and left open; one of these two words completes each
     * line with println.
     */
    private static final String SUCCESS_MSG = "OK";
    private static final String FAILED_MSG = "FAILED";

    /**
     * This field is volatile because the main thread writes it while the shutdown hook and the
     * exception handler read it. A non-null value means this process launched LWI and has not yet
     * seen it stop.
     */
    private static volatile Thread lwiStartThread = null;

    /**
     * Holds the snapshot taken by createLwiBackup, keyed by absolute path. It is set just before
     * LWI starts and is restored and cleared only after stopEmbeddedAM sees the start thread end.
     */
    private static volatile Map<String, byte[]> backupFiles = null;

    private static String virtualhost_Properties = "virtualhost.properties";

    /**
     * This array is paired with replacedContents by index. Each entry is compared against whole
     * lines, ignoring case, inside replaceContent.
     */
    private static String[] originalContents = new String[] { "/AgentMgr=[9511,9512,9513]",
            "/AgentRecoveryService=9513" };

    private static String[] replacedContents = new String[] { "/AgentMgr=*:[9511,9512,9513]",
            "/AgentRecoveryService=*:9513" };

    /**
     * Runs the LWI status script and returns its exit code, but only when the script printed
     * something. An empty output gives -1 whatever the exit code was. Callers treat 0 as "active",
     * so a silent exit 0 still counts as not active.
     */
    private static int getLwiStatus() {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "getLwiStatus");
        }

        int status = -1;

        ProcessBuilder pb = null;
        if (IS_WINDOWS) {
            pb = new ProcessBuilder(patchWindowsCommand(LWI_STATUS), "-exit");
        } else {
            pb = new ProcessBuilder(LWI_STATUS);
        }
        // The script runs from its own bin directory, so any relative paths it uses resolve there.
        pb.directory(new File(LWI_BIN_DIR));
        // Stderr is merged into stdout, so error text alone is enough to make the output non-empty
        // and have the exit code used.
        pb.redirectErrorStream(true);
        ProcessResult result = CasSetupUtils.executeProcess(pb);

        if (result.getStdout() != null && result.getStdout().length() > 0) {
            status = result.getExitCode();
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "getLwiStatus", Integer.valueOf(status));
        }

        return status;
    }

    /**
     * On Windows the path is wrapped in double quotes, so C:\x\lwistop.bat becomes
     * "C:\x\lwistop.bat"; on other platforms it is returned unchanged.
     */
    private static String patchWindowsCommand(String command) {
        if (IS_WINDOWS) {
            command = "\"" + command + "\"";
        }

        return command;
    }

    /**
     * Copies LWI configuration into the system properties. It loads config, security and database
     * properties first, then every .properties file in the overrides directory.
     */
    private static void loadLwiPropertyFiles() {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "loadLwiPropertyFiles");
        }

        File[] configFiles = { new File(LWI_CONF_DIR, "config.properties"),
                new File(LWI_CONF_DIR, "security.properties"),
                new File(LWI_CONF_DIR, "database.properties") };
        for (File configFile : configFiles) {
            // A base file that is missing is skipped silently. An IOException on any file is
            // logged, and loading carries on with the next file.
            if (configFile.isFile()) {
                logger.log(Level.FINE, "Loading: " + configFile.getName());
                try {
                    CasSetupUtils.loadAndSetProperties(configFile, System.getProperties());
                } catch (IOException e) {
                    logger.log(Level.WARNING, "exception:", e);
                }
            }
        }

        FileFilter propertiesFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // The filter keeps only regular files whose names end in ".properties", ignoring
                // case.
                return pathname.isFile()
                        && pathname.getName().toLowerCase().endsWith(".properties");
            }
        };

        File[] overridesFiles = new File(LWI_CONF_OVERRIDES_DIR).listFiles(propertiesFilter);
        // listFiles returns null when the overrides directory is missing or is not a directory; in
        // that case no overrides are loaded.
        if (overridesFiles != null) {
            // listFiles gives no guaranteed order, so the files are sorted by pathname to make the
            // load order repeatable from run to run.
            Arrays.sort(overridesFiles);
            for (File overrideFile : overridesFiles) {
                logger.log(Level.FINE, "Loading: " + overrideFile.getName());
                try {
                    CasSetupUtils.loadAndSetProperties(overrideFile, System.getProperties());
                } catch (IOException e) {
                    logger.log(Level.WARNING, "exception:", e);
                }
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "loadLwiPropertyFiles");
        }
    }

    /**
     * Reads a whole file into a byte array, using the caller's buffer as scratch space so one
     * buffer serves many calls. Any failure is logged and gives null.
     */
    private static byte[] loadFile(byte[] buf, File file) {
        int numRead = -1;
        InputStream is = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] contents = null;
        try {
            is = new BufferedInputStream(new FileInputStream(file));
            // read returns -1 at end of file. Each chunk is appended using only the count actually
            // read, so a short last read copies no stale buffer bytes.
            while ((numRead = is.read(buf)) >= 0) {
                baos.write(buf, 0, numRead);
            }
            contents = baos.toByteArray();
        } catch (Exception e) {
            logger.log(Level.WARNING, "exception:", e);
            return contents;
        } finally {
            CasSetupUtils.close(is);
        }

        return contents;
    }

    /**
     * Captures every regular file in the links directory, plus
     * conf/org.eclipse.update/platform.xml, keyed by absolute path. A file that cannot be read is
     * left out and will not be restored. If neither location exists, the map is empty.
     */
    private static Map<String, byte[]> createLwiBackup() {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "createLwiBackup");
        }

        byte[] contents = null;
        byte[] buf = new byte[1024];
        Map<String, byte[]> ret = new HashMap<String, byte[]>();

        File linksDir = new File(LWI_LINKS_DIR);

        if (linksDir.isDirectory()) {
            File[] links = linksDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile();
                }
            });

            if (links != null) {
                for (File linkFile : links) {
                    if ((contents = loadFile(buf, linkFile)) != null) {
                        ret.put(linkFile.getAbsolutePath(), contents);
                    }
                }
            }
        }

        File platformXml = new File(LWI_CONF_DIR, "org.eclipse.update/platform.xml");
        if (platformXml.isFile() && (contents = loadFile(buf, platformXml)) != null) {
            ret.put(platformXml.getAbsolutePath(), contents);
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "createLwiBackup", ret);
        }

        return ret;
    }

    /**
     * Deletes every link file whose absolute path is not in the snapshot, because those files
     * appeared after the backup. It then rewrites every snapshotted file with its saved bytes,
     * putting the links directory and platform.xml back to their state before the start. Keys must
     * match the getAbsolutePath strings used by createLwiBackup.
     */
    private static void restoreLwiBackup(Map<String, byte[]> backupFiles) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "restoreLwiBackup", backupFiles);
        }

        FileOutputStream fos = null;
        File linksDir = new File(LWI_LINKS_DIR);
        if (linksDir.isDirectory()) {
            File[] currentLinks = linksDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile();
                }
            });

            for (File currentLink : currentLinks) {
                if (!backupFiles.containsKey(currentLink.getAbsolutePath())) {
                    // A file that cannot be deleted now is marked for deletion when the JVM exits.
                    if (!currentLink.delete()) {
                        currentLink.deleteOnExit();
                    }
                }
            }
        }

        // FileOutputStream truncates each file before writing, so the saved bytes replace the
        // current content exactly. A failure on one file is logged and the remaining files are
        // still written.
        for (Map.Entry<String, byte[]> backupEntry : backupFiles.entrySet()) {
            fos = null;
            try {
                fos = new FileOutputStream(backupEntry.getKey());
                fos.write(backupEntry.getValue());
                fos.flush();
            } catch (Exception e) {
                logger.log(Level.WARNING, "exception:", e);
            } finally {
                CasSetupUtils.close(fos);
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "restoreLwiBackup");
        }
    }

    /**
     * Polls the Agent Manager instance ID at the configured host and port. The first try is
     * immediate, and the delay comes only after a failed try. If all DELAY_RETRIES tries fail it
     * returns null, which main turns into an exit.
     */
    private static String getAMId(AMInstallConfiguration config) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "getAMId", config);
        }

        System.out.print("Retrieving Agent Manager Instance ID... ");

        String amID = null;
        for (int i = 0; i < DELAY_RETRIES; i++) {
            amID = CasSetupUtils.getAgentManagerInstanceId(config.getAmHost(), config.getAmPort());
            if (amID != null) {
                break;
            }

            logger.log(Level.INFO, "Waiting " + DELAY_SLEEP_SECONDS
                    + "s for Agent Manager to become available");
            CasSetupUtils.sleep(DELAY_SLEEP_SECONDS * 1000);
        }
        if (amID != null) {
            System.out.println(SUCCESS_MSG);
        } else {
            System.out.println(FAILED_MSG);
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "getAMId", amID);
        }

        return amID;
    }

    /**
     * Takes the snapshot before launching, so a later restore returns the files to their state
     * before LWI ran. lwistart runs on its own thread, which stopEmbeddedAM joins to learn that
     * LWI has stopped, while this method polls the status script. Returns 0 once the status
     * reports 0, or 1 after DELAY_RETRIES checks.
     */
    private static int startEmbeddedAM() {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "startEmbeddedAM");
        }

        int rc = 0;

        backupFiles = createLwiBackup();

        System.out.print("Starting Agent Manager... ");

        lwiStartThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Launches LWI with the AgentManager profile and with the console turned off.
                ProcessBuilder pb = new ProcessBuilder(patchWindowsCommand(LWI_START),
                        "com.ibm.lwi.profile=profile.AgentManager", "-console=false");
                pb.directory(new File(LWI_BIN_DIR));
                pb.redirectErrorStream(true);

                CasSetupUtils.executeProcess(pb);
            }
        });

        // The launch thread starts before the handler and the hook are installed; both check
        // lwiStartThread before acting.
        lwiStartThread.start();

        // The handler is installed on the calling thread. An exception that escapes it is printed
        // and logged, and LWI is stopped if this process started it.
        Thread.currentThread().setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                if (throwable != null) {
                    throwable.printStackTrace(System.err);
                    logger.log(Level.SEVERE, "exception:", throwable);
                }

                if (lwiStartThread != null) {
                    stopEmbeddedAM();
                }
            }
        });

        // The hook also runs on every System.exit in main. After a successful stop, lwiStartThread
        // is already null and the hook does nothing; after a timed-out stop, it tries again.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                if (lwiStartThread != null) {
                    stopEmbeddedAM();
                }
            }
        });

        boolean isLwiActive = false;
        // Each pass sleeps before checking, so the first status check happens one delay after the
        // launch.
        for (int i = 0; !isLwiActive && i < DELAY_RETRIES; i++) {
            logger.log(Level.INFO, "Waiting " + DELAY_SLEEP_SECONDS + "s for LWI to become active");
            CasSetupUtils.sleep(DELAY_SLEEP_SECONDS * 1000);

            int status = getLwiStatus();
            if (status == 0) {
                isLwiActive = true;
                break;
            }
        }
        if (isLwiActive) {
            System.out.println(SUCCESS_MSG);
        } else {
            System.out.println(FAILED_MSG);
            rc = 1;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "startEmbeddedAM", Integer.valueOf(rc));
        }

        return rc;
    }

    /**
     * Does nothing and returns 0 unless this process started LWI. Otherwise it runs lwistop and
     * joins the start thread up to DELAY_RETRIES times. Only when that thread has ended does it
     * clear the state and restore the snapshot. A timeout returns 1 and keeps the state, so a
     * later caller can try again.
     */
    private static int stopEmbeddedAM() {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "stopEmbeddedAM");
        }

        int rc = 0;

        if (lwiStartThread != null) {
            System.out.print("Stopping Agent Manager... ");

            ProcessBuilder pb = new ProcessBuilder(patchWindowsCommand(LWI_STOP));
            pb.directory(new File(LWI_BIN_DIR));
            pb.redirectErrorStream(true);
            CasSetupUtils.executeProcess(pb);

            boolean lwiStopped = false;
            for (int i = 0; i < DELAY_RETRIES; i++) {
                try {
                    logger.log(Level.INFO, "Waiting " + DELAY_SLEEP_SECONDS + "s for LWI to stop");
                    // join with a timeout returns whether or not the thread has ended, so a
                    // thread still alive leads to another try.
                    lwiStartThread.join(DELAY_SLEEP_SECONDS * 1000);
                    // The thread is still running after this wait, so the loop uses another try.
                    if (lwiStartThread.isAlive()) {
                        continue;
                    }
                    // The field is cleared before the restore, so the shutdown hook or the
                    // exception handler sees null and skips a second stop.
                    lwiStartThread = null;
                    lwiStopped = true;
                    if (backupFiles != null) {
                        restoreLwiBackup(backupFiles);
                        backupFiles = null;
                    }
                    break;
                } catch (InterruptedException e) {
                }
            }
            if (lwiStopped) {
                System.out.println(SUCCESS_MSG);
            } else {
                System.out.println(FAILED_MSG);
                logErr("Timed out waiting for LWI to stop.");
                rc++;
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "stopEmbeddedAM", Integer.valueOf(rc));
        }

        return rc;
    }

    /**
     * Loads AMconnection.properties, sets the host, plain port, context root "/AgentMgr" and an
     * absolute profile base directory, and saves the file back. Returns 1 on an IOException.
     * Unlike the other steps, it prints no progress line.
     */
    private static int configureAmConnectionProps(AMInstallConfiguration config) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "configureAmConnectionProps", config);
        }

        int rc = 0;
        File amConnectionFile = new File(AM_CONNECTION_PROPERTIES);
        try {
            Properties props = CasSetupUtils.loadProperties(amConnectionFile);
            props.setProperty("AgentManager.host", config.getAmHost());
            props.setProperty("AgentManager.plainPort", Integer.toString(config.getAmPort()));
            props.setProperty("AgentManager.contextRoot", "/AgentMgr");
            props.setProperty("AgentManager.baseDir",
                    (new File(AM_PROFILE_DIR)).getAbsolutePath());
            CasSetupUtils.saveProperties(props, amConnectionFile);
        } catch (IOException e) {
            logErr("Failed to update settings in file: %s", amConnectionFile.getAbsolutePath());
            rc++;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "configureAmConnectionProps", Integer.valueOf(rc));
        }

        return rc;
    }

    /**
     * Runs the toolkit RegistrationTool, passing the configured password as -amPassword. Returns 1
     * and logs the tool's exit code when the result does not report success.
     */
    private static int registerToolkit(AMInstallConfiguration config) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "registerToolkit", config);
        }

        System.out.print("Registering Agent Manager toolkit... ");

        int rc = 0;
        ProcessBuilder pb = new ProcessBuilder(patchWindowsCommand(REGISTRATION_TOOL),
                "-amPassword", config.getRmPass());
        pb.directory(new File(AM_TOOLKIT_BIN_DIR));
        pb.redirectErrorStream(true);
        ProcessResult result = CasSetupUtils.executeProcess(pb);

        if (result.succeeded()) {
            System.out.println(SUCCESS_MSG);
        } else {
            System.out.println(FAILED_MSG);
            logErr("%s failed with rc=%d", (new File(REGISTRATION_TOOL)).getName(),
                    result.getExitCode());
            rc++;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "registerToolkit", Integer.valueOf(rc));
        }

        return rc;
    }

    /**
     * Runs AuthRemoveUser for the given user, authenticating with the same configured password as
     * the toolkit password. Returns 1 on failure.
     */
    private static int authRemoveUser(AMInstallConfiguration config, String username) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "authRemoveUser", new Object[] { config, username });
        }

        System.out.printf("Removing Agent Manager user %s... ", username);

        int rc = 0;
        ProcessBuilder pb = new ProcessBuilder(patchWindowsCommand(AUTH_REMOVE_USER_TOOL),
                "-toolkitPassword", config.getRmPass(), "-user", username);
        pb.directory(new File(AM_TOOLKIT_BIN_DIR));
        pb.redirectErrorStream(true);
        ProcessResult result = CasSetupUtils.executeProcess(pb);

        if (result.succeeded()) {
            System.out.println(SUCCESS_MSG);
        } else {
            System.out.println(FAILED_MSG);
            logErr("%s failed with rc=%d", (new File(AUTH_REMOVE_USER_TOOL)).getName(),
                    result.getExitCode());
            rc++;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "authRemoveUser", Integer.valueOf(rc));
        }

        return rc;
    }

    /**
     * Runs AuthAddUser for the configured user, using the configured password as both the toolkit
     * password and the new user's password. Returns 1 on failure.
     */
    private static int authAddUser(AMInstallConfiguration config) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "authAddUser", config);
        }

        System.out.printf("Adding Agent Manager user %s... ", config.getRmUser());

        int rc = 0;
        // On Windows the auth type is passed as "*" with the quotes included; elsewhere it is
        // passed as a bare asterisk.
        ProcessBuilder pb = new ProcessBuilder(patchWindowsCommand(AUTH_ADD_USER_TOOL),
                "-toolkitPassword", config.getRmPass(), "-user", config.getRmUser(),
                "-authPassword", config.getRmPass(), "-authType", IS_WINDOWS ? "\"*\"" : "*");
        pb.directory(new File(AM_TOOLKIT_BIN_DIR));
        pb.redirectErrorStream(true);
        ProcessResult result = CasSetupUtils.executeProcess(pb);

        if (result.succeeded()) {
            System.out.println(SUCCESS_MSG);
        } else {
            System.out.println(FAILED_MSG);
            logErr("%s failed with rc=%d", (new File(AUTH_ADD_USER_TOOL)).getName(),
                    result.getExitCode());
            rc++;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "authAddUser", Integer.valueOf(rc));
        }

        return rc;
    }

    /**
     * Reads ep.port from the agent's endpoint.properties. It returns -1 when the file or the key
     * is missing or the value is not a number; parse errors are caught and logged.
     */
    private static int getCommonAgentPort() {
        int port = -1;

        File endpointProps = new File(AGENT_CONFIG_DIR, "endpoint.properties");
        if (endpointProps.isFile()) {
            try {
                Properties props = CasSetupUtils.loadProperties(endpointProps);
                String epPort = props.getProperty("ep.port");
                if (epPort != null) {
                    port = Integer.parseInt(epPort);
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "exception:", e);
            }
        }

        return port;
    }

    /**
     * Reads the "port" key of nonstop.properties, returning -1 when the file or key is missing or
     * the value does not parse.
     */
    private static int getNonstopJvmPort() {
        int port = -1;

        File configFile = new File(AGENT_NONSTOP_CONFIG_DIR, "nonstop.properties");
        if (configFile.isFile()) {
            try {
                Properties props = CasSetupUtils.loadProperties(configFile);
                String epPort = props.getProperty("port");
                if (epPort != null) {
                    port = Integer.parseInt(epPort);
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "exception:", e);
            }
        }

        return port;
    }

    /**
     * Reads the "myport" key of the same nonstop.properties file, which is loaded again here, and
     * applies the same -1 rules.
     */
    private static int getNonstopNativePort() {
        int port = -1;

        File configFile = new File(AGENT_NONSTOP_CONFIG_DIR, "nonstop.properties");
        if (configFile.isFile()) {
            try {
                Properties props = CasSetupUtils.loadProperties(configFile);
                String epPort = props.getProperty("myport");
                if (epPort != null) {
                    port = Integer.parseInt(epPort);
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "exception:", e);
            }
        }

        return port;
    }

    /* Verify a port number is available */
    private static boolean isPortAvailable(int portNum) {
        // Treats a port as free when a new ServerSocket can bind it on the wildcard address; the
        // socket is closed straight away. Any exception, including an out-of-range port number,
        // gives false.
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "isPortAvailable", Integer.valueOf(portNum));
        }

        boolean available = false;
        ServerSocket ss = null;
        try {
            ss = new ServerSocket();
            // Turning SO_REUSEADDR off makes the bind fail while an earlier socket on the port is
            // still in its timeout state, so such a port counts as busy.
            ss.setReuseAddress(false);
            ss.bind(new InetSocketAddress(portNum));
            available = true;
        } catch (Exception e) {
        } finally {
            if (ss != null) {
                try {
                    ss.close();
                } catch (Exception e) {
                }
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "isPortAvailable", Boolean.valueOf(available));
        }

        return available;
    }

    /**
     * Stops the agent endpoint, then waits until each known port is free. If the wait times out,
     * it goes on anyway. The configure tool then runs with the Agent Manager host and port, -force
     * and the registration password. A port flag is added only for a port that was read; for
     * example, an agent port of 12345 with both nonstop ports unknown adds just "-port 12345".
     */
    private static int configureEmbeddedAgent(AMInstallConfiguration config) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "configureEmbeddedAgent", config);
        }

        System.out.print("Configuring Common Agent... ");

        // The stop result is ignored, because its only purpose is to release the ports checked
        // below.
        CasSetupUtils.executeProcess(new ProcessBuilder(patchWindowsCommand(AGENT_ENDPOINT_SCRIPT), "stop"));

        int agentPort = getCommonAgentPort();
        int nonstopJvmPort = getNonstopJvmPort();
        int nonstopNativePort = getNonstopNativePort();
        for (int i = 0; i < DELAY_RETRIES; i++) {
            int portsAvailable = 0;
            // A port of -1 was never read and so cannot be in use; it counts as available
            // immediately.
            if (agentPort == -1 || isPortAvailable(agentPort)) {
                portsAvailable++;
            }
            if (nonstopJvmPort == -1 || isPortAvailable(nonstopJvmPort)) {
                portsAvailable++;
            }
            if (nonstopNativePort == -1 || isPortAvailable(nonstopNativePort)) {
                portsAvailable++;
            }

            // The count reaches 3 only when the agent port and both nonstop ports all pass.
            if (portsAvailable == 3) {
                break;
            }

            logger.log(Level.INFO, "Waiting " + DELAY_SLEEP_SECONDS
                    + "s for common agent ports to become available");
            CasSetupUtils.sleep(DELAY_SLEEP_SECONDS * 1000);
        }

        int rc = 0;

        List<String> command = new ArrayList<String>();
        command.add(patchWindowsCommand(AGENT_CONFIGURE_TOOL));
        command.add("-amhost");
        command.add(config.getAmHost());
        command.add("-amport");
        command.add(Integer.toString(config.getAmPort()));
        command.add("-force");
        command.add("-passwd");
        command.add(config.getRegPass());
        if (agentPort != -1) {
            command.add("-port");
            command.add(Integer.toString(agentPort));
        }
        if (nonstopJvmPort != -1) {
            command.add("-jport");
            command.add(Integer.toString(nonstopJvmPort));
        }
        if (nonstopNativePort != -1) {
            command.add("-nport");
            command.add(Integer.toString(nonstopNativePort));
        }

        ProcessBuilder pb = new ProcessBuilder(command);
        pb.directory(new File(AGENT_PROFILE_DIR));
        pb.redirectErrorStream(true);
        ProcessResult configureResult = CasSetupUtils.executeProcess(pb);

        if (configureResult.succeeded()) {
            System.out.println(SUCCESS_MSG);
        } else {
            System.out.println(FAILED_MSG);
            logErr("%s failed with rc=%d", (new File(AGENT_CONFIGURE_TOOL)).getName(),
                    configureResult.getExitCode());
            rc++;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "configureEmbeddedAgent", Integer.valueOf(rc));
        }

        return rc;
    }

    /**
     * Waits for four certificate files to exist with a non-zero length. A file is dropped from the
     * list the first time it qualifies and is not checked again. Returns the number still missing;
     * for example, if only pwd never appears, the result is 1, and main adds that to its exit
     * code.
     */
    private static int waitForAgentCerts() {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "waitForAgentCerts");
        }

        System.out.print("Waiting for Common Agent certificates... ");

        int rc = 0;

        List<File> certFiles = new LinkedList<File>();
        certFiles.add(new File(AGENT_CERT_DIR, "agentKeys.jks"));
        certFiles.add(new File(AGENT_CERT_DIR, "agentTrust.jks"));
        certFiles.add(new File(AGENT_CERT_DIR, "amRevocationList.crl"));
        certFiles.add(new File(AGENT_CERT_DIR, "pwd"));

        for (int i = 0; i < DELAY_RETRIES; i++) {
            for (Iterator<File> it = certFiles.iterator(); it.hasNext();) {
                File file = it.next();

                if (file.exists() && file.length() > 0) {
                    it.remove();
                }
            }

            if (certFiles.size() == 0) {
                break;
            }

            logger.log(Level.INFO, "Waiting " + DELAY_SLEEP_SECONDS
                    + "s for Agent certificates to be created");
            CasSetupUtils.sleep(DELAY_SLEEP_SECONDS * 1000);
        }

        rc = certFiles.size();

        if (rc == 0) {
            System.out.println(SUCCESS_MSG);
        } else {
            System.out.println(FAILED_MSG);
            logger.warning("Failed to create files: " + certFiles);
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "waitForAgentCerts", Integer.valueOf(rc));
        }

        return rc;
    }

    /**
     * Retrieve the local IP address of the current machine
     */
    private static String getLocalIPAddress() {
        // This default is never returned from here. The method either returns a reachable
        // local-host address or falls back to getLoopbackIPAddress, and a failure in getLocalHost
        // is logged before the fallback.
        String hostname = "127.0.0.1"; // Set a default hostname

        try {
            InetAddress address = InetAddress.getLocalHost();
            hostname = address.getHostAddress();

            if (testReachable(hostname)) {
                return hostname;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "exception:", e);
        }

        return getLoopbackIPAddress();
    }

    private static String getLoopbackIPAddress() {
        String loopbackIP = "127.0.0.1"; // Set a default hostname

        if (testReachable("127.0.0.1")) {
            return "127.0.0.1";
        }

        // If IPv4 loopback address is not available, try IPv6 loopback
        if (testReachable("::1")) {
            return "::1";
        }

        return loopbackIP;
    }

    /**
     * getByName parses a literal address without a lookup. An unknown name raises
     * UnknownHostException, which is an IOException and gives false. isReachable waits up to
     * 30,000 ms.
     */
    private static boolean testReachable(String hostname) {
        boolean isReachable = false;

        try {
            InetAddress address = InetAddress.getByName(hostname);
            isReachable = address.isReachable(30 * 1000);
        } catch (IOException e) {
            logger.log(Level.WARNING, "exception:", e);
        }

        return isReachable;
    }

    /**
     * Starts SLP, then repeatedly asks the user agent whether an agent at the local address is
     * advertised as managed. After all retries fail, it makes one final check at the loopback
     * address. A ServiceLocationException is logged and leaves the result false, so the method
     * returns 1.
     */
    private static int waitForAgentSLPManaged() {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "waitForAgentSLPManaged");
        }

        System.out.print("Waiting for Common Agent SLP advertisement... ");

        int rc = 0;

        boolean isManaged = false;
        try {
            ServiceLocation.initialize();

            UserAgent ua = ServiceLocation.getUserAgent();
            // The address is resolved once, before the loop, and may itself take up to 30 seconds
            // per reachability test.
            String address = getLocalIPAddress();
            for (int i = 0; i < DELAY_RETRIES; i++) {
                isManaged = CasSetupUtils.isUsmiAgentManaged(ua, address);
                if (isManaged) {
                    break;
                }

                logger.log(Level.INFO, "Waiting " + DELAY_SLEEP_SECONDS
                        + "s for Agent to become managed");
                CasSetupUtils.sleep(DELAY_SLEEP_SECONDS * 1000);
            }

            if (!isManaged) {
                address = getLoopbackIPAddress();
                logger.log(Level.INFO, "Test Agent managed status from Loopback IP {0}", address);
                isManaged = CasSetupUtils.isUsmiAgentManaged(ua, address);
            }

            ServiceLocation.terminate();
        } catch (ServiceLocationException e) {
            logger.log(Level.WARNING, "exception:", e);
        }

        if (isManaged) {
            System.out.println(SUCCESS_MSG);
        } else {
            System.out.println(FAILED_MSG);
            logErr("Agent failed to register SLP managed attribute.");
            rc++;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "waitForAgentSLPManaged", Integer.valueOf(rc));
        }

        return rc;
    }

    /**
     * Builds a client for the configured host with the configured port as the catalog port, backed
     * by a new in-memory repository, and initializes it. On NoTrustStoreException it registers a
     * manager description, using an ID derived from the repository's instance ID and the
     * configured user and password. Other failures are logged. The client is returned whether or
     * not that registration worked.
     */
    private static AMClient getAMClient(AMInstallConfiguration cfg) {
        AMClient client = null;

        AMConfig config = new AMConfigImpl(cfg.getAmHost());
        config.setCatalogPort(cfg.getAmPort());

        Repository repos = new MemoryRepository();

        try {
            client = AMClientFactory.getAMClient(repos, config);
            client.init();
        } catch (NoTrustStoreException e) {
            try {
                ManagerDescription description = new ManagerDescription();
                description.setID(GUIDHelper.getInstanceId(repos.getInstanceID()));
                description.setFeatureName(CLASSNAME);
                description.setProductName(CLASSNAME);
                description.setOwnerName(CLASSNAME);
                client.registerManager(description, cfg.getRmUser(), cfg.getRmPass());
            } catch (Exception inner) {
                logger.log(Level.WARNING, "exception:", inner);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "exception:", e);
        }

        return client;
    }

    /**
     * Asks the Agent Manager for every agent that is not deleted, with agent, endpoint, status and
     * contact details. Any record with no GUID, no contact info, no registration time or observed
     * IP, or no endpoint ID is skipped. Among the rest it keeps the one whose endpoint ID matches
     * this host's GUID, ignoring case, with the latest registration time. It returns null when
     * nothing matches or the query throws.
     */
    private static Agent queryLocalAgent(AMClient client) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "queryLocalAgent", client);
        }

        Agent agent = null;

        try {
            String localGuid = GUIDHelper.getHostId();
            CommonAgentQueryServiceClient queryClient = client.getCommonAgentQueryServiceClient();
            CriterionFactory cf = CriterionFactory.getInstance();
            AndCriterion criterion = cf.createEmptyAndCriterion();
            CompositeCriterion notDeleted = cf.createNotDeletedCriterion(true);
            criterion.setCriteria(new CompositeCriterion[] { notDeleted });
            AgentQueryResults results = queryClient.queryAgents(criterion, new QueryDetailLevel[] {
                    QueryDetailLevel.AGENT, QueryDetailLevel.ENDPOINT, QueryDetailLevel.STATUS,
                    QueryDetailLevel.CONTACT }, -1, null);
            Agent[] agents = results.getAgents();
            logger.fine(String.format("Query found %d agent(s).",
                    Integer.valueOf((agents == null) ? 0 : agents.length)));
            if (agents != null) {
                Date regTime = null;
                for (int i = 0; i < agents.length; i++) {
                    if (agents[i].getGuid() == null) {
                        logger.fine("Agent GUID is null, skipping.");
                        continue;
                    }

                    AgentContactInfo[] info = agents[i].getAgentContactInfo();
                    if (info == null || info.length == 0) {
                        logger.fine("Agent contact info is null, skipping.");
                        continue;
                    }

                    AgentDescription agentDesc = agents[i].getAgentDescription();
                    if (agentDesc == null || agentDesc.getRegistrationTime() == null
                            || agentDesc.getObservedIPAddress() == null) {
                        logger.fine("Agent description is null, skipping.");
                        continue;
                    }

                    EndpointDescription endpointDesc = agents[i].getEndpointDescription();
                    if (endpointDesc == null || endpointDesc.getEndpointID() == null) {
                        logger.fine("Agent endpoint description is null, skipping.");
                        continue;
                    }

                    String id = endpointDesc.getEndpointID();
                    // The first match is taken unconditionally because agent is still null. A
                    // later match replaces it only if its registration time is strictly later, so
                    // with matches at 10:00 and 10:05 the 10:05 record wins, and on a tie the
                    // earlier record in the array stays.
                    if (localGuid.equalsIgnoreCase(id)
                            && (agent == null || agentDesc.getRegistrationTime().after(regTime))) {
                        agent = agents[i];
                        regTime = agentDesc.getRegistrationTime();
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "exception:", e);
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "queryLocalAgent", agent);
        }

        return agent;
    }

    /**
     * Treats the appearance of a matching agent record in queryLocalAgent as proof that a status
     * report arrived, polling up to DELAY_RETRIES times. Afterwards the client deregisters itself
     * whether or not a record was found. If no client could be built, it reports FAILED without
     * polling.
     */
    private static int waitForAgentStatusReport(AMInstallConfiguration cfg) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "waitForAgentStatusReport", cfg);
        }

        int rc = 0;
        Agent localAgent;

        boolean statusReportSent = false;

        System.out.print("Waiting for Common Agent status report... ");

        AMClient client = getAMClient(cfg);
        if (client != null) {
            for (int i = 0; i < DELAY_RETRIES; i++) {
                localAgent = queryLocalAgent(client);
                if (localAgent != null) {
                    statusReportSent = true;
                    break;
                }

                logger.log(Level.INFO, "Waiting " + DELAY_SLEEP_SECONDS
                        + "s for Agent to send status report");
                CasSetupUtils.sleep(DELAY_SLEEP_SECONDS * 1000);
            }

            try {
                client.getDeregistrationService().deregisterSelf();
            } catch (Exception e) {
                logger.log(Level.WARNING, "exception:", e);
            }
        }

        if (statusReportSent) {
            System.out.println(SUCCESS_MSG);
        } else {
            System.out.println(FAILED_MSG);
            rc++;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "waitForAgentStatusReport", Integer.valueOf(rc));
        }

        return rc;
    }

    /**
     * The message is a Formatter pattern, so any literal percent sign in it must be written as %%.
     * It is logged at SEVERE and also printed to stderr.
     */
    private static void logErr(String msg, Object... args) {
        String err = String.format(msg, args);
        logger.severe(err);
        System.err.println(err);
    }

    /**
     * Parses Authorization.xml and collects the id attribute of every element whose raw tag name
     * is "user". A parse error is logged, and the ids gathered so far are returned, possibly none.
     * main uses this set to decide which users to remove before adding one.
     */
    private static Set<String> getAuthXmlUsers() {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, "getAuthXmlUsers");
        }

        final Set<String> users = new HashSet<String>();

        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(false);
            // Do not resolve external entities from the authorization file
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser sp = spf.newSAXParser();

            sp.parse(new File(AUTHORIZATION_XML_FILE), new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName,
                        Attributes attributes) throws SAXException {
                    super.startElement(uri, localName, qName, attributes);

                    // Namespace awareness is off, so qName holds the tag exactly as written in the
                    // file.
                    if ("user".equals(qName)) {
                        String id = attributes.getValue(uri, "id");
                        if (id != null) {
                            users.add(id);
                        }
                    }
                }
            });
        } catch (Exception e) {
            logger.log(Level.WARNING, "exception:", e);
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, "getAuthXmlUsers", users);
        }

        return users;
    }

    /**
     * Reads the whole file, swaps every line that equals the original ignoring case for the
     * replacement, and writes everything back with "\n" after each line. This also turns CRLF
     * endings into LF and adds a final newline. It returns true even when no line matched, so a
     * second run leaves replaced lines alone. It returns false when the file is missing or an
     * IOException occurs.
     */
    private static boolean replaceContent(File targetFile, String orignialContent,
            String replacedContent) {
        StringBuffer stringContent = new StringBuffer("");
        FileReader reader;
        try {
            reader = new FileReader(targetFile);
            BufferedReader br = new BufferedReader(reader);

            String lineContent;

            while ((lineContent = br.readLine()) != null) {
                // Because case is ignored, "/agentmgr=[9511,9512,9513]" would also be replaced.
                if (lineContent.equalsIgnoreCase(orignialContent)) {
                    stringContent.append(replacedContent + "\n");
                } else {
                    stringContent.append(lineContent + "\n");
                }
            }
            br.close();
            reader.close();
            // FileWriter truncates the file and writes it in the platform default charset, so the
            // buffered content fully replaces the old file.
            FileWriter writer = new FileWriter(targetFile);
            BufferedWriter bw = new BufferedWriter(writer);
            bw.write(stringContent.toString());
            bw.close();
            writer.close();
        } catch (FileNotFoundException e) {
            logErr("File <Director_dir>/lwi/conf/virtualhost.properties can't be found.");
            return false;
        } catch (IOException e) {
            logErr("Mannual <Director_dir>/lwi/conf/virtualhost.properties failed.");
            return false;
        }
        return true;
    }

    public static void main(String[] args) {
        int rc = 0;

        String twgRootDirProp = System.getProperty(PROP_TWG_DIRECTORY_ROOT);
        // Both checks run before any LWI path is used, and each ends the process with code 1.
        if (twgRootDirProp == null) {
            logErr("%s property not set", PROP_TWG_DIRECTORY_ROOT);
            System.exit(1);
        }

        File twgRootDir = new File(twgRootDirProp);
        if (!twgRootDir.isDirectory()) {
            logErr("%s property set to invalid directory", PROP_TWG_DIRECTORY_ROOT);
            System.exit(1);
        }

        // The LWI properties are loaded into the system properties before the install
        // configuration is read.
        loadLwiPropertyFiles();

        AMInstallConfiguration config = new AMInstallConfiguration();
        try {
            // A configuration that cannot be read ends the run with code 1 before anything is
            // changed on disk or started.
            config.loadDefaultConfiguration();
        } catch (IOException e) {
            logErr("Failed to load configuration settings from: %s. Agent Manager must be configured first.",
                    "agentmanagerconfig.properties");
            System.exit(1);
        }

        // This is the same path as LWI_CONF_DIR joined with the virtualhost file name.
        File targetFile = new File(LWI_DIR + File.separator + "conf" + File.separator
                + CasSetup.virtualhost_Properties);

        // A failed replacement is reported but does not stop the setup, and it adds nothing to rc.
        for (int i = 0; i < CasSetup.originalContents.length; i++) {
            if (replaceContent(targetFile, CasSetup.originalContents[i],
                    CasSetup.replacedContents[i])) {
                logger.log(Level.INFO,
                        "Replace " + CasSetup.originalContents[i] + " with "
                                + CasSetup.replacedContents[i]
                                + " in <Director_dir>/lwi/conf/virtualhost.properties successfully!");
            } else {
                logErr("Replace " + CasSetup.originalContents[i] + " with "
                        + CasSetup.replacedContents[i]
                        + " in <Director_dir>/lwi/conf/virtualhost.properties failed!");
            }
        }

        if (config.isEmbeddedAM()) {
            // stopEmbeddedAM stops only a runtime this process launched, so an LWI runtime that is
            // already active is rejected rather than being taken over.
            int status = getLwiStatus();
            if (status == 0) {
                logErr("LWI runtime is already active - it must be stopped first.");
                System.exit(1);
            }

            // A start that times out still goes through stopEmbeddedAM, so the exit code is 1 plus
            // that stop's result.
            rc = startEmbeddedAM();
            if (rc != 0) {
                logErr("Timed out waiting for LWI to start.");
                rc += stopEmbeddedAM();
                System.exit(rc);
            }
        }

        // The instance ID is fetched for an external Agent Manager as well; a null result stops
        // the embedded runtime, if any, and exits.
        String amID = getAMId(config);
        if (amID == null) {
            rc++;
            logErr("Connection to Agent Manager failed on host: %s, port: %d.", config.getAmHost(),
                    config.getAmPort());
            if (config.isEmbeddedAM()) {
                rc += stopEmbeddedAM();
            }

            System.exit(rc);
        }

        // Toolkit registration and user changes apply only to an embedded Agent Manager.
        if (config.isEmbeddedAM()) {
            rc += configureAmConnectionProps(config);

            int toolkitRc = registerToolkit(config);
            rc += toolkitRc;
            // User changes go ahead only when the toolkit registered, because the user tools
            // authenticate with the toolkit password.
            if (toolkitRc == 0) {
                Set<String> users = getAuthXmlUsers();
                // Existing entries are removed before the add. If the configured user is
                // "manager", it is removed once by this branch, the next branch skips it, and it
                // is then added back with the configured password.
                if (users.contains("manager")) {
                    rc += authRemoveUser(config, "manager");
                }

                if (users.contains(config.getRmUser()) && !"manager".equals(config.getRmUser())) {
                    rc += authRemoveUser(config, config.getRmUser());
                }

                rc += authAddUser(config);
            }
        }

        // Each agent wait runs only if the step before it returned 0, because configureRc always
        // holds the result of the latest step.
        int configureRc = configureEmbeddedAgent(config);
        rc += configureRc;
        if (configureRc == 0) {
            configureRc = waitForAgentCerts();
            rc += configureRc;
        }

        if (configureRc == 0) {
            configureRc = waitForAgentSLPManaged();
            rc += configureRc;
        }

        if (configureRc == 0) {
            rc += waitForAgentStatusReport(config);
        }

        // LWI is stopped last, which also restores the snapshot; a timed-out stop adds 1.
        if (config.isEmbeddedAM()) {
            rc += stopEmbeddedAM();
        }

        logger.log(Level.INFO, "Exiting with RC=" + rc);

        // The exit code is the sum of the failure counts. For example, two missing certificate
        // files plus a failed stop exit with 3.
        System.exit(rc);
    }
}
