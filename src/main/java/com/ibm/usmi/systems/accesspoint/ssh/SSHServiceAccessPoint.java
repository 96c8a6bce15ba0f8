/*
 * Implements an SSH access point for remote systems: it checks whether a host answers on its SSH
 * port, logs in and stores credentials, collects inventory by running shell commands, an uploaded
 * VBScript or small uploaded tools over SSH, and restarts a host with a shutdown command. query,
 * requestAccess and advancedRequestAccess each open a session from the remote session service and
 * hand its SecureSession to getProperties. getProperties builds a SystemRuntime for the target,
 * detects the OS type and fills the caller's PropertyHintList in place. The numeric OS type from
 * getOperatingSystem steers every later step: which commands run, which privilege rule applies and
 * how output is parsed. When reading the system GUID throws, a UID is generated, written to a file
 * on the host, and the GUID is asked for again. Protocol name and weights arrive through
 * setInitializationData and live in static fields shared by all instances.
 */
package com.ibm.usmi.systems.accesspoint.ssh;

import com.ibm.net.ssh.FileAttributes;
import com.ibm.net.ssh.Fingerprint;
import com.ibm.net.ssh.Handle;
import com.ibm.net.ssh.PrivateKeyFile;
import com.ibm.net.ssh.SecureFTP;
import com.ibm.net.ssh.SecureProcess;
import com.ibm.net.ssh.SecureSession;
import com.ibm.net.ssh.Status;
import com.ibm.security.auth.UsernamePrincipal;
import com.ibm.sysmgmt.core.runtime.SystemEnvironment;
import com.ibm.sysmgmt.core.runtime.SystemRuntime;
import com.ibm.sysmgmt.core.runtime.SystemRuntimeException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.utils.ByteBufferUtils;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.sysmgmt.utils.SecurityContext;
import com.ibm.tivoli.remoteaccess.RemoteAccessAuthException;
import com.ibm.usmi.client.remotesession.IRemoteSession;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.client.remotesession.ISSHRemoteSession;
import com.ibm.usmi.client.remotesession.rxaimpl.RemoteSessionService;
import com.ibm.usmi.server.security.cts.impl.credential.rsa.RSACredential;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.server.security.cts.util.impl.EscalateUserImpl;
import com.ibm.usmi.services.accesspoint.IServiceAccessPoint;
import com.ibm.usmi.services.accesspoint.IServicePowerAccessPoint;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;
import com.syrerio.twg.engine.GlobalUniqueID;
import com.syrerio.twg.libs.TWGStringArray;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.KeyPair;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.Subject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

// IExecutableExtension, so that the registry hands it its plugin.xml protocol and weights
public class SSHServiceAccessPoint implements IServiceAccessPoint, IServicePowerAccessPoint, IExecutableExtension {

    /**
     * Holds the result of the most recent isEscalateUser() call. It is rewritten on every call
     * and, being static, is shared by all instances, so reading the field directly gives only the
     * last answer.
     */
    private static boolean escalateUser = false;

    /* logger */
    static Logger logger = Logger.getLogger("com.ibm.usmi.systems");

    /**
     * Prefix for service type IDs of system management-related services that this class knows about.
     */
    public static final String MO_CLIENT_SERVICE_PREFIX = "MO.";

    /**
     * The single client service ID that getServices() reports, built from the MO. prefix as
     * "MO.RCSHD".
     */
    public static final String RSESSION_CLIENT_SERVICE = MO_CLIENT_SERVICE_PREFIX + "RCSHD";

    /**
     * Hint-list key that getProperties() fills with the server version string reported by the SSH
     * session, when the caller's list contains it.
     */
    public static final String PROPID_SSH_VERSION = "SSHVersion";

    /**
     * Property type code paired with PROPID_SSH_VERSION.
     */
    public static final int PROPTYPE_SSH_VERSION = 1;

    /**
     * Hint-list key for the server host key fingerprint; getProperties() stores
     * Fingerprint.toString() and leaves the key unset when the session gives no fingerprint.
     */
    public static final String PROPID_SSH_FINGERPRINT = "SSHFingerprint";

    /**
     * Type code paired with PROPID_SSH_FINGERPRINT; it has the same value as PROPTYPE_SSH_PORT.
     */
    public static final int PROPTYPE_SSH_FINGERPRINT = 7;

    /**
     * Listed in PROP_KEYS, so getPropertyIDList() reports it alongside the version and fingerprint
     * keys.
     */
    public static final String PROPID_SSH_PORT = "SSHPort";

    public static final int PROPTYPE_SSH_PORT = 7;

    // SSH property IDs used in attributeHintLists are known by this class.
    static final String[] PROP_KEYS = {
            PROPID_SSH_VERSION,
            PROPID_SSH_FINGERPRINT,
            PROPID_SSH_PORT
    };

    /**
     * the ID of the protocol.
     **/
    private static String PROTOCOL_NAME = null;

    /**
     * The weight of the access-related operations for this extension.
     **/
    private static int PROTOCOL_ACCESS_WEIGHT = -1;

    /**
     * The weight of the query-related operations for this extension.
     **/
    private static int PROTOCOL_QUERY_WEIGHT = -1;

    /**
     * The weight of the mgmt-related operations for this extension.
     **/
    private static int PROTOCOL_MGMT_WEIGHT = -1;

    /**
     * The default operation context.
     **/
    public static final String OPERATION_CONTEXT = "DEFAULT";

    public static final char[] REGISTRY_PW = new char[]
            {112, 119};

    /**
     * Fully qualified class name passed to logger.entering so entry records name this class.
     */
    public static final String CLASSNAME = SSHServiceAccessPoint.class.getName();

    /**
     * used to detect an HMC
     */
    private static final String UNIX_LSHMC = "lshmc -V";

    /**
     * used for getting OS type and OSVersion on Unix
     */
    private static final String UNIX_UNAME_A = "uname -a";

    /**
     * used to get Architecture information on Linux
     */
    private static final String LINUX_CPUINFO = "cat /proc/cpuinfo";

    /**
     * used to get OSVersion on Windows
     */
    private static final String WINDOWS_VER = "cmd /c ver";

    /**
     * used to get Architecture information on Windows
     */
    private static final String WINDOWS_ARCH = "cmd /c set PROCESSOR_ARCHITECTURE";

    /**
     * retrieves the date in composite format (1 number)
     */
    private static final String DATE_CMD = "date +%y%m%d%H%M";

    /**
     * retrieves the UTC date in composite format (1 number)
     */
    private static final String UTC_DATE_CMD = "date -u +%y%m%d%H%M";

    /**
     * used to get AIX MacAddresses
     */
    private static final String AIX_MAC_ADDR = "netstat -i | grep -E '([0-9a-zA-Z]+\\.){5}'| awk '{printf $4 \" \"}'";

    /**
     * used to get IP addresses on UNIX platforms
     */
    private static final String IFCONFIG_UNIX = "ifconfig -a";

    /**
     * used to parse IPv4 addresses from ifconfig output
     */
    private static final String INET_STRING = "inet ";

    /*
     * used to parse IPv6 addresses from ifconfig output
     */
    private static final String INET6_STRING = "inet6 ";

    /**
     * used to parse IPv4 addresses from Linux style ifconfig output
     */
    private static final String INETADDR_STRING = "inet addr:";

    /**
     * used to parse IPv6 addresses from Linux style ifconfig output
     */
    private static final String INETADDR6_STRING = "inet6 addr:";

    /**
     * used to parse MAC addresses from ifconfig output
     */
    private static final String HWADDR_STRING = "HWaddr ";

    /**
     * The number of characters of a MAC address string in ifconfig output.
     */
    private static final int HWADDR_LENGTH = 17;

    /**
     * The directory name for the UID file
     */
    private static final String UID_STD_DIR_NAME = "/etc/ibm/director/twgagent";

    /**
     * The standard name of the UID file
     */
    private static final String UID_STD_FILE_NAME = UID_STD_DIR_NAME
            + "/twgagent.uid";

    /**
     * The required length of the UID
     */
    private static final int UID_LENGTH = 8;

    /**
     * used to get the machine type and model on a VIOS
     */
    private static final String IVM_LSIVM_CMD = "lsivm";

    /**
     * used to get the level, used to determine if the machine is a VIOS
     */
    private static final String VIOS_OSLEVEL_CMD = "ioscli ioslevel";

    /**
     * used to get IP addresses on VIOS platforms
     */
    private static final String VIOS_IFCONFIG = "ioscli oem_setup_env <<EOF \n ifconfig -a \nEOF";

    /**
     * used to get Mac addresses on a VIOS
     */
    private static final String VIOS_MAC_ADDR = "ioscli oem_setup_env <<EOF \n netstat -i \nEOF";

    /**
     * The standard location of the tmp directory
     */
    private static final String TMP_DIRECTORY = "/tmp/";

    /**
     * The command that will be executed to get the UUID from a Xen DomU
     */
    private static final String DOMU_UUID_CLI = "uuiddomu";

    /**
     * The xen probe library name
     */
    private static final String DOMU_UUID_LIBRARY = "libibmxenprobe.so.1";

    private static final String PHYS_MEM_FILE = "/dev/mem";

    private static final int MAX_READ_BYTES = 16384;

    /**
     * Runs the uploaded VBScript with the Windows script host. //nologo suppresses the host
     * banner, so the first stdout line is the script's own first line, which parseScriptOutput
     * reads as the time zone flag.
     */
    private static final String SCRIPT_EXEC = "cscript //nologo ";
    /**
     * The name of the script used for Windows collection
     */
    private static final String SCRIPT_NAME = "attr.vbs";

    /**
     * A vbs script that is used for collection on Windows machines
     */
    private static final String[] ATTRIBUTE_SCRIPT = {
            "Set StdOut = WScript.StdOut\n",
            "Set wshShell = WScript.CreateObject(\"WScript.Shell\")\n",
            "Set wbemServices = GetObject(\"winmgmts:\\\\\" & \".\")\n",
            "Set csObjectSet = wbemServices.InstancesOf(\"Win32_ComputerSystemProduct\")\n",
            "Set nicConfigObjectSet = wbemServices.InstancesOf(\"Win32_NetworkAdapterConfiguration\")\n",
            "Dim tzOffset\n",
            "tzOffset = wshShell.RegRead(\"HKLM\\SYSTEM\\CurrentControlSet\\Control\\TimeZoneInformation\\ActiveTimeBias\")\n",
            "StdOut.WriteLine \"1\"\n",
            "StdOut.WriteLine -tzOffset\n",
            "For Each wbemObject In csObjectSet\n",
            "If Len(wbemObject.UUID) > 0 Then\n",
            "StdOut.WriteLine \"1\"\n",
            "StdOut.WriteLine wbemObject.UUID\n",
            "Else\n",
            "StdOut.WriteLine \"0\"\n",
            "End If\n",
            "Next\n",
            "Dim numBlocks\n",
            "For Each wbemObject In nicConfigObjectSet\n",
            "If isArray(wbemObject.IPAddress) Then\n",
            "numBlocks = numBlocks + 1\n",
            "End If\n",
            "Next\n",
            "StdOut.WriteLine numBlocks\n",
            "For Each wbemObject In nicConfigObjectSet\n",
            "If isArray(wbemObject.IPAddress) Then\n",
            "StdOut.WriteLine UBound(wbemObject.IPAddress) + 1\n",
            "For counter = LBound(wbemObject.IPAddress) To UBound(wbemObject.IPAddress)\n",
            "StdOut.WriteLine wbemObject.IPAddress(counter)\n",
            "Next\n",
            "If Len(wbemObject.DNSHostname) > 0 Then\n",
            "StdOut.WriteLine \"1\"\n",
            "If Len(wbemObject.DNSDomain) Then\n",
            "StdOut.WriteLine wbemObject.DNSHostname & \".\" & wbemObject.DNSDomain\n",
            "Else\n",
            "StdOut.WriteLine wbemObject.DNSHostname\n",
            "End If\n",
            "Else\n",
            "StdOut.WriteLine \"0\"\n",
            "End If\n",
            "If Len(wbemObject.MACAddress) > 0 Then\n",
            "StdOut.WriteLine \"1\"\n",
            "StdOut.WriteLine wbemObject.MACAddress\n",
            "Else\n",
            "StdOut.WriteLine \"0\"\n",
            "End If\n",
            "End If\n",
            "Next\n",
            "Dim uid\n",
            "uid = wshShell.RegRead(\"HKLM\\SYSTEM\\CurrentControlSet\\Control\\ComputerName\\ComputerName\\TWGMachineID\")\n",
            "If isArray(uid) Then\n",
            "StdOut.WriteLine \"1\"\n",
            "StdOut.WriteLine UBound(uid) + 1\n",
            "For counter = LBound(uid) To UBound(uid)\n",
            "StdOut.Write uid(counter) & \" \"\n",
            "Next\n",
            "StdOut.WriteLine \"\"\n",
            "Else\n",
            "StdOut.WriteLine \"0\"\n",
            "End If\n"};

    /**
     * Commands that are used to reboot a system
     */
    private static final String AIX_RESTART = "shutdown -r +0";


    /**
     * Restart command that requestPowerAction uses for OS type 36.
     */
    private static final String LINUX_RESTART = "/sbin/shutdown -r now";

    /**
     * Restart command for type 29, the type parseUname assigns to SunOS; -y skips the confirmation
     * prompt and -g0 sets a zero grace period.
     */
    private static final String SOLARIS_RESTART = "shutdown -y -g0";

    /**
     * Fallback restart command for every OS type not matched in requestPowerAction's switch,
     * including type 18.
     */
    private static final String DEFAULT_RESTART = "shutdown -r now";

    /**
     * The command that is used to power off a Windows system.
     */
    private static final String WINDOWS_SHUTDOWN = "cmd /c shutdown -s";


    /**
     * Prefix that executeCommand puts before a command when user escalation is enabled.
     */
    public static final String SUDO = "sudo";

    /**
     * Asks a new EscalateUserImpl on each call whether escalation is enabled, so a changed setting
     * is seen on the next call; the answer is also stored in the static escalateUser field.
     * requestPowerAction, executeCommand, requestAccess and isUserPrivileged all consult it, and
     * one power request may call it more than once.
     */
    public static boolean isEscalateUser() {
        String methodName = "isEscalateUser()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, methodName);

        escalateUser = new EscalateUserImpl().isUserEscalateEnabled();

        if (logger.isLoggable(Level.FINER)) {
            logger.finest("Is escalate user enabled: " + escalateUser);
        }
        return escalateUser;
    }


    /**
     * Runs one command through the SecureSession inside the given remote session and returns the
     * process handle, or null. With escalation on, the command gets the sudo prefix and is always
     * run with a pseudo-terminal for OS types 36 and 9; for any other type nothing is run and null
     * comes back. With escalation off the command runs unchanged and usePty is passed through. The
     * caller owns the returned process and must close it.
     */
    private static SecureProcess executeCommand(IRemoteSession session, int osType, String cmd, boolean usePty) {
        SecureProcess process = null;
        String command = cmd;

        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "TierModuleSSH.executeCommand: osType = {0}, cmd = {1}",
                    new Object[]{Integer.valueOf(osType), cmd});
        }

        SecureSession sshSession = ((ISSHRemoteSession) session).getSecureSession();

        if (session != null) {

            if (isEscalateUser()) {
                // Example: with escalation on and type 9, "shutdown -r +0" becomes "sudo shutdown
                // -r +0" before it is sent.
                if (osType == 36 || osType == 9) {
                    final StringBuffer strBufCommand = new StringBuffer().append(SUDO)
                            .append(" ")
                            .append(cmd);
                    command = strBufCommand.toString();
                    logger.log(Level.FINEST, "Command to be executed on remote machine: {0}", command);
                    process = sshSession.executeCommand(command, true);
                }
            } else {
                logger.log(Level.FINEST, "Command to be executed on remote machine: {0}", command);
                process = sshSession.executeCommand(command, usePty);
            }
        } else {
            logger.log(Level.WARNING, "TierModuleSSH.executeCommand: could not get a secure SSH session");
        }

        return process;
    }


    // This method initiates a power action on the managed system
    // by executing a restart command over SSH.
    public int requestPowerAction(String accessInfo, int action, int osTypeId) {
        logger.log(Level.FINE, "TierModuleSSH.requestPowerAction: osTypeId = {0}", Integer.valueOf(osTypeId));

        // Return codes: 2 is the starting value and is kept on every failure path; 1 means the
        // restart command exited with status 0. No other value is returned.
        int returnCode = 2;
        IRemoteSession session = null;
        String srcPrincipal = SecurityContext.getCurrent();
        try {
            // Without a current principal, or with escalation off, the session is looked up under
            // the shared "any_authenticated_user" name, the same principal under which
            // requestAccess stores credentials; only with escalation on is the caller's own
            // principal used.
            if (srcPrincipal == null || !isEscalateUser())
                srcPrincipal = "any_authenticated_user";

            session = SSHAccessPointPlugin.getRemoteClientService()
                    .getSession(srcPrincipal, accessInfo);

            if (session != null) {
                String command = null;

                // The restart command is chosen by OS type: 9 gets AIX_RESTART, 36 LINUX_RESTART,
                // 29 SOLARIS_RESTART, and every other type, 18 included, DEFAULT_RESTART.
                switch (osTypeId) {
                    case 9:
                        command = AIX_RESTART;
                        break;
                    case 36:
                        command = LINUX_RESTART;
                        break;
                    case 29:
                        command = SOLARIS_RESTART;
                        break;
                    default:
                        command = DEFAULT_RESTART;
                        break;
                }

                if (command != null) {
                    // A session found without a password gets one fetched for the same principal
                    // and accessInfo; it is set as bytes in the platform default charset before
                    // the command runs.
                    if (session.getPassword() == null) {
                        // password is not part of the found session:
                        // retrieve the remote user password and set it on the session

                        final char[] pwd = SSHAccessPointPlugin.getRemoteClientService()
                                .getPassword(srcPrincipal, accessInfo);

                        if (pwd != null) {
                            final String pw = new String(pwd);
                            if (pw != null) {
                                session.setPassword(pw.getBytes());
                            }
                        }
                    }

                    // Passing osTypeId lets executeCommand add sudo for types 9 and 36 under
                    // escalation; for other types under escalation it returns null, and this
                    // method then keeps code 2.
                    SecureProcess process = executeCommand(session, osTypeId,
                            command, true);

                    if (process != null) {

                        // wait for the process to finish - check exit status
                        int exitStatus = -1;
                        // An interrupted wait leaves exitStatus at -1, which falls into the
                        // failure branch below.
                        try {
                            exitStatus = process.waitFor();
                        } catch (InterruptedException exception) {
                            logger.log(Level.FINE, "TierModuleSSH.requestPowerAction: exception while waiting for process:", exception);
                        }

                        // Only exit status 0 counts as success. The return inside the try still
                        // runs the finally block, which ends the session because it is not yet
                        // null here.
                        if (exitStatus == 0) {
                            try {
                                process.close();
                            } catch (IOException exception) {
                                logger.log(Level.FINE, "TierModuleSSH.requestPowerAction: close() exception:", exception);
                            }

                            returnCode = 1;
                            return returnCode;
                        } else {
                            logger.log(Level.FINE, "requestPowerAction : exit status : " + exitStatus);
                            try {
                                process.close();
                            } catch (IOException exception) {
                                logger.log(Level.FINE, "TierModuleSSH.requestPowerAction: close() exception:", exception);
                            }
                        }
                    } else {
                        logger.log(Level.FINE, "requestPowerAction : process is null");
                    }
                }

                // Ended here and then nulled so the finally block does not end the same session a
                // second time.
                session.endSession();
                session = null;

            } else {
                logger.log(Level.WARNING, "TierModuleSSH.requestPowerAction: could not get a secure SSH session");
            }
        } catch (Exception e) {
            // Any exception, including one from getSession or the password lookup, is logged and
            // the method returns 2.
            logger.log(Level.SEVERE, "SSH exception: ", e);
        } finally {
            if (session != null) {
                session.endSession();
            }
        }
        return returnCode;
    }

    /**
     * Returns the protocol name stored by setInitializationData; it is null until that method has
     * run on some instance.
     */
    public String getProtocol() {
        return PROTOCOL_NAME;
    }

    /**
     * Any other weight type returns -1. All three weights are also -1 until setInitializationData
     * has parsed them, and being static they hold the values of the last instance initialized.
     */
    @Override
    public int getWeighting(int weightType) {
        // 10 = access, 20 = query, 30 = management
        switch (weightType) {
            case 10:
                return PROTOCOL_ACCESS_WEIGHT;
            case 20:
                return PROTOCOL_QUERY_WEIGHT;
            case 30:
                return PROTOCOL_MGMT_WEIGHT;
        }
        return -1;
    }

    /**
     * Returns the SSH library's default port constant. query and the access methods build their
     * InetSocketAddress from it, and query's level-1 probe connects to it whenever the access info
     * URI carries no port.
     */
    @Override
    public int getDefaultPort() {
        /**
         * Returns the default port which is normally used to determine communication
         * of a service
         */
        return SecureSession.DEFAULT_PORT;
    }

    /**
     * Returns an int representing the port specified in the access info URI.  If
     * no port is specified, it returns -1; if the URI cannot be parsed, it returns 0.
     *
     * @param accessInfo the access info URI that represents the protocol.
     * @return the port number.
     */
    public static int getPortFromAccessInfo(String accessInfo) {
        logger.log(Level.INFO, "Parsing access info " + accessInfo);
        int port = 0;
        try {
            URI u = new URI(accessInfo);
            port = u.getPort();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Could not get port number.  Error is: " + e);
        }

        return port;
    }

    public static String getIPAddressFromAccessInfo(String accessInfo) {
        logger.log(Level.INFO, "Parsing access info " + accessInfo);
        String host = "";
        try {
            URI u = new URI(accessInfo);
            host = u.getHost();

            // For case if user directly enters IP address in accessInfo
            // e.g. RXA.ssh:127.0.0.1 (a bare IPv6 address such as fe80::1 also parses as opaque,
            // but leaves a colon after its first one)
            if (host == null) {
                host = u.isOpaque() && u.getSchemeSpecificPart().indexOf(':') < 0 ? u.getSchemeSpecificPart() : accessInfo;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Could not get IP.  Error is: " + e);
        }
        return host;
    }


    /**
     * Reports on the target at one of three depths. Level 1 only checks that a TCP connection to
     * the SSH port opens; level 2 opens an SSH session with stored credentials and runs the full
     * getProperties collection into propertyList; level 3 and any other level contact nothing.
     * Status codes set here: 5 reachable or collected, 3 failure, 7 authentication rejected, 9
     * connection refused.
     */
    public ResourceCollectionStatus query(String accessInfo, int level,
                                          PropertyHintList propertyList) {
        logger.entering(CLASSNAME, "query");
        ResourceCollectionStatus status = new ResourceCollectionStatus();

        String ip = getIPAddressFromAccessInfo(accessInfo);
        int port = getPortFromAccessInfo(accessInfo);
        if (ip == null) {
            logger.log(Level.SEVERE, "TierModuleSSH.query: " +
                    "IP address is not valid");
            status.setOverallStatus(3);
            return status;
        }

        // Built with the default port; level 1 uses the URI's own port instead whenever one is
        // given.
        InetSocketAddress inetSocketAddress = new InetSocketAddress(ip,
                getDefaultPort());
        if (level == 1) {
            logger.log(Level.FINE, "TierModuleSSH.query: QueryOperationalStatus {0}", CLASSNAME);
            logger.log(Level.FINEST, "TierModuleSSH.query: " +
                    "Checking status for IP {0}", ip);
            try {
                // The socket is opened and closed at once: a completed TCP connect alone counts as
                // online, with no SSH handshake.
                Socket s = new Socket(ip, port == -1 ? inetSocketAddress.getPort() : port);
                s.close();
                logger.log(Level.INFO, "System is online");
                status.setOverallStatus(5);
                return status;
            } catch (IOException ioe) {
                logger.log(Level.INFO, "TierModuleSSH.query: OpStatus query " +
                        "Could not connect to: {0}", accessInfo);
                status.setOverallStatus(3);
                return status;
            }
        } else if (level == 2) {
            logger.log(Level.FINE, "QueryLite {0}", CLASSNAME);

            logger.log(Level.FINEST, "TierModuleSSH.query: " +
                    "Getting SSH session");
            IRemoteSession session = null;
            try {

                // getSession(accessInfo) relies on credentials already stored for this target, as
                // requestAccess leaves them.
                session = SSHAccessPointPlugin.getRemoteClientService().getSession(accessInfo);
                if (session != null) {
                    logger.log(Level.FINE, "TierModuleSSH.query: " +
                            "SSH got session");
                    IRemoteSessionService remoteSession = SSHAccessPointPlugin.getRemoteClientService();
                    String username = remoteSession.getUsername(accessInfo);
                    // With no stored password user, the user name tied to a stored RSA key is
                    // used, so key-based access also gives getSubject a principal.
                    if (username == null)
                        username = SSHAccessPointPlugin.getRemoteClientService().getUsernameForRSA(accessInfo);

                    char[] pwd = remoteSession.getPassword(accessInfo);
                    // getProperties runs remote commands through this session and fills
                    // propertyList in place. A false result, from a runtime that could not be
                    // built or a user lacking privileges, leaves the overall status as the newly
                    // constructed status object holds it.
                    boolean isAllowed = getProperties(((ISSHRemoteSession) session).getSecureSession(), inetSocketAddress, propertyList, username, pwd, accessInfo);
                    if (isAllowed) {
                        logger.log(Level.FINE, "TierModuleSSH.query: " +
                                "SSH connect success");
                        status.setOverallStatus(5);
                    } else
                        logger.log(Level.WARNING, "TierModuleSSH.query: " +
                                "SSH not allowed");
                } else
                    logger.log(Level.WARNING, "TierModuleSSH.query: " +
                            "Could not get SSH session in query");
            } catch (RemoteAccessAuthException e) {
                logger.log(Level.WARNING, "TierModuleSSH.query: " +
                        "SSH authorization exception: ", e);
                status.setOverallStatus(7);
                return status;
            } catch (ConnectException e) {
                logger.log(Level.WARNING, "TierModuleSSH.query: " +
                        "SSH connection exception: ", e);
                status.setOverallStatus(9);
                return status;
            } catch (Exception e) {
                logger.log(Level.WARNING, "TierModuleSSH.query: " +
                        "SSH exception: ", e);
                status.setOverallStatus(3);
                return status;
            } finally {
                // Ends the session on every path, including the early returns from the catch
                // blocks.
                if (session != null)
                    session.endSession();
            }
            return status;

        } else if (level == 3) {
            logger.log(Level.FINE, "QueryDeep {0}", CLASSNAME);
        }

        // Level 3 and unknown levels reach here and report 5 without contacting the host.
        status.setOverallStatus(5);
        return status;
    }

    @Override
    public void query(ResourceCollectionCriteria criteria, String reqID, IExtendedDiscoveryStatusListener listener) {

    }

    /**
     * This method is called to establish access to the resource
     */
    public int requestAccess(String accessInfo, String username,
                             String pwd, PropertyHintList propertyList) {
        logger.entering(CLASSNAME, "requestAccess");

        // Return codes: 0 access granted and credentials stored, 3 connection failed, 4
        // authentication rejected, 5 anything else, including a rejected user name or password, a
        // failed privilege check or an unexpected exception.
        int rc = 5;
        String srcUserPrincipal = SecurityContext.getCurrent();

        String ip = getIPAddressFromAccessInfo(accessInfo);
        if (ip == null) {
            logger.log(Level.SEVERE, "TierModuleSSH.requestAccess: " +
                    "IP address is not valid");
            return rc;
        }

        // Both null means reuse whatever is already stored for accessInfo. A user without a
        // password, a password without a user, or an empty user name is rejected with 5 before any
        // connection is made.
        if ((username == null) && (pwd == null)) {
            rc = advancedRequestAccess(accessInfo, propertyList);
            return rc;
        } else if ((username == null) || (username != null && username.equals("")) || (pwd == null)) {
            logger.log(Level.SEVERE, "TierModuleSSH.requestAccess: " +
                    "Username or Password can not be null, Username can also not be blank");
            return rc;
        }

        InetSocketAddress inetSocketAddress = new InetSocketAddress(ip,
                getDefaultPort());

        logger.log(Level.FINEST, "TierModuleSSH.requestAccess: " +
                "Getting SSH session");

        IRemoteSession session = null;
        try {

            IRemoteSessionService sessionService = SSHAccessPointPlugin.getRemoteClientService();
            // Opens the session with the explicit user and password given rather than stored
            // credentials.
            session = sessionService.getSession("SSH", accessInfo, username, pwd);

            if (session != null) {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "TierModuleSSH.requestAccess: " +
                                    "SSH got session, accessInfo={0}, username={1}",
                            new Object[]{accessInfo, username});

                // Credentials are stored only after getProperties succeeds, so a login whose
                // runtime cannot be built or whose user fails isUserPrivileged is not saved.
                boolean isAllowed = getProperties(((ISSHRemoteSession) session).getSecureSession(), inetSocketAddress,
                        propertyList, username, pwd.toCharArray(), accessInfo);
                if (isAllowed) {
                    logger.log(Level.FINE, "TierModuleSSH.requestAccess: " +
                            "SSH connect success");

                    // Stored under the shared "any_authenticated_user" principal, which is the
                    // principal requestPowerAction falls back to.
                    sessionService.setCredentials(accessInfo, "any_authenticated_user", username, pwd.toCharArray());

                    ICredential cred = null;
                    // Only the RemoteSessionService implementation can generate an RSA credential
                    // from this access. When it returns one, the credential is added for the same
                    // user; getCreadential later finds it by type 2 and getSubject loads its key
                    // pair.
                    if (sessionService instanceof RemoteSessionService) {
                        RemoteSessionService rxaSessionService = (RemoteSessionService) sessionService;
                        cred = rxaSessionService.generateRSACredential(accessInfo);

                        if (cred != null) {
                            rxaSessionService.addCredential(accessInfo, username, cred);
                            logger.log(Level.FINE, "TierModuleSSH.requestAccess: " +
                                    "successfully store RSA credential for accessInfo {0}", accessInfo);
                        }
                    }

                    // with user escalation enabled, also store the credentials
                    // for the current principal
                    if (isEscalateUser() && srcUserPrincipal != null) {
                        sessionService.setCredentials(accessInfo, srcUserPrincipal, username, pwd.toCharArray());
                    }
                    rc = 0;
                } else {
                    logger.log(Level.WARNING, "TierModuleSSH.requestAccess: " +
                            "SSH not allowed");
                }
            } else {
                logger.log(Level.WARNING, "TierModuleSSH.requestAccess: " +
                        "Could not get SSH session in requestAccess");
            }
        } catch (RemoteAccessAuthException e) {
            logger.log(Level.WARNING, "TierModuleSSH.requestAccess: " +
                    "SSH authorization exception: ", e);
            rc = 4;
            return rc;
        } catch (ConnectException e) {
            logger.log(Level.WARNING, "TierModuleSSH.requestAccess: " +
                    "SSH connection exception: ", e);
            rc = 3;
            return rc;
        } catch (Exception e) {
            // Other exceptions are only logged and keep rc at 5.
            logger.log(Level.WARNING, "TierModuleSSH.requestAccess: " +
                    "SSH exception: ", e);
        } finally {
            if (session != null) {
                session.endSession();
            }
        }

        return rc;
    }

    /**
     * Checks access with credentials already stored for accessInfo instead of new ones, collecting
     * properties the same way as query level 2. It stores nothing and returns the same codes as
     * requestAccess: 0 allowed, 3 connection failure, 4 authentication failure, 5 otherwise.
     */
    private int advancedRequestAccess(String accessInfo, PropertyHintList propertyList) {
        logger.entering(CLASSNAME, "advanced requestAccess");

        int rc = 5;

        String ip = getIPAddressFromAccessInfo(accessInfo);
        if (ip == null) {
            logger.log(Level.SEVERE, "TierModuleSSH.advancedRequestAccess" +
                    ": IP address is not valid");
            return rc;
        }

        InetSocketAddress inetSocketAddress = new InetSocketAddress(ip,
                getDefaultPort());

        logger.log(Level.FINEST, "TierModuleSSH.advancedRequestAccess: " +
                "Getting SSH session");

        IRemoteSession session = null;
        try {

            session = SSHAccessPointPlugin.getRemoteClientService().getSession(accessInfo);
            if (session != null) {
                logger.log(Level.FINE, "TierModuleSSH.advancedRequestAccess: " +
                        "SSH got session, accessInfo={0}", accessInfo);

                String username = SSHAccessPointPlugin.getRemoteClientService().getUsername(accessInfo);
                if (username == null)
                    username = SSHAccessPointPlugin.getRemoteClientService().getUsernameForRSA(accessInfo);

                char[] pwd = SSHAccessPointPlugin.getRemoteClientService().getPassword(accessInfo);
                boolean isAllowed = getProperties(((ISSHRemoteSession) session).getSecureSession(),
                        inetSocketAddress, propertyList, username, pwd, accessInfo);

                // The session is ended as soon as collection is done and nulled so the finally
                // block skips it.
                session.endSession();
                session = null;
                if (isAllowed) {
                    logger.log(Level.FINE, "STierModuleSSH.advancedRequestAccess: " +
                            "SH connect success");
                    rc = 0;
                } else {
                    logger.log(Level.WARNING, "TierModuleSSH.advancedRequestAccess: " +
                            "SSH not allowed");
                }
            } else {
                logger.log(Level.WARNING, "TierModuleSSH.advancedRequestAccess: " +
                        "Could not get SSH session");
            }
        } catch (RemoteAccessAuthException e) {
            logger.log(Level.WARNING, "TierModuleSSH.advancedRequestAccess: " +
                    "SSH authorization exception: ", e);
            rc = 4;
            return rc;
        } catch (ConnectException e) {
            logger.log(Level.WARNING, "TierModuleSSH.advancedRequestAccess: " +
                    "SSH connection exception: ", e);
            rc = 3;
            return rc;
        } catch (Exception e) {
            logger.log(Level.WARNING, "TierModuleSSH.advancedRequestAccess: " +
                    "SSH exception: ", e);
        } finally {
            if (session != null) {
                session.endSession();
            }
        }
        return rc;
    }


    /**
     * Fills propertyList in place with what the remote host reports and returns whether access is
     * acceptable. A SystemRuntime for accessInfo is built first from a Subject for the given user;
     * without it the method returns false before touching the list. SSH version, fingerprint and
     * computer name come next; only when "OSType" is requested are the OS probe, the privilege
     * check and the OS-specific collection done, so a list without OSType skips them and returns
     * true. ClientServices is added last.
     */
    private static boolean getProperties(SecureSession sshSession, InetSocketAddress inetSocketAddress, PropertyHintList propertyList, String username, char[] pwd, String accessInfo) {
        Subject subject = null;

        SystemRuntime runtime = null;
        SystemEnvironment env = null;
        try {
            subject = getSubject(username, pwd, accessInfo);
            if (subject != null) {
                runtime = SystemRuntime.getRuntime(accessInfo, "SSH", subject);
                env = runtime.getEnvironment();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "TierModuleSSH.getProperties: "
                    + "exception while getting SystemRuntime: ", e);
        }

        // A missing runtime or environment is the only failure reported before any property is
        // set.
        if (runtime == null || env == null) {
            return false;
        }

        if (propertyList.contains(PROPID_SSH_VERSION)) {
            String sshVersion = sshSession.getServerVersion();
            propertyList.setAttributeValue(PROPID_SSH_VERSION, sshVersion);
            logger.log(Level.FINER, "TierModuleSSH.getProperties: " +
                    "SSH version = {0}", sshVersion);
        }

        if (propertyList.contains(PROPID_SSH_FINGERPRINT)) {
            Fingerprint sshFingerprint = sshSession.getFingerprint();
            if (sshFingerprint != null) {
                propertyList.setAttributeValue(PROPID_SSH_FINGERPRINT, sshFingerprint.toString());
                logger.log(Level.FINER, "TierModuleSSH.getProperties: " +
                        "SSH fingerprint = {0}", sshFingerprint);

            }
        }

        if (propertyList.contains("ComputerName")) {
            try {
                // COMPUTERNAME is tried first and HOSTNAME second; if neither is set, ComputerName
                // stays unset.
                String computerName = env.getEnvVar("COMPUTERNAME");
                if (computerName == null) {
                    computerName = env.getEnvVar("HOSTNAME");
                }
                if (computerName != null) {
                    propertyList.setAttributeValue("ComputerName", computerName);
                }
            } catch (SystemRuntimeException e) {
                logger.log(Level.FINE, "TierModuleSSH.getProperties: " +
                        "exception while getting computer name:", e);
            }
        }

        // Stays 1 when OSType is not requested; that value then reaches getServices, which gives
        // the same result for every type.
        int osTypeId = 1;

        if (propertyList.contains("OSType")) {
            osTypeId = getOperatingSystem(sshSession, propertyList, env);
            logger.log(Level.FINE, "TierModuleSSH.getOperatingSystem: " +
                    "osType = {0}", Integer.valueOf(osTypeId));

            // The privilege rule depends on the type just detected, so this check must follow
            // getOperatingSystem. A false here returns false with the properties set so far left
            // in the list.
            boolean isPrivileged = isUserPrivileged(sshSession, inetSocketAddress, osTypeId, username);

            logger.log(Level.FINE, "SSHServiceAccessPoint.isPrivileged: {0}", Boolean.valueOf(isPrivileged));
            if (!isPrivileged) {
                return false;
            }


            if (propertyList.contains("KernelType")) {
                int kernelType = env.getKernelType();
                propertyList.setAttributeValue("KernelType", new Integer(kernelType));
            }

            // Types 8, 9, 11, 20, 23, 27, 29, 36 and 70 collect through the SystemRuntime and
            // shell commands, type 18 through an uploaded VBScript, and every other type collects
            // nothing more.
            switch (osTypeId) {
                case 8:
                case 9:
                case 11:
                case 20:
                case 23:
                case 27:
                case 29:
                case 36:
                case 70:


                    if (propertyList.contains("MachineType")) {
                        String machineTypeModel = getMachineTypeModel(runtime);
                        if (machineTypeModel != null) {
                            propertyList.setAttributeValue("MachineType", machineTypeModel);
                        }
                    }

                    if (propertyList.contains("SerialNumber")) {
                        String serialNumber = getSerialNumber(runtime);
                        if (serialNumber != null) {
                            propertyList.setAttributeValue("SerialNumber", serialNumber);
                        }
                    }

                    if (propertyList.contains("VMID")) {
                        String lparID = getVMID(runtime);
                        if (lparID != null && !("".equals(lparID))) {
                            propertyList.setAttributeValue("VMID", lparID);
                        }
                    }


                    if (propertyList.contains("Manufacturer")) {

                        String manufacture = getManufacture(runtime);
                        if (manufacture != null) {
                            propertyList.setAttributeValue("Manufacturer", manufacture);
                        }
                    }


                    // Must run before the UniqueID step: setUniqueId builds the ID from the first
                    // MACAddress entry that getAddresses stores here.
                    if (propertyList.contains("IPv4Address")) {
                        getAddresses(sshSession, osTypeId, propertyList);
                    }

                    String uniqueID = null;
                    if (propertyList.contains("UniqueID")) {
                        try {
                            // When reading the GUID throws, a UID file is written on the host from
                            // the first MAC address and the host name, and the GUID is asked for
                            // again from a newly built runtime.
                            uniqueID = env.getSystemGUID();
                            propertyList.setAttributeValue("UniqueID", uniqueID);
                        } catch (Exception e) {
                            logger.log(Level.INFO, "TierModuleSSH.getProperties: " +
                                    "trying to set UID file");
                            setUniqueId(sshSession, osTypeId, propertyList, env);
                            //Re-fetch Unique ID
                            try {
                                // The old runtime and environment are dropped first, so a failed
                                // rebuild leaves them null and the method returns false just
                                // below.
                                runtime = null;
                                env = null;
                                if (subject != null) {
                                    runtime = SystemRuntime.getRuntime(accessInfo, "SSH", subject);
                                    env = runtime.getEnvironment();
                                }
                            } catch (Exception e2) {
                                logger.log(Level.SEVERE, "TierModuleSSH.getProperties: " +
                                        "exception while REgetting SystemRuntime after UID update: ", e2);
                            }

                            if (runtime == null || env == null) {
                                return false;
                            }

                            try{
                                uniqueID = env.getSystemGUID();
                                propertyList.setAttributeValue("UniqueID", uniqueID);
                            } catch (Exception e2) {
                                logger.log(Level.WARNING, "TierModuleSSH.getProperties: " +
                                        "exception while trying to REget UID file", e2);
                            }
                        }

                        // IsBrokenUniqueID is flagged only when neither attempt produced a GUID,
                        // whether by throwing or by returning null.
                        if (uniqueID == null) {
                            if (propertyList.contains("IsBrokenUniqueID")) {
                                propertyList.setAttributeValue("IsBrokenUniqueID", true);
                            }
                        }
                    }

                    if (propertyList.contains("SystemBoardUUID")) {
                        try {
                            byte[] uuid = null;

                            // getUUID receives the host part of accessInfo here; the board UUID
                            // itself comes from the runtime environment, and type 36 falls back to
                            // the uploaded probe.
                            String ip = getIPAddressFromAccessInfo(accessInfo);
                            uuid = getUUID(ip, propertyList, runtime);

                            // fall back to the Xen DomU probe
                            if (uuid == null)
                                if (osTypeId == 36)
                                    uuid = getUUIDFromDomU(sshSession);

                            // The bytes are turned back into text and upper-cased, so a UUID read
                            // as lower-case hex is stored in capitals.
                            if (uuid != null) {
                                String strUUID = new String(uuid);

                                strUUID = strUUID.toUpperCase();
                                propertyList.setAttributeValue("SystemBoardUUID", strUUID);
                            }
                        } catch (Exception e) {
                            logger.log(Level.INFO, "TierModuleSSH.getProperties" +
                                    ": exception while trying to get UUID", e);
                        }
                    }

                    /** initialize the current timezone offset **/
                    if (propertyList.contains("CurrentTimeZone")) {
                        // getTimeZone returns -1 when the offset is not known; CurrentTimeZone is
                        // then left unset.
                        int tzOffset = getTimeZone(sshSession, osTypeId);
                        if (tzOffset != -1) {
                            propertyList.setAttributeValue("CurrentTimeZone", tzOffset);
                        }
                    }

                    /** if supported, collect the systems virtual state **/
                    if (propertyList.contains("Virtual")) {
                        try {
                            boolean isVirtual = env.getIsVirtual();
                            propertyList.setAttributeValue("Virtual", new Boolean(isVirtual));
                        } catch (Exception e) {
                            logger.log(Level.WARNING, "TierModuleSSH.getProperties: " +
                                    "exception while trying to get IsVirtual", e);
                        }
                    }

                    /** if supported, collect multi-node boolean **/
                    if (propertyList.contains("MultiNode")) {
                        boolean multiNode = false;

                        try {
                            multiNode = env.getIsMultiNode();
                        } catch (Exception e) {
                            logger.log(Level.WARNING, "TierModuleSSH.getProperties: " +
                                    "exception while trying to get MultiNode", e);
                        }

                        // MultiNode is set whenever requested, false if the query throws. A
                        // multi-node system overwrites any VMID stored earlier with "0".
                        propertyList.setAttributeValue("MultiNode", new Boolean(multiNode));

                        if (multiNode)
                            propertyList.setAttributeValue("VMID", "0");
                    }


                    break;

                case 18:
                    // For type 18 the VBScript in ATTRIBUTE_SCRIPT is written over SFTP, run with
                    // cscript, its output parsed, and the file deleted again. Nothing is collected
                    // when SFTP cannot be opened.
                    SecureFTP secureFTP = sshSession.openSFTP();
                    if (secureFTP != null) {
                        // An older copy is removed first so the writes below, which start at
                        // offset 0, land in an empty file instead of leaving a longer old tail
                        // behind.
                        if (secureFTP.exists(SCRIPT_NAME)) {
                            secureFTP.removeFile(SCRIPT_NAME);
                        }
                        // Only an error code of 0 from openFile lets the script be written and
                        // run; otherwise the SFTP channel is just closed.
                        Handle fileHandle = secureFTP.openFile(SCRIPT_NAME, 18);
                        if (fileHandle.getErrorCode() == 0) {
                            long fileOffset = 0;
                            // Each line is written at the running offset: the first line, "Set
                            // StdOut = WScript.StdOut" plus its newline, is 28 bytes, so the
                            // second starts at offset 28.
                            for (int i = 0; i < ATTRIBUTE_SCRIPT.length; i++) {
                                secureFTP.writeFile(fileHandle, fileOffset, ATTRIBUTE_SCRIPT[i].getBytes(), 0, ATTRIBUTE_SCRIPT[i].getBytes().length);
                                fileOffset += ATTRIBUTE_SCRIPT[i].getBytes().length;
                            }
                            secureFTP.closeHandle(fileHandle);
                            SecureProcess process = sshSession.executeCommand(SCRIPT_EXEC + SCRIPT_NAME);
                            if (process != null) {
                                InputStream inputStream = process.getInputStream();
                                int data;
                                StringBuffer stringBuffer = new StringBuffer();
                                try {
                                    // Carriage returns are dropped so the Windows CRLF output
                                    // splits into plain lines for parseScriptOutput. The stream is
                                    // read to its end before waiting for the exit status.
                                    while ((data = inputStream.read()) >= 0) {
                                        if ((char) data != '\r') {
                                            stringBuffer.append((char) data);
                                        }
                                    }
                                } catch (IOException exception) {
                                    logger.log(Level.WARNING, "TierModuleSSH.getProperties: " +
                                            "exception while reading process output:", exception);
                                }
                                try {
                                    process.waitFor();
                                } catch (InterruptedException exception) {
                                    logger.log(Level.FINE, "TierModuleSSH.getProperties: " +
                                            "exception while waiting for process:", exception);
                                }
                                // Output is parsed only when the script exits with 0; the script
                                // file is removed either way.
                                if (process.getExitStatus() == 0) {
                                    String output = stringBuffer.toString();

                                    if (logger.isLoggable(Level.FINE)) {
                                        logger.log(Level.FINE, "SSHServiceAccessPoint.getAttributes: {0}, output = {1}",
                                                new Object[]{inetSocketAddress, output});
                                    }
                                    parseScriptOutput(output, propertyList);
                                }
                            }
                            secureFTP.removeFile(SCRIPT_NAME);
                        }
                        try {
                            secureFTP.close();
                        } catch (IOException exception) {
                            logger.log(Level.FINE, "TierModuleSSH.getProperties: close() exception:", exception);
                        }
                    }
                    break;
                default:
                    break;
            }


            boolean unknownOs = false;
            boolean shutdownSupported = false;
            boolean powerdownSupported = false;
            boolean restartSupported = false;

            switch (osTypeId) {
                case 8:
                case 18:
                    break;
                case 9:
                    restartSupported = true;
                    break;
                case 29:
                    restartSupported = true;
                    break;
                case 36:
                    restartSupported = true;
                    break;
                default:
                    unknownOs = true;
                    break;
            }

        } // end os determination

        // ClientServices is filled even when OSType was not requested.
        if (propertyList.contains("ClientServices")) {
            TWGStringArray services = getServices(osTypeId);
            propertyList.setAttributeValue("ClientServices", services.getValue());
        }
        return true;
    }


    /**
     * Builds a read-only Subject for SystemRuntime.getRuntime: a UsernamePrincipal for the user,
     * the password as a String private credential when one is given, and, when an RSA credential
     * is stored for accessInfo, the key pair loaded from its keystore as a public credential.
     * Without an RSA credential the Subject carries only principal and password. A failing
     * keystore read throws IOException, which getProperties catches and turns into a false result.
     */
    private static Subject getSubject(String username, char[] pwd, String accessInfo) throws IOException {
        HashSet<Object> publicCredentials = new HashSet<Object>();
        HashSet<Principal> userPrincipal = new HashSet<Principal>();
        HashSet<Object> privateCredentials = new HashSet<Object>();


        ICredential credential = getCreadential(accessInfo);
        // The key pair goes into the public credential set, the password, if any, stays a private
        // credential beside it.
        if (credential != null && credential instanceof RSACredential) {
            RSACredential rsaCredential = (RSACredential) credential;

            String keystoreLocation = rsaCredential.getKeystoreLocation();
            char[] keystorePassword = rsaCredential.getKeystorePassword();

            PrivateKeyFile privateKeyFile = new PrivateKeyFile(keystoreLocation, keystorePassword);

            KeyPair keypair = privateKeyFile.getKeyPair();

            publicCredentials.add(keypair);
            userPrincipal.add(new UsernamePrincipal(username));
            if (pwd != null)
                privateCredentials.add(new String(pwd));

            return new Subject(true, userPrincipal, publicCredentials, privateCredentials);
        }
        userPrincipal.add(new UsernamePrincipal(username));
        if (pwd != null)
            privateCredentials.add(new String(pwd));
        return new Subject(true, userPrincipal, publicCredentials, privateCredentials);
    }



    /**
     * Decides by OS type whether the logged-in user may collect: types 8, 29 and 31 require root;
     * 9 accepts root or escalation; 27 requires padmin; 18, 70 and every unlisted type are
     * accepted. Types 20, 23 and 36 accept root or escalation and otherwise run id -G on the host,
     * accepting the user when any group ID is 0.
     */
    private static boolean isUserPrivileged(SecureSession sshSession, InetSocketAddress inetSocketAddress, int osTypeId, String username) {
        boolean isPrivileged = false;
        SecureProcess process;


        // determine if credential provides sufficient privs to connect/collect info from remote system
        switch (osTypeId) {
            case 8:
            case 29:
            case 31:
                isPrivileged = username.equals("root");
                break;
            case 9:
                isPrivileged = username.equals("root") || isEscalateUser();
                break;
            case 18:
                isPrivileged = true;
                break;
            case 20:
            case 23:
            case 36:
                if (username.equals("root") || isEscalateUser()) {
                    isPrivileged = true;
                    break;
                }

                // the user name is quoted for the remote shell
                String command = "id -G '" + username.replace("'", "'\\''") + "'";
                // The quoting turns each single quote into '\'' so the shell sees one literal
                // quote: a name a'b becomes 'a'\''b'.
                process = sshSession.executeCommand(command, false);
                if (process != null) {
                    String idString = process.getStandardOutput();
                    // Group IDs are split at spaces; for the last one, end is length - 1, so its
                    // final character is cut off. Example: "10 0\n" gives "10", then i = 3 with no
                    // further space, end = 4, and "0" is taken, which grants privilege.
                    int i = 0;
                    while (i < idString.length()) {
                        int end = idString.indexOf(" ", i);

                        if (end == -1) {
                            end = idString.length() - 1;
                        }
                        String groupID = idString.substring(i, end);

                        i = end + 1;
                        logger.log(Level.FINE, "TierModuleSSH.isUserPrivileged: " + inetSocketAddress + " groupID = " + groupID);


                        // The exit status is checked for each group, so a failing id command never
                        // grants privilege whatever it printed.
                        if (process.getExitStatus() == 0) {
                            if (groupID.trim().equals("0")) {
                                isPrivileged = true;
                                break;
                            }
                        }
                    }
                    try {
                        process.close();
                    } catch (IOException exception) {
                        // ignore
                    }
                }
                break;

            case 27:
                isPrivileged = username.equals("padmin");
                break;

            case 70:
                isPrivileged = true;
                break;

            default:
                isPrivileged = true;
        }    // end privs check

        return isPrivileged;
    }

    /**
     * Probes for a VIOS by running ioscli ioslevel: exit status 0 with non-empty output switches
     * the type to 27, stores OSVersion from the environment, tries lsivm for MachineType and
     * writes OSType 27 to the list. Otherwise oldType is returned and the list is left as it was.
     */
    private static int checkVIOS(SecureSession sshSession, PropertyHintList attributeHintList, int oldType, SystemEnvironment env) {
        SecureProcess process2;
        int viosType = oldType;

        process2 = sshSession.executeCommand(VIOS_OSLEVEL_CMD, false);
        if (process2 != null) {
            String oslevel = process2.getStandardOutput();

            logger.log(Level.FINE, "TierModuleSSH.checkVIOS: ioslevel = {0}", oslevel);
            logger.log(Level.FINE, "TierModuleSSH.checkVIOS: Standard error of ioslevel = {0}", process2.getStandardError());
            if (process2.getExitStatus() == 0) {
                oslevel = oslevel.trim();
                if (oslevel.length() > 0) {
                    viosType = 27;
                    try {
                        String osVersion = env.getOSVersion();
                        attributeHintList.setAttributeValue("OSVersion", osVersion);
                        logger.log(Level.FINE, "TierModuleSSH.checkVIOS: osVersion = {0}", osVersion);
                    } catch (SystemRuntimeException e) {
                        logger.log(Level.SEVERE, "TierModuleSSH.checkVIOS: " +
                                "exception:", e);
                    }
                    try {
                        process2.close();
                    } catch (IOException exception) {
                        logger.log(Level.FINE, "TierModuleSSH.checkVIOS: close() exception:", exception);
                    }

                    process2 = sshSession.executeCommand(IVM_LSIVM_CMD, false);
                    if (process2 != null) {
                        viosType = 27;

                        String machineTypeModel = process2.getStandardOutput();
                        logger.log(Level.FINE, "TierModuleSSH.checkVIOS: lsivm = {0}", machineTypeModel);
                        logger.log(Level.FINE, "TierModuleSSH.checkVIOS: " +
                                "Standard error of lsivm = {0}", process2.getStandardError());

                        if (process2.getExitStatus() == 0) {
                            machineTypeModel = machineTypeModel.trim();
                            if (machineTypeModel.length() > 0) {
                                if (attributeHintList.contains("MachineType")) {
                                    attributeHintList.setAttributeValue("MachineType", machineTypeModel);
                                }
                            }
                        }

                        try {
                            process2.close();
                        } catch (Exception e) {
                            logger.log(Level.FINE, "TierModuleSSH.checkVIOS: close() exception:", e);
                        }

                    } // end !null
                    // Written only on the VIOS branch; it replaces any OSType that parseUname
                    // wrote earlier in the same probe.
                    attributeHintList.setAttributeValue("OSType", new Integer(viosType));
                }    // is VIOS
            }    // parsed successful status
        } // end !null
        return viosType;
    }


    /**
     * Works out the OS type by shell probing, recording OSType, OSVersion and Architecture on the
     * way. A successful, non-empty, non-Cygwin uname -a goes to parseUname and is then refined:
     * type 36 is checked for an HMC and a Cell processor, types 9 and 11 for a VIOS and their bit
     * width. Otherwise cmd /c ver is tried, and if that fails too, checkVIOS gets a last try. A
     * null uname process leaves type 1.
     */
    private static int getOperatingSystem(SecureSession sshSession, PropertyHintList attributeHintList, SystemEnvironment env) {
        int osTypeId = 1;
        String unameString;
        SecureProcess process = sshSession.executeCommand(UNIX_UNAME_A, false);
        if (process != null) {
            unameString = process.getStandardOutput();
            logger.log(Level.FINE, "TierModuleSSH.getOperatingSystem: uname -a = {0}", unameString);
            logger.log(Level.FINE, "TierModuleSSH.getOperatingSystem: Standard error of uname -a = {0}", process.getStandardError());

            // check the status
            if (process.getExitStatus() == 0 &&
                    !unameString.trim().equals("") &&
                    !isCygwin(unameString)) {
                // uname succeeded. get the OS type
                osTypeId = parseUname(unameString, attributeHintList, env);

                // Only type 36 gets the HMC and cpuinfo checks.
                if (osTypeId == 36) {
                    // check for an HMC
                    SecureProcess process2;
                    String hmcVersion = null;
                    process2 = sshSession.executeCommand(UNIX_LSHMC, false);
                    hmcVersion = process2.getStandardOutput();
                    // Any output from lshmc -V marks an HMC: the returned type becomes 70 while
                    // OSType in the list is set to 0 with OSTypeString "HMC".
                    if (hmcVersion != null && !hmcVersion.equals("")) {
                        osTypeId = 70;
                        attributeHintList.setAttributeValue("OSType", new Integer(0));
                        attributeHintList.setAttributeValue("OSTypeString", "HMC");
                    }
                    try {
                        process.close();
                        process2.close();
                        process = sshSession.executeCommand(LINUX_CPUINFO, false);
                        if (process != null) {
                            String catString = process.getStandardOutput();
                            logger.log(Level.FINE, "TierModuleSSH.getOperatingSystem: cat /proc/cpuinfo = {0}", catString);
                            if (process.getExitStatus() == 0) {
                                // When cpuinfo mentions Cell, its whole text replaces the uname
                                // string, so parseArchType below reads the architecture from
                                // cpuinfo rather than uname.
                                if (catString.indexOf("Cell") != -1) {
                                    unameString = catString;
                                }
                            }
                            process.close();
                        }
                    } catch (IOException exception) {
                        logger.log(Level.FINE, "TierModuleSSH.getOperatingSystem: " +
                                "close() exception:", exception);
                    }
                }

                if (osTypeId == 9 || osTypeId == 11) {
                    // check if it's a VIOS
                    try {
                        process.close();
                        process = sshSession.executeCommand("ls /usr/ios/cli", false);
                        if (process != null) {
                            String result = process.getStandardOutput();
                            // A listing of /usr/ios/cli that contains ios.level triggers the VIOS
                            // probe, which may change the type to 27.
                            if (result.contains("ios.level")) {
                                osTypeId = checkVIOS(sshSession, attributeHintList, osTypeId, env);
                            }

                            try {
                                process.close();
                            } catch (IOException exception) {
                                logger.log(Level.FINE, "TierModuleSSH.getOperatingSystem: " +
                                        "close() exception:", exception);
                            }

                            // Types 27 and 11 are reported as ppc64 outright. For 9, getsystype -y
                            // answering 32 maps to powerpc and 64 to ppc64; any other answer keeps
                            // the uname string for parseArchType.
                            if (osTypeId == 27 || osTypeId == 11) {
                                unameString = "ppc64";
                            } else if (osTypeId == 9) {
                                // the kernel bitness decides between powerpc and ppc64
                                process = sshSession.executeCommand("getsystype -y", false);
                                if (process != null) {
                                    String unamePString = process.getStandardOutput();
                                    unamePString = unamePString.trim();
                                    logger.log(Level.FINE, "TierModuleSSH.getOperatingSystem: uname -p = {0}", unamePString);
                                    if (unamePString.equals("32"))
                                        unameString = "powerpc";
                                    else if (unamePString.equals("64"))
                                        unameString = "ppc64";
                                    try {
                                        process.close();
                                    } catch (IOException exception) {
                                        logger.log(Level.FINE, "TierModuleSSH.getOperatingSystem: " +
                                                "close() exception:", exception);
                                    }
                                }
                            }
                        }
                    } catch (IOException exception) {
                        logger.log(Level.FINE, "TierModuleSSH.getOperatingSystem: " +
                                "close() exception:", exception);
                    }
                }

                // Runs on every successful uname path, with unameString possibly replaced above;
                // Architecture is set even when the caller did not ask for it, as long as a token
                // is recognized.
                parseArchType(unameString, attributeHintList);
            } else {
                try {
                    process.close();
                } catch (IOException exception) {
                    logger.log(Level.FINE, "TierModuleSSH.getOperatingSystem: " +
                            "close() exception:", exception);
                }
                //windows Check
                process = sshSession.executeCommand(WINDOWS_VER, false);
                if (process != null) {
                    try {
                        String verString = process.getStandardOutput();
                        logger.log(Level.FINE, "TierModuleSSH.getOperatingSystem: Windows verString = {0}", verString);
                        // Exit 0 with text marks a Windows host; a failed or empty ver falls to
                        // checkVIOS instead.
                        if (process.getExitStatus() == 0 && verString.trim().length() > 0) {
                            osTypeId = parseVer(verString, attributeHintList);
                            try {
                                process.close();
                            } catch (IOException exception) {
                                logger.log(Level.FINE, "TierModuleSSH.getOperatingSystem: " +
                                        "close() exception:", exception);
                            }

                            // determine the windows arch type
                            if (attributeHintList.contains("Architecture")) {
                                // The output looks like "PROCESSOR_ARCHITECTURE=AMD64", which
                                // parseArchType maps to x86_64.
                                process = sshSession.executeCommand(WINDOWS_ARCH);
                                if (process != null) {
                                    String archString = process.getStandardOutput();
                                    logger.log(Level.FINE, "TierModuleSSH.getOperatingSystem: archString = {0}", archString);
                                    if (process.getExitStatus() == 0) {
                                        parseArchType(archString, attributeHintList);
                                    }
                                    try {
                                        process.close();
                                    } catch (IOException exception) {
                                        logger.log(Level.FINE, "TierModuleSSH.getOperatingSystem: " +
                                                "close() exception:", exception);
                                    }
                                }
                            }
                        } else {
                            // Reached when uname and ver both fail; checkVIOS keeps type 1 unless
                            // ioslevel answers.
                            osTypeId = checkVIOS(sshSession, attributeHintList, osTypeId, env);
                        }
                    } catch (Exception e) {
                        logger.log(Level.FINE, "TierModuleSSH.getOperatingSystem: " +
                                "Exception getting Operating System  = ", e);
                    }
                }
            }
        }
        return osTypeId;
    }

    /**
     * True when uname output contains CYGWIN_NT, which sends a Windows host answering through a
     * Cygwin shell down the cmd /c ver path instead of the Unix parse.
     */
    private static boolean isCygwin(String version) {
        boolean isCygwin = false;

        if (version.indexOf("CYGWIN_NT") != -1) {
            isCygwin = true;
        }
        return isCygwin;
    }

    /**
     * Maps the first uname -a field to an OS type, case-insensitively: Linux asks the environment
     * for its base type, and Aix, SunOS, HP-UX, OS/390, OS400 and Windows map to 9, 29, 8, 60, 11
     * and 18; anything else stays 1. The version is then taken as described below, and OSType is
     * written before returning on every path.
     */
    private static int parseUname(String unameString, PropertyHintList attributeHintList, SystemEnvironment env) {
        int osTypeId = 1;
        StringTokenizer tokenizer = new StringTokenizer(unameString, " ");

        try {
            String osName;
            if (tokenizer.hasMoreElements()) {
                osName = (String) tokenizer.nextElement();
                if (osName.equalsIgnoreCase("Linux")) {
                    osTypeId = env.getBaseOSType();
                } else if (osName.equalsIgnoreCase("Aix")) {
                    osTypeId = 9;
                } else if (osName.equalsIgnoreCase("SunOS")) {
                    osTypeId = 29;
                } else if (osName.equalsIgnoreCase("HP-UX")) {
                    osTypeId = 8;
                } else if (osName.equalsIgnoreCase("OS/390")) {
                    osTypeId = 60;
                } else if (osName.equalsIgnoreCase("OS400")) {
                    osTypeId = 11;
                } else if (osName.equalsIgnoreCase("Windows")) {
                    osTypeId = 18;
                }
            }

            // Skips the second field, which uname -a fills with the node name.
            if (tokenizer.hasMoreElements()) {
                tokenizer.nextElement();
            }
            boolean aixFallback = false;
            String version;
            if (osTypeId == 9) {
                try {
                    version = env.getOSVersion();
                    attributeHintList.setAttributeValue("OSVersion", version);
                } catch (SystemRuntimeException sre) {
                    logger.log(Level.WARNING, "Exception Getting Version for AIX", sre);
                    aixFallback = true;
                }
            }
            // An AIX version that the system does not give is taken from uname, as for types 60
            // and 11.
            if (osTypeId != 9 && osTypeId != 60 && osTypeId != 11) {
                if (tokenizer.hasMoreElements() &&
                        osTypeId != 36 && osTypeId != 20) {
                    // Types other than 9, 60, 11, 36 and 20 take the third field as the version:
                    // "SunOS node 5.10 ..." gives "5.10". Types 36 and 20 get no version from
                    // uname at all.
                    version = (String) tokenizer.nextElement();

                    parseVersion(version, osTypeId, attributeHintList);
                }
            } else if ((osTypeId != 9 || aixFallback) && tokenizer.hasMoreElements()) {
                // The third and fourth fields are release then version, reversed into major.minor:
                // "AIX node 1 7 ..." gives OSVersion "7.1". With no fourth field the result is
                // ".1".
                String minor = (String) tokenizer.nextElement();
                String major = "";
                if (tokenizer.hasMoreElements()) {
                    major = (String) tokenizer.nextElement();
                }
                String osVersion = major + "." + minor;
                attributeHintList.setAttributeValue("OSVersion", osVersion);
            }
        } catch (NoSuchElementException exception) {
            logger.log(Level.SEVERE, "TierModuleSSH.parseUname: Exception " +
                    "while parsing uname:", exception);
        }

        attributeHintList.setAttributeValue("OSType", new Integer(osTypeId));
        return osTypeId;
    }

    /**
     * Stores a non-null version string as OSVersion unchanged, whatever the OS type.
     */
    private static void parseVersion(String version, int osTypeId, PropertyHintList attributeHintList) {
        if (version != null) {
            attributeHintList.setAttributeValue("OSVersion", version);
        }
    }

    /**
     * Recognizes the cmd /c ver banner: any text containing "Microsoft Windows" gives type 18,
     * written to OSType, and the text after "Version " up to "]" becomes OSVersion, so "Microsoft
     * Windows [Version 6.1.7601]" yields "6.1.7601". Anything else returns 1 and sets nothing.
     */
    private static int parseVer(String verString, PropertyHintList attributeHintList) {
        String version;
        int osTypeId;

        osTypeId = 1;

        if (verString.indexOf("Microsoft Windows") != -1) {
            osTypeId = 18;

            attributeHintList.setAttributeValue("OSType", new Integer(osTypeId));

            int verIndex = verString.indexOf("Version ");
            if (verIndex != -1) {
                try {
                    version = verString.substring(verIndex + "Version ".length());

                    int bracket = version.indexOf("]");
                    if (bracket != -1) {
                        version = version.substring(0, bracket);
                    }

                    parseVersion(version, osTypeId, attributeHintList);
                } catch (IndexOutOfBoundsException exception) {
                    logger.log(Level.SEVERE, "TierModuleSSH.parseVer: " +
                            "Exception while parsing version:", exception);
                }
            }
        }

        logger.log(Level.FINE, "TierModuleSSH.parseVer: osTypeId = {0}", Integer.valueOf(osTypeId));

        return osTypeId;
    }

    /**
     * The tests are substring checks, so their order matters: x86_64 is tested before x86 and
     * ppc64 before ppc, or a 64-bit string would be reported as the 32-bit form. AMD64 from the
     * Windows variable also maps to x86_64. A string that matches nothing leaves Architecture
     * unset.
     */
    private static void parseArchType(String archString, PropertyHintList attributeHintList) {
        String architectureType = null;

        if (archString.indexOf("x86_64") != -1 ||
                archString.indexOf("AMD64") != -1) {
            architectureType = "x86_64";
        } else if (archString.indexOf("ia64") != -1) {
            architectureType = "IA64";
        } else if (archString.indexOf("ppc64") != -1) {
            architectureType = "ppc64";
        } else if (archString.indexOf("powerpc") != -1 ||
                archString.indexOf("ppc") != -1) {
            architectureType = "ppc32";
        } else if (archString.indexOf("RISC") != -1) {
            architectureType = "risc";
        } else if (archString.indexOf("s390") != -1) {
            architectureType = "s390";
        } else if (archString.indexOf("i686") != -1 ||
                archString.indexOf("x86") != -1 ||
                archString.indexOf("i86pc") != -1) {
            architectureType = "x86";
        } else if (archString.indexOf("Cell") != -1) {
            architectureType = "Cell BE";
        }

        logger.log(Level.FINE, "TierModuleSSH.parseArchType: architectureType = {0}", architectureType);

        if (architectureType != null) {
            attributeHintList.setAttributeValue("Architecture", architectureType);
        }
    }

    /**
     * Parses information obtained from a Visual Basic script that is run on the
     * host: the time zone offset, the IP addresses, host names and MAC addresses.
     *
     * @param output        The String output of the script.
     * @param attributeHintList The hint list that the attributes will be placed into.
     */
    private static void parseScriptOutput(String output,
                                          PropertyHintList attributeHintList) {
        // The lines are read in the order ATTRIBUTE_SCRIPT prints them: flag 1 and the time zone
        // offset; a UUID flag, with the UUID line when it is 1; the number of adapter blocks; per
        // block an address count, the addresses, a host name flag with name, and a MAC flag with
        // MAC; last a UID flag, byte count and one line of space-separated byte values. Each read
        // depends on the one before, so a changed script must keep this order.
        try {
            BufferedReader bufferedReader = new BufferedReader(new StringReader(
                    output));
            String line;

            line = bufferedReader.readLine();
            if (line != null) {
                if (line.equals("1")) {
                    line = bufferedReader.readLine();
                    if (line != null) {
                        try {
                            // The script prints the negated ActiveTimeBias, so the value is local
                            // time minus UTC in minutes, the same sense getTimeZone computes on
                            // Unix hosts.
                            int tzOffset = Integer.parseInt(line);

                            attributeHintList.setAttributeValue(
                                    "CurrentTimeZone",
                                    tzOffset);
                        } catch (NumberFormatException exception) {
                            logger.log(Level.SEVERE, "TierModuleSSH.parseScriptOutput: Exception while parsing timezone offset:", exception);
                        }
                    }
                }
            }

            line = bufferedReader.readLine();
            if (line != null) {
                if (line.equals("1")) {
                    // the UUID line is skipped
                    line = bufferedReader.readLine();
                }
            }

            line = bufferedReader.readLine();
            if (line != null) {
                // numBlocks sizes the host and MAC lists; addresses from all blocks are gathered
                // into one list.
                int numBlocks = Integer.parseInt(line);
                ArrayList<String> addressList = new ArrayList<String>();
                ArrayList<String> hostList = new ArrayList<String>(numBlocks);
                ArrayList<String> macList = new ArrayList<String>(numBlocks);

                for (int i = 0; i < numBlocks; i++) {
                    line = bufferedReader.readLine();
                    if (line != null) {
                        int numAddresses = Integer.parseInt(line);

                        for (int j = 0; j < numAddresses; j++) {
                            String ipAddress;

                            ipAddress = bufferedReader.readLine();
                            if (ipAddress != null && (!ipAddress.equals("")) && (!ipAddress.equals("0.0.0.0"))) {
                                if (!addressList.contains(ipAddress)) {
                                    try {
                                        InetAddress.getByName(ipAddress).getAddress();
                                        addressList.add(ipAddress);
                                    } catch (UnknownHostException exception) {
                                        logger.log(Level.FINER, "TierModuleSSH.parseScriptOutput: Exception while trying to verify address, ignoring: {0}", ipAddress);
                                    }
                                }
                            }
                        }

                        line = bufferedReader.readLine();
                        if (line != null) {
                            if (line.equals("1")) {
                                String hostname;

                                hostname = bufferedReader.readLine();
                                if (hostname != null && !hostList.contains(hostname)) {
                                    hostList.add(hostname);
                                }
                            }
                        }

                        line = bufferedReader.readLine();
                        if (line != null) {
                            if (line.equals("1")) {
                                line = bufferedReader.readLine();
                                if (line != null) {
                                    // Adapter MACs arrive colon-separated, so ":" is the
                                    // separator; one macStringToBytes cannot parse is skipped.
                                    byte[] macAddr = macStringToBytes(line, ":");

                                    if (macAddr != null) {
                                        String physicalAddress = ByteBufferUtils.BytesToString(macAddr);

                                        if (!macList.contains(physicalAddress)) {
                                            macList.add(physicalAddress);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // All three keys are written even when their lists are empty, replacing any
                // earlier IPv4Address, HostName and MACAddress values.
                String[] ipAddresses = new String[addressList.size()];

                for (int i = 0; i < addressList.size(); i++) {
                    ipAddresses[i] = addressList.get(i);
                }
                attributeHintList.setAttributeValue("IPv4Address", ipAddresses);
                addressList.clear();

                String[] hostnames = new String[hostList.size()];

                for (int i = 0; i < hostList.size(); i++)
                    hostnames[i] = hostList.get(i);
                attributeHintList.setAttributeValue("HostName", hostnames);
                hostList.clear();

                String[] macAddressStringArray = new String[macList.size()];

                for (int i = 0; i < macList.size(); i++) {
                    macAddressStringArray[i] = macList.get(i);
                }
                attributeHintList.setAttributeValue("MACAddress", macAddressStringArray);
                macList.clear();
            }

            line = bufferedReader.readLine();
            if (line != null) {
                if (line.equals("1")) {
                    try {
                        line = bufferedReader.readLine();
                        if (line != null) {
                            // A missing byte token throws NoSuchElementException and a non-number
                            // NumberFormatException; both are logged and the rest of the list is
                            // unaffected.
                            int uidLength = Integer.parseInt(line);
                            byte[] uidBytes = new byte[uidLength];

                            line = bufferedReader.readLine();
                            if (line != null) {
                                StringTokenizer stringTokenizer = new StringTokenizer(line, " ");

                                for (int i = 0; i < uidBytes.length; i++) {
                                    uidBytes[i] = (new Integer(stringTokenizer.nextToken())).byteValue();
                                }

                                ByteBufferUtils.ReadLong64(uidBytes, 0);
                            }
                        }
                    } catch (NumberFormatException exception) {
                        logger.log(Level.SEVERE, "TierModuleSSH.parseScriptOutput: exception while parsing UID:", exception);
                    } catch (NoSuchElementException exception) {
                        logger.log(Level.SEVERE, "TierModuleSSH.parseScriptOutput: exception while parsing UID:", exception);
                    }
                }
            }
        } catch (IOException exception) {
            logger.log(Level.SEVERE, "TierModuleSSH.parseScriptOutput: exception:", exception);
        }
    }

    /**
     * Computes the host's offset from UTC in minutes by running date and date -u in yyMMddHHmm
     * form and subtracting the two times, for types 8, 9, 20, 23, 29 and 36. Any other type, a
     * nonzero exit status or a parse error returns -1. Both processes are closed in the finally
     * block.
     */
    private static int getTimeZone(SecureSession sshSession, int osTypeId) {
        int tzOffset = -1;
        SecureProcess process = null;
        SecureProcess process2 = null;
        try {
            switch (osTypeId) {
                case 8:
                case 9:
                case 20:
                case 23:
                case 29:
                case 36:
                    process = sshSession.executeCommand(DATE_CMD, false);
                    process2 = sshSession.executeCommand(UTC_DATE_CMD, false);
                    break;

                default:
                    break;
            }

            if (process != null) {

                String timeString = process.getStandardOutput();
                logger.log(Level.FINE, "TierModuleSSH.getTimeZone: timeString = {0}", timeString);
                String utcTimeString = process2.getStandardOutput();
                logger.log(Level.FINE, "TierModuleSSH.getTimeZone: utcTimeString = {0}", utcTimeString);

                // check UNIX status
                if (process.getExitStatus() == 0) {
                    switch (osTypeId) {
                        case 8:
                        case 9:
                        case 20:
                        case 23:
                        case 29:
                        case 36:
                            try {
                                BufferedReader bufferedReader = new BufferedReader(new StringReader(timeString));
                                BufferedReader bufferedReader2 = new BufferedReader(new StringReader(utcTimeString));
                                // A non-numeric line lands in the NumberFormatException handler
                                // and leaves tzOffset at -1. The caller treats -1 as "not known".
                                // It is read as a long: from 2022 on it does not fit in an int.
                                long dateInt = Long.parseLong(bufferedReader.readLine());
                                long utcDateInt = Long.parseLong(bufferedReader2.readLine());
                                // Each field is cut out by division and modulo over the digits yy
                                // MM dd HH mm: /10^8 keeps yy, /10^6 % 100 the month, /10^4 % 100
                                // the day, /100 % 100 the hour and % 100 the minute. The month is
                                // lowered by one because GregorianCalendar counts months from 0.
                                int year = (int) ((dateInt / (1000 * 1000 * 100)) % 100) + 2000;
                                int utcYear = (int) ((utcDateInt / (1000 * 1000 * 100)) % 100) + 2000;
                                int month = (int) ((dateInt / (1000 * 1000)) % 100) - 1;
                                int utcMonth = (int) ((utcDateInt / (1000 * 1000)) % 100) - 1;
                                int day = (int) ((dateInt / (10 * 10 * 10 * 10)) % 100);
                                int utcDay = (int) ((utcDateInt / (10 * 10 * 10 * 10)) % 100);
                                int hours = (int) ((dateInt / (10 * 10)) % 100);
                                int utcHours = (int) ((utcDateInt / (10 * 10)) % 100);
                                int minutes = (int) ((dateInt / 1) % 100);
                                int utcMinutes = (int) ((utcDateInt / 1) % 100);
                                GregorianCalendar calendar = new GregorianCalendar(year, month, day, hours, minutes);
                                GregorianCalendar utcCalendar = new GregorianCalendar(utcYear, utcMonth, utcDay, utcHours, utcMinutes);
                                long timeInMins;  //converts calendar to the number of minutes since the base epoch
                                long utcTimeInMins;
                                timeInMins = calendar.getTimeInMillis() / 1000 / 60;
                                utcTimeInMins = utcCalendar.getTimeInMillis() / 1000 / 60;
                                // Example: local 12:30 and UTC 10:30 on the same day give 120.
                                // Because whole calendar times are subtracted, local 01:30 against
                                // UTC 23:30 of the previous day also gives 120.
                                tzOffset = (int) (timeInMins - utcTimeInMins);  // number returned is the delta in minutes
                            } catch (IOException exception) {
                                logger.log(Level.FINE, "TierModuleSSH.getTimeZone: IOException reading date string");
                            } catch (IndexOutOfBoundsException exception) {
                                logger.log(Level.FINE, "TierModuleSSH.getTimeZone: IndexOutOfBoundsException reading date string");
                            } catch (NumberFormatException exception) {
                                logger.log(Level.FINE, "TierModuleSSH.getTimeZone: NumberFormatException parsing time or utcTime");
                            }

                            break;
                    }
                }
            }
        } finally {
            try {
                if (process != null)
                    process.close();
            } catch (IOException exception) {
                logger.log(Level.FINE, "TierModuleSSH.getTimeZone: close() exception:", exception);
            }

            try {
                if (process2 != null)
                    process2.close();
            } catch (IOException exception) {
                logger.log(Level.FINE, "TierModuleSSH.getTimeZone: close() exception:", exception);
            }
        }

        logger.log(Level.FINE, "TierModuleSSH.getTimeZone: tzOffset = " + tzOffset);

        return tzOffset;
    }

    /**
     * Parses an output string that came from a VIOS machine. The output string
     * should be in the format returned by a "netstat -i" command.
     *
     * @param macString The mac address String
     * @param attributeHintList The hint list that the discovered network information
     * will be put into
     */
    private static void parseVIOSMacAddress(String macString, PropertyHintList attributeHintList) {

        ArrayList<String> macList = new ArrayList<String>();
        // Matches six dot-separated groups such as "0.11.22.a.b.c" as netstat -i prints them;
        // macStringToBytes parses each group as hex and the result is upper-cased. Duplicates are
        // kept, and the array replaces any earlier MACAddress value.
        String regex = "([0-9a-zA-Z]+\\.){5}[0-9a-zA-Z]+";
        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(macString);

        while (matcher.find()) {
            byte[] macAddr = macStringToBytes(matcher.group().trim(), ".");
            if (macAddr != null) {
                String physicalAddress = ByteBufferUtils.BytesToString(macAddr).toUpperCase();
                macList.add(physicalAddress);
            }

        }

        String[] macAddressStringArray = new String[macList.size()];

        for (int i = 0; i < macList.size(); i++) {
            macAddressStringArray[i] = macList.get(i);
            logger.log(Level.FINE, "TierModuleSSH.parseVIOSMacAddress: macAddress = {0}", macAddressStringArray[i]);
        }
        attributeHintList.setAttributeValue("MACAddress", macAddressStringArray);
        macList.clear();
    }

    /**
     * Parses an output string that came from a Unix machine. The output string
     * should be in the format returned by an "ifconfig -a" command.
     *
     * @param ifconfigString The ifconfig output string
     * @param attributeHintList The hint list that the discovered network information
     * will be put into
     */
    private static void parseIPAddress(String ifconfigString, int osTypeId, PropertyHintList attributeHintList) {
        ArrayList<String> ipList = new ArrayList<String>();
        String inetToken;
        String inetToken6;
        // Types 36, 23 and 20 use the "inet addr:" style tokens, all others plain "inet ". "inet "
        // cannot match inside "inet6 " because the character after inet differs.
        if (osTypeId == 36 ||
                osTypeId == 23 ||
                osTypeId == 20) {
            inetToken = INETADDR_STRING;
            inetToken6 = INETADDR6_STRING;
        } else {
            inetToken = INET_STRING;
            inetToken6 = INET6_STRING;
        }

        // Start IPv4 search
        int addressIndex = ifconfigString.indexOf(inetToken);
        String ifconfigSubstring = ifconfigString;
        logger.log(Level.FINE, "TierModuleSSH.parseIPAddress: parsing ifconfig output: {0}", ifconfigSubstring);
        while (addressIndex != -1) {
            try {
                // Substring the original string from startIndex to the current index
                ifconfigSubstring = ifconfigSubstring.substring(addressIndex + inetToken.length());

                // Find the next space after this entry.
                int endIndex = ifconfigSubstring.indexOf(" ");
                if (endIndex != -1) {
                    String ipString = ifconfigSubstring.substring(0, endIndex);
                    if (ipString.equals("127.0.0.1")) {
                    } else {
                        logger.log(Level.FINE, "TierModuleSSH.getAddresses: ipString = " + ipString);
                        ipList.add(ipString);
                    }
                }
            } catch (IndexOutOfBoundsException exception) {
            }
            addressIndex = ifconfigSubstring.indexOf(inetToken);
        }

        // Start IPv6 search
        addressIndex = ifconfigString.indexOf(inetToken6);
        ifconfigSubstring = ifconfigString;
        while (addressIndex != -1) {
            try {
                // Substring the original string from startIndex to the current index
                ifconfigSubstring = ifconfigSubstring.substring(addressIndex + inetToken6.length());

                // Find the prefix length separator after this entry.
                int endIndex = ifconfigSubstring.indexOf("/");
                if (endIndex != -1) {
                    // Example: "inet6 addr: fe80::1/64 Scope:Link" leaves " fe80::1" before the
                    // slash, trimmed to "fe80::1"; ::1 is skipped.
                    String ipString = ifconfigSubstring.substring(0, endIndex);
                    ipString = ipString.trim();
                    if (ipString.equals("::1")) {
                    } else {
                        logger.log(Level.FINE, "TierModuleSSH.getAddresses: ipString = " + ipString);
                        ipList.add(ipString);
                    }
                }
            } catch (IndexOutOfBoundsException exception) {
            }
            addressIndex = ifconfigSubstring.indexOf(inetToken6);
        }

        String[] ipAddresses = new String[ipList.size()];

        for (int i = 0; i < ipList.size(); i++) {
            ipAddresses[i] = ipList.get(i);
        }

        // IPv4 and IPv6 results share the IPv4Address key, IPv4 first, and the array replaces any
        // earlier value.
        attributeHintList.setAttributeValue("IPv4Address", ipAddresses);
        ipList.clear();
    }

    /**
     * Fills IPv4Address and MACAddress by OS type: types 8, 20, 23, 29 and 36 parse ifconfig -a
     * for both; type 9 parses ifconfig -a for addresses and a netstat pipeline for MACs; type 27
     * runs both commands through ioscli oem_setup_env. Other types, a null process or a nonzero
     * exit status leave the keys as they were.
     */
    private static void getAddresses(SecureSession sshSession, int osTypeId, PropertyHintList attributeHintList) {
        SecureProcess process = null;
        logger.log(Level.FINE, "TierModuleSSH.getAddresses: osType = {0}", Integer.valueOf(osTypeId));

        switch (osTypeId) {
            case 8:
            case 20:
            case 23:
            case 29:
            case 36:
                logger.log(Level.FINE, "trying to execute {0}", IFCONFIG_UNIX);
                process = sshSession.executeCommand(IFCONFIG_UNIX, false);

                if (process != null) {
                    String ifconfigString = process.getStandardOutput();
                    ifconfigString = ifconfigString.trim();

                    // check the status
                    if (process.getExitStatus() == 0) {
                        logger.log(Level.FINE, "TierModuleSSH.getAddresses: ifconfigString = {0}", ifconfigString);

                        parseIPAddress(ifconfigString, osTypeId, attributeHintList);

                        ArrayList<String> macList = new ArrayList<String>();

                        // parse the mac addresses
                        int addressIndex = ifconfigString.indexOf(HWADDR_STRING);

                        String ifconfigSubstring = ifconfigString;

                        // Each HWaddr token is followed by a colon MAC of 17 characters, 6 hex
                        // pairs plus 5 colons such as "00:1A:2B:3C:4D:5E". A MAC cut short at the
                        // end of the output raises IndexOutOfBoundsException, which is logged, and
                        // the search goes on.
                        while (addressIndex != -1) {
                            try {
                                // Substring the original string from startIndex to the current index
                                ifconfigSubstring = ifconfigSubstring.substring(addressIndex + HWADDR_STRING.length());

                                // substring the next characters.
                                String macString = ifconfigSubstring.substring(0, HWADDR_LENGTH);
                                byte[] macAddr = macStringToBytes(macString, ":");

                                if (macAddr != null) {
                                    String physicalAddress = ByteBufferUtils.BytesToString(macAddr);
                                    macList.add(physicalAddress);
                                }

                                logger.log(Level.FINE, "TierModuleSSH.getAddresses: macString = {0}", macString);

                            } catch (IndexOutOfBoundsException exception) {
                                logger.log(Level.SEVERE, "TierModuleSSH.getAddresses: exception while parsing ifconfig output:", exception);
                            }
                            addressIndex = ifconfigSubstring.indexOf(HWADDR_STRING);
                        }

                        // Parse the MAC Address if there is any
                        String[] macAddressStringArray = new String[macList.size()];

                        for (int i = 0; i < macList.size(); i++) {
                            macAddressStringArray[i] = macList.get(i);
                        }

                        attributeHintList.setAttributeValue("MACAddress", macAddressStringArray);
                        macList.clear();

                        try {
                            process.close();
                        } catch (IOException exception) {
                            logger.log(Level.FINE, "TierModuleSSH.getAddresses: close() exception:", exception);
                        }
                    }
                }

                break;

            case 9:
                logger.log(Level.FINE, "trying to execute {0}", IFCONFIG_UNIX);
                process = sshSession.executeCommand(IFCONFIG_UNIX, false);
                if (process != null) {
                    String ifconfigString = process.getStandardOutput();
                    ifconfigString = ifconfigString.trim();

                    // check the status
                    if (process.getExitStatus() == 0) {
                        logger.log(Level.FINE, "TierModuleSSH.getAddresses: ifconfigString = {0}", ifconfigString);

                        parseIPAddress(ifconfigString, osTypeId, attributeHintList);
                        try {
                            process.close();
                        } catch (IOException exception) {
                            logger.log(Level.FINE, "TierModuleSSH.getAddresses: close() exception:", exception);
                        }

                        process = sshSession.executeCommand(AIX_MAC_ADDR, false);
                        if (process != null) {
                            String macAddrString = process.getStandardOutput();
                            macAddrString = macAddrString.trim();

                            // check the status
                            if (process.getExitStatus() == 0) {
                                logger.log(Level.FINE, "TierModuleSSH.getAddresses: macAddressString = {0}", macAddrString);

                                ArrayList<String> macList = new ArrayList<String>();
                                // The pipeline prints the fourth netstat column of rows whose
                                // address has five dots, separated by spaces; these tokens are
                                // stored as printed, not converted to bytes as on the other paths.
                                StringTokenizer tokenizer = new StringTokenizer(macAddrString, " ");
                                while (tokenizer.hasMoreElements()) {
                                    macList.add(tokenizer.nextToken());
                                }

                                String[] macAddressStringArray = new String[macList.size()];

                                for (int i = 0; i < macList.size(); i++) {
                                    macAddressStringArray[i] = macList.get(i);
                                }

                                attributeHintList.setAttributeValue("MACAddress", macAddressStringArray);
                                macList.clear();

                                try {
                                    process.close();
                                } catch (IOException exception) {
                                    logger.log(Level.FINE, "TierModuleSSH.getAddresses: close() exception:", exception);
                                }
                            }
                        }
                    }
                }
                break;

            case 27:
                logger.log(Level.FINE, "trying to execute {0}", VIOS_IFCONFIG);
                // The heredoc feeds ifconfig -a to the shell that oem_setup_env opens;
                // parseIPAddress then uses the plain inet tokens for type 27.
                process = sshSession.executeCommand(VIOS_IFCONFIG, false);
                if (process != null) {
                    String ifconfigString = process.getStandardOutput();
                    ifconfigString = ifconfigString.trim();

                    //	check the status
                    if (process.getExitStatus() == 0) {
                        logger.log(Level.FINE, "TierModuleSSH.getAddresses: ifconfigString = {0}", ifconfigString + ", osType=" + osTypeId);
                        logger.log(Level.FINEST, "TierModuleSSH.getAddresses: VIOS_IFCONFIG error= {0}", process.getStandardError() + ", osType=" + osTypeId);

                        parseIPAddress(ifconfigString, osTypeId, attributeHintList);
                        try {
                            process.close();
                        } catch (IOException exception) {
                            logger.log(Level.FINE, "TierModuleSSH.getAddresses: close() exception:", exception);
                        }

                        // If there is any mac address
                        logger.log(Level.FINE, "trying to execute {0}", VIOS_MAC_ADDR);
                        process = sshSession.executeCommand(VIOS_MAC_ADDR, false);
                        if (process != null) {
                            String macAddrString = process.getStandardOutput();
                            macAddrString = macAddrString.trim();

                            // check the status
                            if (process.getExitStatus() == 0) {
                                logger.log(Level.FINE, "TierModuleSSH.getAddresses: macAddressString = {0}", macAddrString);
                                logger.log(Level.FINEST, "TierModuleSSH.getAddresses: VIOS_MAC_ADDR error = {0}", process.getStandardError());
                                parseVIOSMacAddress(macAddrString, attributeHintList);
                                try {
                                    process.close();
                                } catch (IOException exception) {
                                    logger.log(Level.FINE, "TierModuleSSH.getAddresses: close() exception:", exception);
                                }
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Generates a UID from the first MACAddress entry and the host name, writes it to the host,
     * and returns it, or 0 when anything throws. It also stores the host name as HostName. With no
     * MACAddress value the array access throws, giving 0; an entry that is not exactly 12
     * characters gives a null MAC.
     */
    private static long setUniqueId(SecureSession sshSession, int osTypeId,
                                    PropertyHintList attributeHintList, SystemEnvironment env) {
        long uid = 0;

        try {
            String[] macAddresses = (String[]) attributeHintList.getAttributeValue("MACAddress");
            String host = null;
            try {
                host = env.getHostName();
                attributeHintList.setAttributeValue("HostName", host);
            } catch (Exception e) {
                logger.log(Level.FINE, "SSHServiceAcessPoint.setUniqueId: " +
                        "exception while trying to get host name", e);
            }

            // With an empty separator macStringToBytes returns the 12 characters' own bytes, not
            // decoded hex.
            byte[] macAddress = macStringToBytes(macAddresses[0], "");

            // The generated ID is written before this method returns it; the write result does not
            // change the returned value.
            uid = GlobalUniqueID.generateId(macAddress, host);
            writeUniqueId(sshSession, osTypeId, uid);
        } catch (Exception e) {
            logger.log(Level.WARNING, "SSHServiceAcessPoint.setUniqueId: " +
                    "exception while trying to write UID file", e);
        }
        return uid;
    }

    /**
     * Writes the UID as 8 big-endian bytes: types 8, 9, 20, 23, 29 and 36 over SFTP to
     * UID_STD_FILE_NAME after creating its directories, type 27 through createViosUID. Returns
     * true only when the SFTP write reports 0; type 27 and other types return false.
     */
    private static boolean writeUniqueId(SecureSession sshSession, int osTypeId, long uniqueId) {
        boolean success = false;
        logger.log(Level.FINE, "TierModuleSSH.writeUniqueId: writing UID file for osType = {0}", Integer.valueOf(osTypeId));

        switch (osTypeId) {
            case 8:
            case 9:
            case 20:
            case 23:
            case 29:
            case 36:
                SecureFTP secureFTP = sshSession.openSFTP();
                if (secureFTP != null) {
                    Status status = secureFTP.makeDirectories(UID_STD_DIR_NAME);
                    // An openFile error skips the write and leaves success false.
                    Handle fileHandle = secureFTP.openFile(UID_STD_FILE_NAME, 18);
                    if (fileHandle.getErrorCode() == 0) {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(UID_LENGTH);
                        DataOutputStream dataInputStream = new DataOutputStream(byteArrayOutputStream);
                        try {
                            // writeLong emits the high byte first, so a UID of 1 becomes 00 00 00
                            // 00 00 00 00 01.
                            dataInputStream.writeLong(uniqueId);
                            status = secureFTP.writeFile(fileHandle, 0, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                            if (status.getErrorCode() == 0) {
                                success = true;
                            }
                            dataInputStream.close();
                        } catch (IOException exception) {
                            logger.log(Level.WARNING, "TierModuleSSH.writeUniqueId: exception while writing UID file:", exception);
                        }
                        secureFTP.closeHandle(fileHandle);
                    }
                    try {
                        secureFTP.close();
                    } catch (IOException exception) {
                        logger.log(Level.FINE, "TierModuleSSH.writeUniqueId: close() exception:", exception);
                    }
                } else {
                    logger.log(Level.WARNING, "TierModuleSSH.writeUniqueId: could not open an sFTP session");
                }
                break;

            case 27:
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(UID_LENGTH);
                    DataOutputStream dataInputStream = new DataOutputStream(byteArrayOutputStream);
                    dataInputStream.writeLong(uniqueId);
                    byte[] uids = byteArrayOutputStream.toByteArray();

                    createViosUID(sshSession, uids);
                } catch (Exception e) {
                    logger.log(Level.WARNING, "TierModuleSSH.writeUniqueId: " +
                            "exception while trying to write VIOS UID file:", e);
                }
                break;

            default:
                break;
        }

        return success;
    }

    /**
     * Copies the local files libibmxenprobe.so.1 and uuiddomu, resolved against the JVM's working
     * directory, into /tmp/ on the host, makes the tool executable, runs it and returns its stdout
     * bytes when it exits with 0. A failed step is logged and null returned. Whenever SFTP opened,
     * removal of both files is attempted afterwards.
     */
    private static byte[] getUUIDFromDomU(SecureSession sshSession) {
        byte[] uuid = null;

        SecureFTP secureFTP = sshSession.openSFTP();

        if (secureFTP != null) {
            // /tmp/ is created only when it does not exist yet.
            if (!secureFTP.exists(TMP_DIRECTORY)) {
                secureFTP.makeDirectories(TMP_DIRECTORY);
            }

            String binaryDirectory = "";
            File libFile = new File(binaryDirectory + DOMU_UUID_LIBRARY);

            Status status = secureFTP.putFile(libFile, TMP_DIRECTORY, true);
            if (status.getErrorCode() == 0) {
                File cliFile = new File(binaryDirectory + DOMU_UUID_CLI);

                status = secureFTP.putFile(cliFile, TMP_DIRECTORY, true);
                if (status.getErrorCode() == 0) {
                    FileAttributes attributes = new FileAttributes();

                    attributes.setFilename(TMP_DIRECTORY + DOMU_UUID_CLI);
                    // 0755 is octal: owner read, write and execute; group and others read and
                    // execute.
                    attributes.setPermissions(0755);

                    status = secureFTP.setAttributes(attributes);

                    if (status.getErrorCode() == 0) {
                        // The cd and the tool run in one remote command, the tool started by its
                        // full /tmp/ path.
                        SecureProcess process =
                                sshSession.executeCommand("cd " + TMP_DIRECTORY +
                                        ";" + TMP_DIRECTORY + DOMU_UUID_CLI);

                        if (process != null) {
                            String uuidString = process.getStandardOutput();

                            logger.log(Level.FINE, "TierModuleSSH.getUUIDFromDomU: uuiddomu = {0}", uuidString);

                            if (process.getExitStatus() == 0)
                                uuid = uuidString.getBytes();
                        } else
                            logger.log(Level.FINE, "TierModuleSSH.getUUIDFromDomU: " +
                                    "process null");
                    } else
                        logger.log(Level.FINE, "TierModuleSSH.getUUIDFromDomU: " +
                                "set attr error status = {0}", status.getErrorCodeAsString());
                } else
                    logger.log(Level.FINE, "TierModuleSSH.getUUIDFromDomU: " +
                            "put cli file error status = {0}", status.getErrorCodeAsString());
            } else
                logger.log(Level.FINE, "TierModuleSSH.getUUIDFromDomU: " +
                        "put lib file error status = {0}", status.getErrorCodeAsString());

            // Attempt to remove the temporary files
            status = secureFTP.removeFile(TMP_DIRECTORY + DOMU_UUID_LIBRARY);
            // Removal is attempted even after a failed upload; a failure here is only logged.
            if (status.getErrorCode() != 0)
                logger.log(Level.FINE, "TierModuleSSH.getUUIDFromDomU: " +
                        "remove lib file error status = {0}", status.getErrorCodeAsString());

            status = secureFTP.removeFile(TMP_DIRECTORY + DOMU_UUID_CLI);
            if (status.getErrorCode() != 0)
                logger.log(Level.FINE, "TierModuleSSH.getUUIDFromDomU: " +
                        "remove cli file error status = {0}", status.getErrorCodeAsString());
        } else
            logger.log(Level.WARNING, "TierModuleSSH.getUUIDFromDomU: " +
                    "could not open an sFTP session");

        if (secureFTP != null) {
            try {
                secureFTP.close();
            } catch (IOException e) {
                logger.log(Level.FINE, "TierModuleSSH.getUUIDFromDomU: close() exception:", e);
            }
        }

        return uuid;
    }

    /**
     * Returns the environment's system board UUID as bytes in the platform default charset, or
     * null when the query throws or gives null.
     */
    private static byte[] getUUID(String accessInfo, PropertyHintList attributeHintList,SystemRuntime runtime) {
        SystemEnvironment env = null;
        String uuid=null;

        try {
            env = runtime.getEnvironment();
            uuid= env.getSystemBoardUUID();
        } catch (Exception e) {
            logger.log(Level.FINE, "TierModuleSSH.getUUID: " +
                    "exception while getting UUID:", e);
        }

        if (uuid==null)
            return null;

        return uuid.getBytes();
    }

    /**
     * Two modes. With a separator, each token is parsed as hex into a 6-byte array:
     * "00:1A:2B:3C:4D:5E" becomes 0x00 0x1A 0x2B 0x3C 0x4D 0x5E, fewer tokens leave the trailing
     * bytes 0, and a non-hex token returns null. With a null or empty separator the string must be
     * exactly 12 characters and its character bytes are returned as they are; any other length
     * returns null.
     */
    private static byte[] macStringToBytes(String macAddressString, String separator) {
        byte[] macAddress = new byte[6];

        int macIndex = 0;

        if (separator == null || separator.equals("")) {
            if (macAddressString.length() == (macAddress.length * 2)) {
                macAddress = macAddressString.getBytes();
                return macAddress;
            } else {
                return null;
            }
        } else {

            StringTokenizer stringTokenizer = new StringTokenizer(macAddressString, separator);

            try {
                while (stringTokenizer.hasMoreElements()) {
                    // byteValue keeps the low 8 bits, so "FF" (255) is stored as -1.
                    macAddress[macIndex] = (new Integer(Integer.parseInt(stringTokenizer.nextToken(), 16))).byteValue();
                    macIndex++;
                }
            } catch (NoSuchElementException exception) {
                logger.log(Level.WARNING, "TierModuleSSH.macStringToBytes: Exception while parsing MAC addr string:", exception);
                return null;
            } catch (NumberFormatException exception) {
                logger.log(Level.WARNING, "TierModuleSSH.macStringToBytes: Exception while parsing MAC addr string:", exception);
                return null;
            }
        }
        return macAddress;
    }

    /**
     * Returns one service, RSESSION_CLIENT_SERVICE, for any OS type passed in.
     */
    private static TWGStringArray getServices(int osTypeId) {
        TWGStringArray servicesArray = new TWGStringArray();

        servicesArray.appendValue(RSESSION_CLIENT_SERVICE);

        return servicesArray;
    }

    /**
     * Returns 0 when removeAllCredentials completes for accessInfo and 5 when it throws; the
     * exception is only logged.
     */
    public int revokeAccess(String accessInfo) {
        logger.entering(CLASSNAME, "revokeAccess");

        int rc = 5;

        try {
            SSHAccessPointPlugin.getRemoteClientService().removeAllCredentials(accessInfo);
            rc = 0;
        } catch (Exception e) {
            logger.log(Level.WARNING, "TierModuleSSH.revokeAccess: exception: ", e);
        }

        return rc;
    }

    /**
     * Reads protocol, accessweight, queryweight and mgmtweight from the extension's configuration
     * element into the static fields that getProtocol and getWeighting return. A missing attribute
     * is only logged, but a missing or non-integer weight makes Integer.parseInt throw
     * NumberFormatException, which is rethrown, leaving the fields at their earlier values.
     */
    public void setInitializationData(final IConfigurationElement config,
                                      final String propertyName, final Object data) throws CoreException {

        final String protocol = config.getAttribute("protocol");
        final String accessWeightString = config.getAttribute("accessweight");
        final String queryWeightString = config.getAttribute("queryweight");
        final String mgmtWeightString = config.getAttribute("mgmtweight");
        if ((protocol == null) || (accessWeightString == null)
                || (queryWeightString == null) || (mgmtWeightString == null)) {
            logger
                    .log(
                            Level.SEVERE,
                            "TierModuleSSH.setInitializationData: Invalid plugin.xml: No protocol name or weight specified");
        }

        if (logger.isLoggable(Level.FINE)) {
            logger
                    .log(
                            Level.FINE,
                            "TierModuleSSH.setInitializationData: Extension Protocol: {0}, Access Weight: {1}, Query Weight: {2}, Management weight: {3}",
                            new Object[]{protocol, accessWeightString,
                                    queryWeightString, mgmtWeightString});
        }

        int accessWeight = -1;
        int queryWeight = -1;
        int mgmtWeight = -1;


        try {

            accessWeight = Integer.parseInt(accessWeightString);
            queryWeight = Integer.parseInt(queryWeightString);
            mgmtWeight = Integer.parseInt(mgmtWeightString);

        } catch (final NumberFormatException ex) {
            logger
                    .log(
                            Level.SEVERE,
                            "TierModuleSSH.setInitializationData: Invalid plugin.xml: weight is not an integer");
            throw ex;
        }

        // Written only after all three weights parse. The fields are static, so the last instance
        // initialized sets what every instance reports.
        PROTOCOL_NAME = protocol;
        PROTOCOL_ACCESS_WEIGHT = accessWeight;
        PROTOCOL_QUERY_WEIGHT = queryWeight;
        PROTOCOL_MGMT_WEIGHT = mgmtWeight;


    }

    public Property getProperty(String propID, Locale locale) {
        return null;
    }

    /**
     * Arrays.asList returns a fixed-size view backed by PROP_KEYS: add and remove throw, and set
     * would change the shared static array.
     */
    public List<String> getPropertyIDList() {
        return Arrays.asList(PROP_KEYS);
    }

    // Not implemented!
    public List<Property> getProperties(List<String> IDs, Locale locale) {
        return null;
    }

    /**
     * Asks the remote session service for credentials of type 2 stored for accessInfo and returns
     * the first identity's credential whose type is 2, or null when the list is null or none
     * matches. getSubject uses the result only when it is an RSACredential.
     */
    private static ICredential getCreadential(String accessInfo) {

        List<Integer> credentialTypes = new ArrayList<Integer>();
        credentialTypes.add(new Integer(2));

        IRemoteSessionService remoteService = SSHAccessPointPlugin.getRemoteClientService();
        List<IIdentity> identities =  remoteService.getCredentials(accessInfo, credentialTypes);

        if (identities != null) {
            Iterator j = identities.iterator();

            while (j.hasNext()) {
                IIdentity identity = (IIdentity) j.next();

                if (identity.hasCredential()) {
                    ICredential credential = identity.getCredential();


                    int type = 0;
                    type = credential.getCredentialType();


                    if (type == 2)
                        return credential;
                }
            }
        }

        return null;
    }


    /**
     * Joins machine type and model number with no separator: type "1234" and model "567" give
     * "1234567". A failing type query leaves it empty, so only the model is returned; a failing
     * model query or getEnvironment returns null.
     */
    private static String getMachineTypeModel(SystemRuntime runtime) {
        SystemEnvironment env = null;
        String machineTypeModel = null;

        try {
            String model = "";
            String machineType = "";

            env = runtime.getEnvironment();
            try{
            machineType = env.getMachineType();
            } catch (Exception e) {
                logger.log(Level.FINE, "TierModuleSSH.getMachineTypeModel: " +
                        "exception while getting machineType:", e);
            }
            model = env.getModelNumber();

            machineTypeModel = machineType + model;
        } catch (Exception e) {
            logger.log(Level.FINE, "TierModuleSSH.getMachineTypeModel: " +
                    "exception while getting machineTypeModel:", e);
        }

        return machineTypeModel;
    }

    /**
     * Returns the environment's serial number, or null when the query throws.
     */
    private static String getSerialNumber(SystemRuntime runtime) {
        SystemEnvironment env = null;
        String serialNumber = null;
        try {
            env = runtime.getEnvironment();
            serialNumber = env.getSerialNumber();
        } catch (Exception e) {
            logger.log(Level.FINE, "TierModuleSSH.getSerialNumber: " +
                    "exception while getting serial number:", e);
        }
        return serialNumber;
    }

    /**
     * Returns the environment's manufacturer, or null when the query throws.
     */
    private static String getManufacture(SystemRuntime runtime) {
        SystemEnvironment env = null;
        String manufacture = null;
        try {
            env = runtime.getEnvironment();
            manufacture = env.getManufacturer();
        } catch (Exception e) {
            logger.log(Level.FINE, "TierModuleSSH.getManufacture: " +
                    "exception while getting manufacturer:", e);
        }
        return manufacture;
    }

    /**
     * Returns the trimmed VMID, or null when the query throws; getProperties also drops an empty
     * result.
     */
    private static String getVMID(SystemRuntime runtime) {
        SystemEnvironment env = null;
        String vmid = null;

        try {
            env = runtime.getEnvironment();
            vmid = env.getVMID();

            if (vmid != null)
                vmid = vmid.trim();
        } catch (Exception e) {
            logger.log(Level.FINE, "TierModuleSSH.getVMID: " +
                    "exception while VMID:", e);
        }

        return vmid;
    }

    /**
     * Writes the UID bytes to /etc/ibm/director/twgagent/twgagent.uid on a VIOS by echoing a perl
     * one-liner into ioscli oem_setup_env. The script creates each missing directory under umask
     * 022 and prints the bytes in binary mode. Each byte is sent as an escaped hex pair; a
     * negative byte formats as its unsigned value, so -1 gives ff.
     */
    private static void createViosUID(SecureSession sshSession, byte[] uids) {
        try {

            StringBuilder escapedUid = new StringBuilder();

            for (int i = 0; i < uids.length; i++) {

                byte b = uids[i];
                // A zero byte is replaced by the original value of the byte after it, wrapping to
                // the first byte at the end. The look-ahead is one step only, so 00 00 00 00 00 00
                // 00 01 is sent as 00 00 00 00 00 00 01 01.
                if (b == 0x00) {
                    b = uids[(i + 1) % uids.length];
                }

                escapedUid.append(String.format("\\\\x%02x", b));
            }

            String cmd =
                    "echo \"perl -e '\\\\\n" +
                            "umask 022;\\\\\n" +
                            "[ ! -d \\\"/etc/ibm\\\" ] && mkdir \\\"/etc/ibm\\\";\\\\\n" +
                            "[ ! -d \\\"/etc/ibm/director\\\" ] && mkdir \\\"/etc/ibm/director\\\";\\\\\n" +
                            "[ ! -d \\\"/etc/ibm/director/twgagent\\\" ] && mkdir \\\"/etc/ibm/director/twgagent\\\";\\\\\n" +
                            "open FILE, \\\">/etc/ibm/director/twgagent/twgagent.uid\\\" or die \\\"Unable to create twgagent.uid file\\\";\\\\\n" +
                            "binmode FILE;\\\\\n" +
                            "print FILE \\\"";

            cmd += escapedUid.toString();

            cmd += "\\\";\\\\\n" +
                    "close FILE'\" | ioscli oem_setup_env\n";

            SecureProcess process = sshSession.executeCommand(cmd);

            int rc = -1;

            // waitFor is retried after every interrupt, so the method returns only once the remote
            // command has finished.
            while (true) {
                try {
                    rc = process.waitFor();
                } catch (InterruptedException e) {
                    logger.log(Level.FINE, "TierModuleSSH.createViosUID: " +
                            "exception while getting VIOS UID:", e);
                    continue;
                }
                break;
            }

            process.close();
        } catch (IOException e) {
            logger.log(Level.FINEST, "TierModuleSSH.createViosUID: " +
                    "exception:", e);
        }
    }
}
