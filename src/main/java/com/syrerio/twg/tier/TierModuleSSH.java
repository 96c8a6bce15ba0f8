/*
 * Discovers and manages remote hosts over SSH. It probes whether an SSH server answers, logs in
 * with a password or a key pair, installs a public key, restarts hosts, and fills an
 * AttributeHintList with operating-system, network, identity and hardware attributes. The public
 * entry points open a SecureSession; the credentialed ping and requestAccess pass it to
 * getAttributes, which detects the OS type first and then dispatches to per-OS helpers. Those
 * helpers run remote commands or read remote files through SFTP. The numeric OS type from
 * getOperatingSystem steers the later branches, and the attribute list is shared state: later
 * steps read values that earlier ones stored, such as the lsivm text and the MAC address list.
 * Each helper opens and closes its own SecureProcess or SecureFTP channel on the caller's session,
 * and the caller disconnects the session.
 */
package com.syrerio.twg.tier;

import com.ibm.net.ssh.AuthKeyInteractive;
import com.ibm.net.ssh.AuthNone;
import com.ibm.net.ssh.AuthPublicKey;
import com.ibm.net.ssh.FileAttributes;
import com.ibm.net.ssh.Handle;
import com.ibm.net.ssh.PublicKeyFile;
import com.ibm.net.ssh.RemoteIOException;
import com.ibm.net.ssh.SecureFTP;
import com.ibm.net.ssh.SecureProcess;
import com.ibm.net.ssh.SecurePublicKeyExchange;
import com.ibm.net.ssh.SecureSession;
import com.ibm.net.ssh.Status;
import com.syrerio.twg.engine.AttributeHintList;
import com.syrerio.twg.engine.GlobalUniqueID;
import com.syrerio.twg.engine.ProtocolModule;
import com.syrerio.twg.libs.DataValue;
import com.syrerio.twg.libs.GUID;
import com.syrerio.twg.libs.IntelByteBuffer;
import com.syrerio.twg.libs.TWGBoolean;
import com.syrerio.twg.libs.TWGByte;
import com.syrerio.twg.libs.TWGByteArray;
import com.syrerio.twg.libs.TWGEnvironment;
import com.syrerio.twg.libs.TWGInteger;
import com.syrerio.twg.libs.TWGIntegerArray;
import com.syrerio.twg.libs.TWGLong;
import com.syrerio.twg.libs.TWGString;
import com.syrerio.twg.libs.TWGStringArray;
import com.syrerio.twg.log.TWGRas;
import com.syrerio.twg.netipc.IpAddrUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Uses the inherited getDefaultTimeout and osTypeCodes table. Every helper is static and receives
 * the session as a parameter, so an instance carries no state between calls.
 */
class TierModuleSSH extends ProtocolModule
{
   // OS
   private static final String UNIX_UNAME_A = "uname -a";
   /**
    * Runs only after uname -a yields osType 5 or 12; its output then replaces the uname -a text as
    * the input to parseArchType.
    */
   private static final String UNIX_UNAME_P = "uname -p";
   /**
    * Second probe, run when uname -a fails or prints only whitespace; parseVer looks for
    * "Microsoft Windows" and a "Version " marker in its output.
    */
   private static final String WINDOWS_VER = "cmd /c ver";
   /**
    * Prints the variable as NAME=value; parseArchType searches the whole output for known
    * substrings, so the value is found after the variable name.
    */
   private static final String WINDOWS_ARCH = "cmd /c set PROCESSOR_ARCHITECTURE";
   /**
    * Third probe, tried when cmd /c ver also fails. A zero exit status marks the host as osType
    * 19, and the trimmed output is stored as MO.MachineTypeModel for later slicing.
    */
   private static final String IVM_LSIVM_CMD = "lsivm";

   // Time zone
   private static final String DATE_CMD_UNIX = "date +%y%m%d%H%M;date -u +%y%m%d%H%M";

   // Addresses
   private static final String IFCONFIG_UNIX = "ifconfig -a";
   /**
    * Marker that getAddresses uses for every OS type except 13; the address is the text from just
    * after the marker up to the next space.
    */
   private static final String INET_STRING = "inet ";
   private static final String INETADDR_STRING = "inet addr:";
   /**
    * Precedes each MAC address in ifconfig output and is searched for with every OS type that
    * getAddresses handles.
    */
   private static final String HWADDR_STRING = "HWaddr ";
   /**
    * Six two-digit pairs and five colons make 17 characters. getAddresses cuts exactly this many
    * characters after each marker; a shorter tail throws IndexOutOfBoundsException, which is
    * caught.
    */
   private static final int HWADDR_LENGTH = 17;   // nn:nn:nn:nn:nn:nn

   // Unique ID
   private static final String UID_DIR_NAME = "/etc/TWGagent";
   /**
    * Fallback location, read only when UID_STD_FILE_NAME cannot be opened; writeUniqueId writes
    * only to the standard path, never here.
    */
   private static final String UID_FILE_NAME = "/etc/TWGagent/TWGagent.uid";
   /**
    * Directory that writeUniqueId creates before it writes UID_STD_FILE_NAME.
    */
   private static final String UID_STD_DIR_NAME = "/etc/ibm/director/twgagent";
   /**
    * Preferred unique-ID file. It holds the ID as 8 big-endian bytes written by
    * DataOutputStream.writeLong and read back with readLong.
    */
   private static final String UID_STD_FILE_NAME = "/etc/ibm/director/twgagent/twgagent.uid";
   /**
    * Byte count of one Java long, which is the size of the unique-ID file contents.
    */
   private static final int UID_LENGTH = 8;

   // MachineTypeModel
   private static final String MACHINE_TYPE_MODEL_FILE_NAME = "/proc/device-tree/model";

   // Serial Number
   private static final String SERIAL_NUM_FILE_NAME = "/proc/device-tree/system-id";

   // LPAR ID
   private static final String LPAR_ID_FILE_NAME = "/proc/ppc64/lparcfg";
   /**
    * Prefix of the lparcfg line that holds the partition number; for the line partition_id=7,
    * getLparID returns "7".
    */
   private static final String PARTITION_ID = "partition_id=";

   // AIX attributes
   private static final String AIX_MTM_CMD = "uname -M";
   /**
    * Filters lscfg output down to the Machine/Cabinet line; getSerialNumber takes the seven
    * characters after the first "..." in that line.
    */
   private static final String AIX_SERIAL_NUM_CMD = "lscfg -vpl sysplanar0 |grep -p \"System\" |grep \"Machine/Cabinet\"";
   /**
    * Prints the partition number, then a space and more text; getLparID keeps only the first field
    * and discards "-1".
    */
   private static final String AIX_LPAR_ID_CMD = "uname -L";

   // XEN attributes
   private static final String SYS_HYPERVISOR_UUID_FILE_NAME = "/sys/hypervisor/uuid";
   /**
    * Upload target for getUUIDFromDomU; the trailing slash lets file names be appended directly to
    * form full paths.
    */
   private static final String TMP_DIRECTORY = "/tmp/";
   /**
    * Helper program and its library are copied from the local product data directory under
    * tier0/linux, run from TMP_DIRECTORY, and deleted afterwards.
    */
   private static final String DOMU_UUID_CLI = "uuiddomu";
   private static final String DOMU_UUID_LIBRARY = "libibmxenprobe.so.1";

   // UUID
   private static final String PHYS_MEM_FILE = "/dev/mem";
   /**
    * Five-byte signature that getUUID scans for in the ROM image; a match marks the header whose
    * fields are read at offsets 6 to 14 after it.
    */
   private static final byte[] DMI_SIG = {(byte)'_',(byte)'D',(byte)'M',(byte)'I',(byte)'_'};
   /**
    * Upper bound on each SFTP read in readPhysicalMemory; a 64K read is done in four chunks of
    * this size.
    */
   private static final int MAX_READ_BYTES = 0x4000;  // read 16K at a time
   /**
    * Physical address where getF000ROM starts reading; getUUID adds the match index to it only to
    * report the match address in the trace.
    */
   private static final long DMI_START_ADDR = 0xf0000;
   /**
    * Size of the ROM window that getUUID scans for DMI_SIG.
    */
   private static final int DMI_LENGTH = 0x10000;     // read 64K

   // Windows attributes
   private static final String SCRIPT_EXEC = "cscript //nologo ";
   /**
    * Relative name used both for the SFTP upload and in the cscript command line, so both must
    * resolve it to the same remote file.
    */
   private static final String SCRIPT_NAME = "attr.vbs";
   /**
    * VBScript uploaded to Windows hosts; its output is a line protocol that parseScriptOutput
    * reads in the same order. First come a flag and the negated ActiveTimeBias, then a flag and
    * the computer name, then a flag and UUID per computer-system product. Next is the number of
    * adapters with IP addresses; for each such adapter it writes an address count, the addresses,
    * a flag and DNS name, and a flag and MAC. Last are a flag, a byte count and the
    * space-separated bytes of TWGMachineID. Flag "1" means a value line follows, "0" that none
    * does.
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
      "Dim computerName\n",
      "computerName = wshShell.RegRead(\"HKLM\\SYSTEM\\CurrentControlSet\\Control\\ComputerName\\ComputerName\\ComputerName\")\n",
      "If Len(computerName) > 0 Then\n",
      "StdOut.WriteLine \"1\"\n",
      "StdOut.WriteLine computerName\n",
      "Else\n",
      "StdOut.WriteLine \"0\"\n",
      "End If\n",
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
      "End If\n"
   };

   // Restart
   private static final String AIX_RESTART = "shutdown -r +0";
   /**
    * Restart command that requestPowerAction uses for osType 13; the AIX and Solaris constants
    * beside it serve osTypes 5 and 15.
    */
   private static final String LINUX_RESTART = "shutdown -r now";
   private static final String SOLARIS_RESTART = "shutdown -y -g0";

   // Shutdown / Powerdown / Restart
   private static final String WINDOWS_SHUTDOWN = "cmd /c shutdown -s";
   private static final String WINDOWS_POWERDOWN = "cmd /c shutdown -s";
   private static final String WINDOWS_RESTART = "cmd /c shutdown -r -t 0";

   public byte getProtocolType()
   {
      return 2;
   }

   public int getDefaultPort()
   {
      return SecureSession.DEFAULT_PORT;
   }

   /**
    * Opens an authenticated session and returns it only when connect reports 1. When both a key
    * pair and a password are given, key-pair authentication is used. Otherwise it disconnects and
    * returns null, including when username is null or neither credential is given. The caller owns
    * a returned session and must disconnect it.
    */
   public static SecureSession getSecureSession(InetSocketAddress inetSocketAddress, String username, char[] password, KeyPair pair)
   {
      SecureSession sshSession = new SecureSession();
      if (username != null && pair != null)
      {
         AuthPublicKey authMethod = new AuthPublicKey(username, pair);
         if (sshSession.connect(inetSocketAddress, getDefaultTimeout(), authMethod, Locale.US) == 1)
            return sshSession;
         else
         {
            sshSession.disconnect();
            return null;
         }
      }
      else if (username != null && password != null)
      {
         AuthKeyInteractive authMethod = new AuthKeyInteractive(username, password);
         if (sshSession.connect(inetSocketAddress, getDefaultTimeout(), authMethod, Locale.US) == 1)
            return sshSession;
         else
         {
            sshSession.disconnect();
            return null;
         }
      }
      // Reached when no usable credential is given; the unconnected session is still disconnected
      // before null is returned.
      sshSession.disconnect();
      return null;
   }

   /**
    * Probes without credentials by attempting AuthNone as a fixed user. Connect codes 5 and 1 both
    * count as an SSH server answering, so the login itself does not have to succeed. Returns 5
    * when the server answered and 3 otherwise.
    */
   public int ping(InetSocketAddress inetSocketAddress, AttributeHintList attrList)
   {
      SecureSession sshSession = new SecureSession();
      AuthNone authMethod = new AuthNone("Administrator");  // default user
      int rtnCode = sshSession.connect(inetSocketAddress, getDefaultTimeout(), authMethod, Locale.US);
      if (rtnCode == 5 || rtnCode == 1)
      {
         if (attrList.contains("MO.SSHVersion"))
         {
            attrList.setAttributeValue("MO.SSHVersion", new TWGString(sshSession.getServerVersion()));
            if (TWGRas.isTraceTIER)
               TWGRas.debugH(72057594037927936L, "TierModuleSSH.ping " + inetSocketAddress + ": SSH Version = " + sshSession.getServerVersion());
         }
         // Set OS here
         if (attrList.contains("MO.OpSys"))
         {
           // The server version string is the only OS hint available without a login; a string
           // containing Sun_SSH or Windows NT selects an OS name, and anything else leaves
           // MO.OpSys unchanged.
           if (sshSession.getServerVersion().indexOf("Sun_SSH") != -1)
           {
              attrList.setAttributeValue("MO.OpSys", new TWGString(osTypeCodes[15]));
           }else if (sshSession.getServerVersion().indexOf("Windows NT") != -1)
              attrList.setAttributeValue("MO.OpSys", new TWGString(osTypeCodes[4]));

         }
         if (attrList.contains("MO.SSHFingerprint"))
         {
            // The fingerprint is null-checked before it is stored, but the trace below prints it
            // even when it is null.
            if (sshSession.getFingerprint() != null)
               attrList.setAttributeValue("MO.SSHFingerprint", new TWGString(sshSession.getFingerprint().toString()));
            if (TWGRas.isTraceTIER)
               TWGRas.debugH(72057594037927936L, "TierModuleSSH.ping " + inetSocketAddress + ": SSH fingerprint = " + sshSession.getFingerprint());
         }
         // The session was needed only for handshake data, so it is disconnected before the result
         // is returned.
         sshSession.disconnect();
         if (TWGRas.isTraceTIER)
            TWGRas.debugH(72057594037927936L, "TierModuleSSH.ping " + inetSocketAddress + " SSH connect success");
         return 5;
      }
      else
      {
         sshSession.disconnect();
         if (TWGRas.isTraceTIER)
            TWGRas.debugH(72057594037927936L, "TierModuleSSH.ping " + inetSocketAddress + " SSH connect failed = " + rtnCode);
         return 3;
      }
   }

   /**
    * Credentialed probe. A non-null password selects keyboard-interactive authentication;
    * otherwise authMethod is used as a KeyPair. After a successful login it runs the full
    * getAttributes collection and returns 5 for a privileged user or 4 for an unprivileged one.
    * Connect code 5 also yields 4, and any other code yields 3.
    */
   public int ping(InetSocketAddress inetSocketAddress, String username, char[] password, Object authMethod, AttributeHintList attrList)
   {
      SecureSession sshSession = new SecureSession();
      int rtnCode = 0;
      // The cast runs before the password check, so authMethod must be null or a KeyPair even when
      // a password is supplied, or a ClassCastException is thrown.
      KeyPair pair = (KeyPair)authMethod;

      if (password != null)
      {
         AuthKeyInteractive authMethodKey = new AuthKeyInteractive(username, password);
         rtnCode = sshSession.connect(inetSocketAddress, getDefaultTimeout(), authMethodKey, Locale.US);
      }
      else
      {
         AuthPublicKey authMethodPub = new AuthPublicKey(username, pair);
         rtnCode = sshSession.connect(inetSocketAddress, getDefaultTimeout(), authMethodPub, Locale.US);
      }
      if (rtnCode == 1)
      {
         // getAttributes both fills the attributes and performs the privilege check, so the
         // session has to stay open until it returns.
         boolean privileged = getAttributes(sshSession, inetSocketAddress, attrList, username);
         sshSession.disconnect();
         if (privileged)
         {
            if (TWGRas.isTraceTIER)
               TWGRas.debugH(72057594037927936L, "TierModuleSSH.ping(authMethod) " + inetSocketAddress + " SSH connect success");
            return 5;
         }
         else
         {
           if (TWGRas.isTraceTIER)
               TWGRas.debugH(72057594037927936L, "TierModuleSSH.ping(authMethod) " + inetSocketAddress + " User not privileged");
           return 4;
         }
      }
      else if (rtnCode == 5)
      {
        // This path returns without a trace entry.
        sshSession.disconnect();
        return 4;
      }
      else
      {
         if (TWGRas.isTraceTIER)
            TWGRas.debugH(72057594037927936L, "TierModuleSSH.ping(authMethod) " + inetSocketAddress + " SSH connect failed = " + rtnCode);
         sshSession.disconnect();
         return 3;
      }
   }

   /**
    * Grants key-based access. It logs in with the password, collects attributes, writes the public
    * half of the key pair to the host, then proves the key by opening a second session with it.
    * Returns 0 when the user is privileged and the key login works; 6 when privileged but no pair
    * was given or the copy or re-login failed; 4 when not privileged. Without a password nothing
    * is attempted and 5 is returned.
    */
   public int requestAccess(InetSocketAddress inetSocketAddress, String username, char[] password, Object authMethod, AttributeHintList attrList)
   {
      SecureSession sshSession = new SecureSession();
      // Default result; it is kept when no password is given or when connect returns a code the
      // switch below does not map.
      int rtnCode = 5;
      int rtnCode2 = 0;
      KeyPair pair = (KeyPair)authMethod;

      if (password != null)
      {
         // We must connect with user name and password to copy public key
         AuthKeyInteractive authMethodKey = new AuthKeyInteractive(username, password);
         rtnCode2 = sshSession.connect(inetSocketAddress, getDefaultTimeout(), authMethodKey, Locale.US);
         if (rtnCode2 == 1)
         {
            boolean serviceOK = false;
            boolean copyKeyOK = false;
            // Runs before the key copy so that MO.OpSys can be filled in, since it selects the key
            // file charset below; the key copy proceeds whether or not this call reports a
            // privileged user.
            serviceOK = getAttributes(sshSession, inetSocketAddress, attrList, username);

            // Copy public key
            if (pair != null)
            {
               // Index of the OS name in osTypeCodes, found by matching the MO.OpSys string; it
               // stays 0 when the attribute is absent or matches no entry.
               byte type = 0;
               DataValue dataVal = attrList.getAttributeValue("MO.OpSys");
               if (dataVal != null)
               {
                  String osType = ((TWGString)dataVal).getValue();
                  for (int i = 0; i < osTypeCodes.length; i++)
                  {
                     if (osType.equals(osTypeCodes[i]))
                        type = (byte)i;
                  }
               }

               // PublicKeyFile wraps the public key for SecurePublicKeyExchange; for type 18,
               // which parseUname assigns to OS/390, a different charset name is set before the
               // key is written.
               PublicKeyFile pub = new PublicKeyFile(pair.getPublic());
               // Special handling for OS390
               if (type == 18)
                  pub.setCharsetName("IBM-1047");

               copyKeyOK = SecurePublicKeyExchange.writePublicKey(sshSession, pub);
               if (copyKeyOK)
               {
                  // The password session is closed and a new one is opened with AuthPublicKey, so
                  // copyKeyOK ends up true only when the written key is actually accepted for
                  // login.
                  sshSession.disconnect();
                  sshSession = new SecureSession();
                  AuthPublicKey authMethodPub = new AuthPublicKey(username, pair);
                  if (sshSession.connect(inetSocketAddress, getDefaultTimeout(), authMethodPub, Locale.US) != 1)
                  {
                     if (TWGRas.isTraceTIER)
                        TWGRas.debugH(72057594037927936L, "TierModuleSSH.requestAccess(authMethod) " + inetSocketAddress + " Reconnect with pub key failed");
                     copyKeyOK = false;
                  }
               }
            }

            // Closes whichever session is current: the password session, or the key-verification
            // session after a successful copy.
            sshSession.disconnect();
            if (serviceOK)
            {
               if (TWGRas.isTraceTIER)
                  TWGRas.debugH(72057594037927936L, "TierModuleSSH.requestAccess(authMethod) " + inetSocketAddress + " SSH connect success");
               if (copyKeyOK)
                  return 0;
               else
               {
                  if (TWGRas.isTraceTIER)
                     TWGRas.debugH(72057594037927936L, "TierModuleSSH.requestAccess(authMethod) " + inetSocketAddress + " Public key copy failed");
                  return 6;
               }
            }
            else
            {
              if (TWGRas.isTraceTIER)
                  TWGRas.debugH(72057594037927936L, "TierModuleSSH.requestAccess(authMethod) " + inetSocketAddress + " User not privileged");
              return 4;
            }
         }
         else
         {
            // Maps connect failure codes onto this method's results: 0 and 2 become 2, 3 and 4
            // become 3, and 5 becomes 4; any other code keeps the default 5.
            switch (rtnCode2)
            {
               case 0:
               case 2:
               {
                  rtnCode = 2;
               }
               break;
               case 3:
               case 4:
               {
                  rtnCode = 3;
               }
               break;
               case 5: // server connect failed
               {
                 rtnCode = 4;
               }
               break;
            }
         }
      }
      // Reached only on failure paths; rtnCode2 is still 0 here when no password was given.
      if (TWGRas.isTraceTIER)
         TWGRas.debugH(72057594037927936L, "TierModuleSSH.requestAccess(authMethod) " + inetSocketAddress + " SSH connect failed = " + rtnCode2);
      sshSession.disconnect();
      return rtnCode;
   }

   /**
    * Restarts a remote host. It opens a session through getSecureSession, runs the restart command
    * matching osType 5, 13 or 15, and returns 0 only when that command exits with status 0. Every
    * other outcome returns 5, including any other osType, a failed login, a null process or a
    * nonzero exit status.
    */
   public int requestPowerAction(InetSocketAddress inetSocketAddress, String username, char[] password, Object authMethod, int action, int osType)
   {
      KeyPair pair = null;
      // A non-KeyPair authMethod is ignored here rather than cast, which leaves password
      // authentication as the only option.
      if (authMethod != null && authMethod instanceof KeyPair)
         pair = (KeyPair)authMethod;

      SecureSession sshSession = getSecureSession(inetSocketAddress, username, password, pair);
      if (sshSession != null)
      {

         SecureProcess sshProcess = null;
         // Stays -1 if waitFor is interrupted, and that value is then handled like a command that
         // failed.
         int exitStatus = -1;

         String cmd = null;
         switch (osType)
         {
            case 5:
               cmd = AIX_RESTART;
            break;

            case 13:
               cmd = LINUX_RESTART;
            break;

            case 15:
               cmd = SOLARIS_RESTART;
            break;
         }
         if (cmd != null)
         {
            sshProcess = sshSession.executeCommand(cmd, false);
            if (sshProcess != null)
            {
                  try
                  {
                     exitStatus = sshProcess.waitFor();
                  }
                  catch (InterruptedException ex) {}
               if (exitStatus == 0)
               {
                  try
                  {
                     sshProcess.close();
                  }
                  catch (IOException ex) {}
                  sshSession.disconnect();
                  return 0;
               }
               else
               {
                  if (TWGRas.isTraceTIER)
                  {
                     TWGRas.debugH(72057594037927936L, "TierModuleSSH.requestPowerAction: " + inetSocketAddress + " exit status = " + exitStatus);
                  }
                  try
                  {
                     sshProcess.close();
                  }
                  catch (IOException ex) {}
               }
            }
            else
            {
               TWGRas.error(72057594037927936L, "TierModuleSSH.requestPowerAction: " + inetSocketAddress + " SecureProcess is null");
               }
         }

         sshSession.disconnect();
      }
      else
         TWGRas.error(72057594037927936L, "TierModuleSSH.requestPowerAction: " + inetSocketAddress + " SecureSession is null");
      return 5;
   }

   /**
    * Fills the requested attributes it knows and reports whether the login user counts as
    * privileged. OS detection, the privilege check and all per-OS work run only when MO.OpSys is
    * requested. An unprivileged user makes it return false at once, leaving every later attribute
    * unset. Otherwise it returns true, even when individual lookups failed.
    */
   private static boolean getAttributes(SecureSession sshSession, InetSocketAddress inetSocketAddress, AttributeHintList attrList, String username)
   {
      if (attrList.contains("MO.SSHVersion"))
      {
         attrList.setAttributeValue("MO.SSHVersion", new TWGString(sshSession.getServerVersion()));
         if (TWGRas.isTraceTIER)
            TWGRas.debugH(72057594037927936L, "TierModuleSSH.getAttributes: " + inetSocketAddress + " SSH Version = " + sshSession.getServerVersion());
      }
      if (attrList.contains("MO.SSHFingerprint"))
      {
         if (sshSession.getFingerprint() != null)
            attrList.setAttributeValue("MO.SSHFingerprint", new TWGString(sshSession.getFingerprint().toString()));
         if (TWGRas.isTraceTIER)
            TWGRas.debugH(72057594037927936L, "TierModuleSSH.getAttributes: " + inetSocketAddress + " SSH fingerprint = " + sshSession.getFingerprint());
      }
      // Stays 0 when MO.OpSys is not requested, and getServices below then receives 0.
      byte osType = 0;
      if (attrList.contains("MO.OpSys"))
      {
         // Must run before everything below: it sets osType and, for osType 19, stores the lsivm
         // output as MO.MachineTypeModel, which the later branch reads.
         osType = getOperatingSystem(sshSession, attrList);
         boolean privileged = isUserPrivileged(sshSession, inetSocketAddress, osType, username);
         if (!privileged)
            return false;
         switch (osType)
         {
            // Windows
            case 4:
            {
               // Uploads ATTRIBUTE_SCRIPT over SFTP, runs it with cscript and parses its output.
               // Any existing copy of the script is deleted first, so the new file starts empty.
               SecureFTP sftp = sshSession.openSFTP();
               if (sftp != null)
               {
                  if (sftp.exists(SCRIPT_NAME))
                     sftp.removeFile(SCRIPT_NAME);
                  // Opened with the same flags writeUniqueId uses to create its file; a nonzero
                  // error code skips the script step entirely.
                  Handle hFile = sftp.openFile(SCRIPT_NAME, 18);
                  if (hFile.getErrorCode() == 0)
                  {
                     long offset = 0;
                     // Each line is written at the running byte offset, so the remote file is the
                     // concatenation of all lines in array order.
                     for (int i = 0; i < ATTRIBUTE_SCRIPT.length; i++)
                     {
                        sftp.writeFile(hFile, offset, ATTRIBUTE_SCRIPT[i].getBytes(), 0, ATTRIBUTE_SCRIPT[i].getBytes().length);
                        offset += ATTRIBUTE_SCRIPT[i].getBytes().length;
                     }

                     // The handle is closed before cscript starts, so the remote file is complete
                     // by the time the script runs.
                     sftp.closeHandle(hFile);

                     SecureProcess sshProcess = sshSession.executeCommand(SCRIPT_EXEC+SCRIPT_NAME);
                     if (sshProcess != null)
                     {
                        InputStream stdout = sshProcess.getInputStream();
                        StringBuffer buffer = new StringBuffer();
                        int b;
                        try
                        {
                           // Reads until end of stream, dropping carriage returns so that each
                           // line ends with a bare newline.
                           while ((b = stdout.read()) >= 0)
                           {
                              // Needed for Windows string
                              if ((char)b != '\r')
                                 buffer.append((char)b);
                           }
                        }
                        catch (IOException ex)
                        {
                        }
                        try
                        {
                           // Waiting for the process makes its exit status available; the output
                           // is parsed only when that status is 0.
                           sshProcess.waitFor();  // make sure process is closed
                        }
                        catch (InterruptedException e) {}

                        if (sshProcess.getExitStatus() == 0)
                        {
                           String output = buffer.toString();
                           if (TWGRas.isTraceTIER)
                              TWGRas.debugH(72057594037927936L, "TierModuleSSH.getAttributes: " + inetSocketAddress + " output = " + output);
                           parseScriptOutput(output, attrList);
                        }
                     }
                     // The script file is deleted whether or not it ran successfully.
                     sftp.removeFile(SCRIPT_NAME);
                  }
                  try
                  {
                     sftp.close();
                  }
                  catch (IOException ex) {}
               }
               break;
            }
            case 5:
            case 13:
            case 19:
            {
               // For IVM the lsivm output stored as machine type model also holds serial number and LPAR ID
               String oneTimeString = null;
               // For osType 19, the raw lsivm text stored by getOperatingSystem is captured here
               // before MO.MachineTypeModel is overwritten below, because the serial number and
               // LPAR ID are sliced from that same text.
               TWGString mtmString = (TWGString)attrList.getAttributeValue("MO.MachineTypeModel");
               if (osType == 19 && mtmString != null)
                  oneTimeString = mtmString.getValue();
               if (attrList.contains("MO.MachineTypeModel"))
               {
                  String machineTypeModel = getMachineTypeModel(sshSession, osType, oneTimeString);
                  attrList.setAttributeValue("MO.MachineTypeModel", new TWGString(machineTypeModel));
               }
               if (attrList.contains("MO.SerialNumber"))
               {
                  String serialNumber = getSerialNumber(sshSession, osType, oneTimeString);
                  attrList.setAttributeValue("MO.SerialNumber", new TWGString(serialNumber));
               }
               if (attrList.contains("MO.LparID"))
               {
                  String partitionID = getLparID(sshSession, osType, oneTimeString);
                  attrList.setAttributeValue("MO.LparID", new TWGString(partitionID));
               }
               // fall through
            }
            // osTypes 5, 13 and 19 fall through to here after their extra lookups. For 12 and 19,
            // getTimeZone and getAddresses run no command and writeUniqueId writes nothing.
            case 12:
            case 14:
            case 15:
            case 16:
            {
               if (attrList.contains("MO.agenttimezoneoff"))
               {
                  // Returns -1 when no date command is run or its output cannot be parsed, and -1
                  // is stored as is; osTypes 12 and 19 therefore always get -1.
                  int tzOffset = getTimeZone(sshSession, osType);
                  attrList.setAttributeValue("MO.agenttimezoneoff", new TWGInteger(tzOffset));
               }
               // Must run before the unique-ID step, because setUniqueId builds a new ID from the
               // MO.MACAddrList value stored here.
               if (attrList.contains("MO.IPaddrs"))
                  getAddresses(sshSession, osType, attrList);
               if (attrList.contains("NativeMO.uniqueid"))
               {
                  // An ID read from an existing file wins; only when none can be read is a new ID
                  // generated and written. If writing fails, setUniqueId returns 0 and the
                  // attribute is left unset.
                  long uniqueID = getUniqueId(sshSession);
                  if (uniqueID == 0)
                     uniqueID = setUniqueId(sshSession, osType, attrList);
                  if (uniqueID != 0)
                     attrList.setAttributeValue("NativeMO.uniqueid", new TWGLong(uniqueID));
               }
               if (attrList.contains("MO.UUID"))    // Used for matching CIM systems
               {
                  // Reads the SMBIOS tables through /dev/mem. As a side effect it can overwrite
                  // MO.Mfg, MO.MachineTypeModel and MO.SerialNumber with SMBIOS strings, replacing
                  // values set above.
                  byte[] uuid = getUUID(sshSession, attrList);

                  if (uuid == null)         // for Linux guests under Xen, ssh into the DomU
                  {
                     // The hypervisor file is tried before the more costly step of uploading and
                     // running the helper program.
                     if (osType == 13)
                     {
                        uuid = getUUIDFromSysHypervisor(sshSession);
                        if (uuid == null)
                           uuid = getUUIDFromDomU(sshSession);
                     }
                  }

                  if (uuid != null)
                  {
                     attrList.setAttributeValue("MO.UUID", new TWGByteArray(uuid));
                  }
               }
               break;
            }
            default:
               break;
         }

         // Power capability flags: osTypes 5, 13 and 15 can restart, and 4, 14 and 16 report all
         // three as false. Any other type counts as unreachable and leaves the power attributes
         // untouched.
         boolean unreachableOS = false;
         boolean canShutdown = false;
         boolean canPowerdown = false;
         boolean canRestart = false;
         switch (osType)
         {
         // Windows
         case 4:
            break;
         case 13:
         case 5:
            canRestart = true;
            break;
         case 14:
         case 16:
            break;
         case 15:
            canRestart = true;
            break;
         default:
            unreachableOS = true;
            break;
         }

         if (!unreachableOS)
         {
            // Shutdown
            if (attrList.contains("MO.shutdown"))
               attrList.setAttributeValue("MO.shutdown", new TWGBoolean(canShutdown));
            // Powerdown
            if (attrList.contains("MO.powerdown"))
               attrList.setAttributeValue("MO.powerdown", new TWGBoolean(canPowerdown));
            // Restart
            if (attrList.contains("MO.restart"))
               attrList.setAttributeValue("MO.restart", new TWGBoolean(canRestart));
         }
      }
      // Set whether or not MO.OpSys was requested; with osType 0 the list holds only the two base
      // entries.
      if (attrList.contains("MO.clientsvc"))
      {
         TWGStringArray stringArray = getServices(osType);
         attrList.setAttributeValue("MO.clientsvc", stringArray);
      }
      return true;
   }

   /**
    * Works out the OS type by trying up to three commands in turn. uname -a is parsed by
    * parseUname; cmd /c ver is tried when uname fails or prints only whitespace; lsivm is tried
    * when ver also fails. The parsers also store MO.OpSys and version attributes, and the
    * architecture is parsed from uname output or from PROCESSOR_ARCHITECTURE. Returns 0 when the
    * uname process cannot be started or no probe matches.
    */
   private static byte getOperatingSystem(SecureSession sshSession, AttributeHintList attrList)
   {
      byte osType = 0;
      SecureProcess sshProcess = sshSession.executeCommand(UNIX_UNAME_A, false);
      if (sshProcess != null)
      {
         String stdout = sshProcess.getStandardOutput();
         if (TWGRas.isTraceTIER)
            TWGRas.debugH(72057594037927936L, "TierModuleSSH.getOperatingSystem: " + UNIX_UNAME_A + " = " + stdout);
         // Output that is empty or only whitespace still falls through to the Windows probe, even
         // with exit status 0.
         if ((sshProcess.getExitStatus() == 0) && !stdout.trim().equals(""))
         {
            osType = parseUname(stdout, attrList);
            // For osTypes 5 and 12 the processor type comes from uname -p, whose output replaces
            // stdout before parseArchType runs; if uname -p fails, the uname -a text is used
            // instead.
            if (osType == 5 || osType == 12)
            {
               try
               {
                  sshProcess.close();
               }
               catch (IOException ex) {}
               sshProcess = sshSession.executeCommand(UNIX_UNAME_P, false);
               if (sshProcess != null)
               {
                  String stdoutProcType = sshProcess.getStandardOutput();
                  if (TWGRas.isTraceTIER)
                     TWGRas.debugH(72057594037927936L, "TierModuleSSH.getOperatingSystem: " + UNIX_UNAME_P + " = " + stdoutProcType);
                  if (sshProcess.getExitStatus() == 0)
                  {
                     stdout = stdoutProcType;
                  }
               }
            }
            parseArchType(stdout, attrList);
         }
         else
         {
            // The failed uname process is closed before the next probe is started on the same
            // session.
            try
            {
               sshProcess.close();
            }
            catch (IOException ex) {}
            sshProcess = sshSession.executeCommand(WINDOWS_VER, false);
            if (sshProcess != null)
            {
               String verString = sshProcess.getStandardOutput();
               if (TWGRas.isTraceTIER)
                  TWGRas.debugH(72057594037927936L, "TierModuleSSH.getOperatingSystem: verString = " + verString);
               if (sshProcess.getExitStatus() == 0)
               {
                  // A zero exit status is enough to skip lsivm, even when the text holds no
                  // "Microsoft Windows" and parseVer returns 0.
                  osType = parseVer(verString, attrList);
                  try
                  {
                     sshProcess.close();
                  }
                  catch (IOException ex) {}
                  // Get arch type
                  if (attrList.contains("MO.OpSysArchType"))
                  {
                     sshProcess = sshSession.executeCommand(WINDOWS_ARCH);
                     if (sshProcess != null)
                     {
                        String archString = sshProcess.getStandardOutput();
                        if (TWGRas.isTraceTIER)
                           TWGRas.debugH(72057594037927936L, "TierModuleSSH.getOperatingSystem: archString = " + archString);
                        if (sshProcess.getExitStatus() == 0)
                        {
                           parseArchType(archString, attrList);
                        }
                     }
                  }
               }
               else
               {
                  try
                  {
                     sshProcess.close();
                  }
                  catch (IOException ex) {}
                  sshProcess = sshSession.executeCommand(IVM_LSIVM_CMD, false);
                  if (sshProcess != null)
                  {
                     String machineTypeModel = sshProcess.getStandardOutput();
                     if (TWGRas.isTraceTIER)
                        TWGRas.debugH(72057594037927936L, "TierModuleSSH.getOperatingSystem: machineTypeModel = " + machineTypeModel);
                     if (sshProcess.getExitStatus() == 0)
                     {
                        // Type 19 is set only on a zero exit status, and HCP.ObjectType becomes a
                        // one-element array holding 9.
                        osType = 19;
                        if (attrList.contains("HCP.ObjectType"))
                        {
                           TWGIntegerArray tempArray = new TWGIntegerArray();
                           tempArray.appendValue(9);
                           attrList.setAttributeValue("HCP.ObjectType", tempArray);
                        }
                        // Stored trimmed; getAttributes later slices the serial number and LPAR ID
                        // out of this same value.
                        machineTypeModel = machineTypeModel.trim();
                        if (attrList.contains("MO.MachineTypeModel"))
                           attrList.setAttributeValue("MO.MachineTypeModel", new TWGString(machineTypeModel));
                        try
                        {
                           sshProcess.close();
                        }
                        catch (IOException ex) {}
                     }
                  }
               }
            }
         }
         // Final close for whichever process is still referenced; earlier branches may already
         // have closed it.
         if (sshProcess != null)
         {
            try
            {
               sshProcess.close();
            }
            catch (IOException ex) {}
         }
      }
      return osType;
   }

   /**
    * Decides privilege by OS type. Type 4 and any type not listed are always privileged, and 14,
    * 15 and 16 require the user root. Types 13 and 5 accept root or any user whose group id, as
    * printed by id -g, is 0.
    */
   private static boolean isUserPrivileged(SecureSession sshSession, InetSocketAddress inetSocketAddress, byte osType, String username)
   {
      boolean privileged = false;
      switch (osType)
      {
         case 4:
         {
            privileged = true;
         }
         break;
         case 13:
         case 5:
         {
            if (username.equals("root"))
               privileged = true;
            else
            {
               // Quote the user name for the remote shell
               String quotedUsername = "'" + username.replace("'", "'\\''") + "'";
               // The user name is wrapped in single quotes, with each embedded quote turned into
               // '\'' so the shell sees one literal argument; for example a'b becomes 'a'\''b'.
               SecureProcess sshIDProcess = sshSession.executeCommand("id -g " + quotedUsername, false);
               if (sshIDProcess != null)
               {
                  String idString = sshIDProcess.getStandardOutput();
                  if (TWGRas.isTraceTIER)
                     TWGRas.debugH(72057594037927936L, "TierModuleSSH.isUserPrivileged: " + inetSocketAddress + " idString = " + idString);
                  // Trimming removes the trailing newline, so an output of "0" followed by a
                  // newline matches.
                  if ((sshIDProcess.getExitStatus() == 0) && idString.trim().equals("0"))
                  {
                     privileged = true;
                  }
                  try
                  {
                     sshIDProcess.close();
                  }
                  catch (IOException ex) {}
               }
            }
         }
         break;
         case 14:
         case 15:
         case 16:
         {
            if (username.equals("root"))
               privileged = true;
         }
         break;
         default:
            privileged = true;
         break;
      }
      return privileged;
   }

   /**
    * Maps the first space-separated word of uname -a output to an OS type, ignoring case, then
    * skips the node name and reads version numbers. It always stores osTypeCodes[osType] as
    * MO.OpSys, using index 0 for an unknown name.
    */
   private static byte parseUname(String unameString, AttributeHintList attrList)
   {
      byte osType = 0;
      StringTokenizer unameTokens = new StringTokenizer(unameString, " ");
      try
      {
         if (unameTokens.hasMoreElements())
         {
            String osToken = (String)unameTokens.nextElement();
            if (osToken.equalsIgnoreCase("Linux"))
            {
               osType = 13;
            }
            else if (osToken.equalsIgnoreCase("Aix"))
            {
               osType = 5;
            }
            else if (osToken.equalsIgnoreCase("SunOS"))
            {
               osType = 15;
            }
            else if (osToken.equalsIgnoreCase("HP-UX"))
            {
               osType = 14;
            }
            else if (osToken.equalsIgnoreCase("OS/390"))
            {
               osType = 18;
            }
            else if (osToken.equalsIgnoreCase("OS400"))
            {
               osType = 12;
            }
            else if (osToken.equalsIgnoreCase("Windows"))
            {
               osType = 4;
            }
         }
         // Skip the node name
         if (unameTokens.hasMoreElements())
         {
            unameTokens.nextElement();
         }
         // For osTypes 5, 18 and 12 the release and version are two separate words, taken as minor
         // then major. For example, words 3 and 7 after the node name give minor 3 and major 7,
         // and a minor word of 3.1 is cut at the dot to 3. An unparsable word leaves its attribute
         // unset.
         if (osType == 5 || osType == 18 || osType == 12)
         {
            if (unameTokens.hasMoreElements())
            {
               try
               {
                  String minorVerToken = (String)unameTokens.nextElement();
                  int decimalPos = minorVerToken.indexOf('.');
                  if (decimalPos != -1)
                     minorVerToken = minorVerToken.substring(0, decimalPos);
                  int minorVerNum = Integer.parseInt(minorVerToken);
                  attrList.setAttributeValue("MO.OpSysMinVer", new TWGLong(minorVerNum));
               }
               catch (NumberFormatException ex)
               {
               }
            }
            if (unameTokens.hasMoreElements())
            {
               try
               {
                  String majorVerToken = (String)unameTokens.nextElement();
                  int majorVerNum = Integer.parseInt(majorVerToken);
                  attrList.setAttributeValue("MO.OpSysMajVer", new TWGLong(majorVerNum));
               }
               catch (NumberFormatException ex)
               {
               }
            }
         }
         else if (unameTokens.hasMoreElements())
         {
            // For other types a single word goes to parseVersion; for example 2.6.32-5 gives major
            // 2 and minor 6, and the remaining parts are ignored.
            String verToken = (String)unameTokens.nextElement();
            parseVersion(verToken, osType, attrList);
         }
      }
      catch (NoSuchElementException ex)
      {
      }

      attrList.setAttributeValue("MO.OpSys", new TWGString(osTypeCodes[osType]));
      return osType;
   }

   /**
    * Splits a version string on dots and stores the first two numeric parts as MO.OpSysMajVer and
    * MO.OpSysMinVer; a part that is not a plain integer leaves its attribute unset.
    */
   private static void parseVersion(String versionString, byte osType, AttributeHintList attrList)
   {
      StringTokenizer versionTokens = new StringTokenizer(versionString, ".");
      try
      {
         boolean catchException = false;
         if (versionTokens.hasMoreElements())
         {
            try
            {
               String majorVerToken = (String)versionTokens.nextElement();
               int majorVerNum = Integer.parseInt(majorVerToken);
               attrList.setAttributeValue("MO.OpSysMajVer", new TWGLong(majorVerNum));
            }
            catch (NumberFormatException ex)
            {
               catchException = true;
            }
         }
         // Looks like its possible to receive a version string from HPUX 11.31 like B.11.31
         // Handle that in an exceptional case here
         if (catchException && osType == 14 && versionTokens.hasMoreElements())
         {
            // For B.11.31, the first part B fails to parse, this retry takes 11 as the major
            // version, and the next part 31 becomes the minor. For other OS types a failed first
            // part is not retried, so the second part is read as the minor version.
            try
            {
               String majorVerToken = (String)versionTokens.nextElement();
               int majorVerNum = Integer.parseInt(majorVerToken);
               attrList.setAttributeValue("MO.OpSysMajVer", new TWGLong(majorVerNum));
            }
            catch (NumberFormatException ex2)
            {
            }
         }
         if (versionTokens.hasMoreElements())
         {
            try
            {
               String minorVerToken = (String)versionTokens.nextElement();
               int minorVerNum = Integer.parseInt(minorVerToken);
               attrList.setAttributeValue("MO.OpSysMinVer", new TWGLong(minorVerNum));
            }
            catch (NumberFormatException ex)
            {
            }
         }
      }
      catch (NoSuchElementException ex)
      {
      }
   }

   /**
    * Recognises Windows only by the text Microsoft Windows and hands the part after "Version " to
    * parseVersion; for example 6.1.7601] gives major 6 and minor 1. Any other text returns 0
    * without setting MO.OpSys.
    */
   private static byte parseVer(String verString, AttributeHintList attrList)
   {
      byte osType = 0;
      if (verString.indexOf("Microsoft Windows") != -1)
      {
         osType = 4;
         attrList.setAttributeValue("MO.OpSys", new TWGString(osTypeCodes[osType]));
         int verIndex = verString.indexOf("Version ");
         if (verIndex != -1)
         {
            try
            {
               String versionString = verString.substring(verIndex + "Version ".length());
               parseVersion(versionString, osType, attrList);
            }
            catch (IndexOutOfBoundsException ex) {}
         }
      }
      if (TWGRas.isTraceTIER)
         TWGRas.debugH(72057594037927936L, "TierModuleSSH.parseVer: osTypeId = " + osType);
      return osType;
   }

   /**
    * Maps the first matching substring to an architecture code and always stores it as
    * MO.OpSysArchType, using 0 when nothing matches. The order of tests matters because the longer
    * names contain the shorter ones: x86_64 is checked before x86 and ppc64 before ppc, so x86_64
    * yields 6, not 1.
    */
   private static void parseArchType(String archString, AttributeHintList attrList)
   {
      byte archType = 0;
      if (archString.indexOf("x86_64") != -1)
      {
         archType = 6;
      }
      else if (archString.indexOf("ia64") != -1)
      {
         archType = 2;
      }
      else if (archString.indexOf("ppc64") != -1)
      {
         archType = 4;
      }
      else if (archString.indexOf("powerpc") != -1 || archString.indexOf("ppc") != -1)
      {
        archType = 3;
      }
      else if (archString.indexOf("RISC") != -1)
      {
        archType = 7;
      }
      else if (archString.indexOf("s390") != -1)
      {
         archType = 5;
      }
      else
      {
         if (archString.indexOf("i686") != -1 || archString.indexOf("x86") != -1 || archString.indexOf("i86pc") != -1)
         {
            archType = 1;
         }
      }

      if (TWGRas.isTraceTIER)
         TWGRas.debugH(72057594037927936L, "TierModuleSSH.parseArchType: architectureType = " + archType);
      attrList.setAttributeValue("MO.OpSysArchType", new TWGByte(archType));
   }

   /**
    * Reads the line protocol written by ATTRIBUTE_SCRIPT in its fixed order; each section has to
    * consume exactly the lines the script wrote for it, or every later section is misread. A "1"
    * flag line means the value is on the next line. IP addresses, host names and MAC addresses are
    * de-duplicated before they are stored.
    */
   private static void parseScriptOutput(String stdOut, AttributeHintList attrList)
   {
      try
      {
         BufferedReader stdOutReader = new BufferedReader(new StringReader(stdOut));
         String line = stdOutReader.readLine();
         if (line != null)
         {
            if (line.equals("1"))
            {
               line = stdOutReader.readLine();   // tz offset string
               if (line != null)
               {
                  try
                  {
                     // The script prints the negated ActiveTimeBias, which gives minutes ahead of
                     // UTC as getTimeZone does; for example, a bias of 300 is printed as -300.
                     int tzOffset = Integer.parseInt(line);
                     attrList.setAttributeValue("MO.agenttimezoneoff", new TWGInteger(tzOffset));
                  }
                  catch (NumberFormatException ex)
                  {
                     TWGRas.error(72057594037927936L, ex);
                  }
               }
            }
         }

         line = stdOutReader.readLine();
         if (line != null)
         {
            if (line.equals("1"))
            {
               line = stdOutReader.readLine();   // Computer name
               if (line != null)
               {
                  attrList.setAttributeValue("MO.ComputerName", new TWGString(line));
               }
            }
         }

         line = stdOutReader.readLine();
         if (line != null)
         {
            if (line.equals("1"))
            {
               line = stdOutReader.readLine();  // Computer System Uid
               if (line != null)
               {
                  try
                  {
                     try
                     {
                        // A value that GUID rejects is only traced, and MO.UUID stays unset.
                        GUID guid = new GUID(line);
                        attrList.setAttributeValue("MO.UUID", new TWGByteArray((guid.getByteArray())));
                     }
                     catch (IllegalArgumentException ex2)
                     {
                       TWGRas.debugH(72057594037927936L, "TierModuleSSH.parseScriptOutput: IllegalArgumentException from GUID");
                     }
                  }
                  catch (IllegalArgumentException ex)
                  {
                     TWGRas.error(72057594037927936L, ex);
                  }
               }
            }
         }

         try
         {
            line = stdOutReader.readLine();  // Number of NICs
            if (line != null)
            {
               // A count line that is not an integer throws NumberFormatException, which is caught
               // below; no address lists are stored then, but the unique-ID section is still
               // attempted.
               int numBlocks = Integer.parseInt(line);
               ArrayList<String> addrs = new ArrayList<String>();
               ArrayList<String> hosts = new ArrayList<String>(numBlocks);
               ArrayList<String> macs = new ArrayList<String>(numBlocks);

               for (int x = 0; x < numBlocks; x++)
               {
                  line = stdOutReader.readLine();
                  if (line != null)
                  {
                     int numAddresses = Integer.parseInt(line);
                     for (int y = 0; y < numAddresses; y++)
                     {
                        String value = stdOutReader.readLine();         // IP Address String
                        if ((value != null) && !value.equals("") && !value.equals("0.0.0.0") && !addrs.contains(value))
                        {
                           try
                           {
                              IpAddrUtil.getIpAddrAsBytes(value);
                              addrs.add(value);
                           }
                           catch (NumberFormatException ex) {}
                        }
                     }

                     line = stdOutReader.readLine();
                     if (line != null)
                     {
                        if (line.equals("1"))
                        {
                           // The hostname line is read even when it duplicates one already kept,
                           // which keeps the reader aligned with the script output.
                           String hostname = stdOutReader.readLine(); // DNS hostname
                           if ((hostname != null) && !hosts.contains(hostname))
                           {
                              hosts.add(hostname);
                           }
                        }
                     }

                     line = stdOutReader.readLine();
                     if (line != null)
                     {
                        if (line.equals("1"))
                        {
                           line = stdOutReader.readLine();
                           if (line != null)
                           {
                              // Parsed with colon separators and then stored in the string form
                              // produced by IntelByteBuffer.BytesToString, the same form
                              // getAddresses stores.
                              byte[] physicalAddress = macStringToBytes(line, ":"); // MAC address
                              if (physicalAddress != null)
                              {
                                 String sValue = IntelByteBuffer.BytesToString(physicalAddress);
                                 if (!macs.contains(sValue))
                                    macs.add(sValue);
                              }
                           }
                        }
                     }
                  }
               }
               // The three lists are stored, possibly empty, whenever the adapter count parsed.
               TWGStringArray stringArray = new TWGStringArray();
               for (int i = 0; i < addrs.size(); i++)
               {
                  stringArray.appendValue(addrs.get(i));
               }

               attrList.setAttributeValue("MO.IPaddrs", stringArray);
               addrs.clear();

               TWGStringArray stringArray2 = new TWGStringArray();
               for (int i = 0; i < hosts.size(); i++)
               {
                  stringArray2.appendValue(hosts.get(i));
               }

               attrList.setAttributeValue("MO.IPhosts", stringArray2);
               hosts.clear();

               TWGStringArray stringArray3 = new TWGStringArray();
               for (int i = 0; i < macs.size(); i++)
               {
                  stringArray3.appendValue(macs.get(i));
               }

               attrList.setAttributeValue("MO.MACAddrList", stringArray3);
               macs.clear();
            }
         }
         catch (NumberFormatException ex)
         {
            TWGRas.error(72057594037927936L, ex);
         }

         line = stdOutReader.readLine();  // Unique id
         if (line != null)
         {
            if (line.equals("1"))
            {
               try
               {
                  line = stdOutReader.readLine();  // Number of bytes in Unique ID
                  if (line != null)
                  {
                     // The byte count sizes the array, and the next line must hold at least that
                     // many space-separated numbers, or a NoSuchElementException is caught. The
                     // bytes are then read as a long with ReadLong64 from offset 0.
                     int numBytes = Integer.parseInt(line);
                     byte[] uidBytes = new byte[numBytes];

                     line = stdOutReader.readLine();  // Unique ID as string seperated by spaces
                     if (line != null)
                     {
                        StringTokenizer tokens = new StringTokenizer(line, " ");
                        for (int x = 0; x < uidBytes.length; x++)
                        {
                           // Each token is parsed as a decimal Integer and narrowed to a byte, so
                           // 255 becomes -1.
                           uidBytes[x] = new Integer(tokens.nextToken()).byteValue();
                        }
                        long uid = IntelByteBuffer.ReadLong64(uidBytes, 0);
                        attrList.setAttributeValue("NativeMO.uniqueid", new TWGLong(uid));
                     }
                  }
               }
               catch (NumberFormatException ex)
               {
                  TWGRas.error(72057594037927936L, ex);
               }
               catch (NoSuchElementException ex)
               {
                  TWGRas.error(72057594037927936L, ex);
               }
            }
         }
      }
      catch (IOException ex)
      {
         TWGRas.error(72057594037927936L, ex);
      }
   }

   /**
    * Gets raw model text per OS type: uname -M for 5, the first line of /proc/device-tree/model
    * over SFTP for 13, and the stored lsivm text for 19; other types yield null. The text is then
    * normalised: the four-character prefix tested below is stripped, the rest is cut to 8
    * characters, and dashes are removed. For example, after the prefix, 1234-ABCDE becomes
    * 1234-ABC and then 1234ABC.
    */
   private static String getMachineTypeModel(SecureSession sshSession, byte osType, String oneTimeString)
   {
      String machineTypeModel = null;

      if (osType == 5)
      {
         SecureProcess sshMTMProcess = sshSession.executeCommand(AIX_MTM_CMD, false);
         if (sshMTMProcess != null)
         {
            String stdout = sshMTMProcess.getStandardOutput();
            if (sshMTMProcess.getExitStatus() == 0)
            {
               machineTypeModel = stdout.trim();
            }
            try
            {
               sshMTMProcess.close();
            }
            catch (IOException ex) {}
         }
      }
      else if (osType == 13)
      {
         SecureFTP sftp = sshSession.openSFTP();
         if (sftp != null)
         {
            BufferedReader reader = null;
            try
            {
               reader = new BufferedReader(new InputStreamReader(sftp.getFileInputStream(MACHINE_TYPE_MODEL_FILE_NAME)));
               machineTypeModel = reader.readLine();
               if (machineTypeModel != null)
                  machineTypeModel = machineTypeModel.trim();
            }
            catch (IOException ex) {}
            if (reader != null)
            {
               try
               {
                  reader.close();
               }
               catch (IOException ex) {}
            }
            try
            {
               sftp.close();
            }
            catch (IOException ex) {}
         }
      }
      else if (osType == 19)
      {
         machineTypeModel = oneTimeString;
      }

      if (TWGRas.isTraceTIER)
         TWGRas.debugH(72057594037927936L, "TierModuleSSH.getMachineTypeModel: modelString = " + machineTypeModel);

      if (machineTypeModel != null)
      {
         // machineTypeModel may begin with "IBM,"
         if (machineTypeModel.startsWith("IBM,") && machineTypeModel.length() > 4)
         {
            machineTypeModel = machineTypeModel.substring(4);
         }
         // machineTypeModel may be longer than 8 characters
         if (machineTypeModel.length() > 8)
         {
            // Truncation happens before dash removal, so the result can end up shorter than 8
            // characters.
            machineTypeModel = machineTypeModel.substring(0, 8);
         }
         // machineTypeModel may have a dash in it -- remove it
         machineTypeModel = machineTypeModel.replaceAll("-", "");
      }

      return machineTypeModel;
   }
   /**
    * Returns the serial text per OS type. For 5 it is the seven characters after the first "..."
    * in the lscfg line, when that many follow. For 13 it is the first line of
    * /proc/device-tree/system-id, minus everything up to the first comma and the two characters
    * after it. For 19 it is the seven characters at indices 9 to 15 of the lsivm text. Returns
    * null otherwise.
    */
   private static String getSerialNumber(SecureSession sshSession, byte osType, String oneTimeString)
   {
      String serialNumber = null;

      if (osType == 5)
      {
         SecureProcess sshSerialProcess = sshSession.executeCommand(AIX_SERIAL_NUM_CMD, false);
         if (sshSerialProcess != null)
         {
            String stdout = sshSerialProcess.getStandardOutput();
            if (sshSerialProcess.getExitStatus() == 0)
            {
               stdout = stdout.trim();
               // For example, if "..." starts at index 20, characters 23 through 29 are taken, and
               // the text must be at least 30 characters long.
               int pos = stdout.indexOf("...");
               if (pos != -1)
               {
                  // Need to grab 7 character serial number
                  if (stdout.length() >= (pos+7+3))
                  {
                     serialNumber = stdout.substring(pos + 3, pos + 7 + 3);
                  }
               }
            }
            try
            {
               sshSerialProcess.close();
            }
            catch (IOException ex) {}
         }
      }
      else if (osType == 13)
      {
         SecureFTP sftp = sshSession.openSFTP();
         if (sftp != null)
         {
            BufferedReader reader = null;
            try
            {
               reader = new BufferedReader(new InputStreamReader(sftp.getFileInputStream(SERIAL_NUM_FILE_NAME)));
               serialNumber = reader.readLine();
               if (serialNumber != null)
               {
                  serialNumber = serialNumber.trim();
                  // For example, ab,cd1234567 gives cd1234567 after the comma and 1234567 after
                  // two characters are dropped. A remainder of two characters or fewer is kept
                  // whole, and text with no comma is returned trimmed but otherwise unchanged.
                  int pos = serialNumber.indexOf(',');
                  if (pos != -1)
                  {
                     if (serialNumber.length() > (pos + 1))   // make sure there are characters to search within
                     {
                        serialNumber = serialNumber.substring(pos + 1);
                        if (serialNumber.length() > 2)
                        {
                           serialNumber = serialNumber.substring(2);
                        }
                     }
                  }
               }
            }
            catch (IOException ex) {}
            if (reader != null)
            {
               try
               {
                  reader.close();
               }
               catch (IOException ex) {}
            }
            try
            {
               sftp.close();
            }
            catch (IOException ex) {}
         }
      }

      else if (osType == 19)
      {
         // serialnumber is a piece of machineTypeModel starting at the 10th character
         if (oneTimeString != null && oneTimeString.length() > 15)
            serialNumber = oneTimeString.substring(9, 16);
      }

      if (TWGRas.isTraceTIER)
         TWGRas.debugH(72057594037927936L, "TierModuleSSH.getSerialNumber: serialString = " + serialNumber);

      return serialNumber;
   }

   /**
    * Returns the partition number per OS type: the first field of uname -L for 5 unless it is -1,
    * the value after partition_id= in /proc/ppc64/lparcfg for 13, and everything from index 17 of
    * the lsivm text for 19. Returns null when none is found.
    */
   private static String getLparID(SecureSession sshSession, byte osType, String oneTimeString)
   {
      String lparID = null;

      if (osType == 5)
      {
         SecureProcess sshSerialProcess = sshSession.executeCommand(AIX_LPAR_ID_CMD, false);
         if (sshSerialProcess != null)
         {
            String stdout = sshSerialProcess.getStandardOutput();
            if (sshSerialProcess.getExitStatus() == 0)
            {
               // For example, output of 3 followed by a space and a name gives 3; output that has
               // no space at all yields null.
               int pos = stdout.indexOf(' ');
               if (pos != -1)
               {
                  stdout = stdout.substring(0, pos);
                  if (!stdout.equals("-1"))
                  {
                     lparID = stdout;
                  }
               }
            }
            try
            {
               sshSerialProcess.close();
            }
            catch (IOException ex) {}
         }
      }
      else if (osType == 13)
      {
         SecureFTP sftp = sshSession.openSFTP();
         if (sftp != null)
         {
            BufferedReader reader = null;
            try
            {
               reader = new BufferedReader(new InputStreamReader(sftp.getFileInputStream(LPAR_ID_FILE_NAME)));
               String line = null;
               // Stops at the first partition_id= line or at end of file, so any later matching
               // lines are ignored.
               do
               {
                  line = reader.readLine();
                  if (line != null)
                  {
                     if (line.startsWith(PARTITION_ID))
                     {
                        lparID = line.substring(PARTITION_ID.length());
                        break;
                     }
                  }
               }
               while (line != null);
            }
            catch (IOException ex) {}
            if (reader != null)
            {
               try
               {
                  reader.close();
               }
               catch (IOException ex) {}
            }
            try
            {
               sftp.close();
            }
            catch (IOException ex) {}
         }
      }
      else if (osType == 19)
      {
         // LPAR ID is a piece of machineTypeModel starting at the 18th character
         if (oneTimeString != null && oneTimeString.length() >= 18)
            lparID = oneTimeString.substring(17);
      }

      if (TWGRas.isTraceTIER)
         TWGRas.debugH(72057594037927936L, "TierModuleSSH.getLparID: lparID = " + lparID);

      return lparID;
   }

   /**
    * Returns the remote host's offset from UTC in minutes, positive when local time is ahead of
    * UTC. Returns -1 when the OS type has no date command here or the output cannot be parsed.
    */
   private static int getTimeZone(SecureSession sshSession, byte osType)
   {
      int tzOffset = -1;
      SecureProcess sshTimeProcess = null;
      switch (osType)
      {
         case 13:
         case 5:
         case 14:
         case 15:
         case 16:
            // One command prints two lines, local time then UTC time, each as yymmddHHMM, so both
            // readings come from the same moment to within a minute.
            sshTimeProcess = sshSession.executeCommand(DATE_CMD_UNIX, false);
         break;
      }

      if (sshTimeProcess != null)
      {
         String stdout = sshTimeProcess.getStandardOutput();
         if (TWGRas.isTraceTIER)
            TWGRas.debugH(72057594037927936L, "TierModuleSSH.getTimeZone: dateString = " + stdout);
         if (sshTimeProcess.getExitStatus() == 0)
         {
            switch (osType)
            {
               case 13:
               case 5:
               case 14:
               case 15:
               case 16:
               {
                  BufferedReader stdOutReader = new BufferedReader(new StringReader(stdout));
                  try
                  {
                     String timeString = stdOutReader.readLine();
                     String utcTimeString = stdOutReader.readLine();
                     long fullTime = Long.parseLong(timeString);
                     long fullUtcTime = Long.parseLong(utcTimeString);
                     // Splits each 10-digit number: the top two digits plus 2000 give the year,
                     // and the low eight give month, day, hour and minute two digits at a time.
                     // The month is made zero-based for GregorianCalendar.
                     int time = (int)(fullTime % 100000000);
                     int utcTime = (int)(fullUtcTime % 100000000);
                     // Extract year, month, day, hours, minutes
                     int timeYear = 2000 + (int)((fullTime / 100000000) % 100);
                     int utcYear = 2000 + (int)((fullUtcTime / 100000000) % 100);
                     int timeMonth = ((time / 1000000) % 100) - 1;
                     int utcMonth = ((utcTime / 1000000) % 100) - 1;
                     int timeDay = ((time / 10000) % 100);
                     int utcDay = ((utcTime / 10000) % 100);
                     int timeHours = ((time / 100) % 100);
                     int utcHours = ((utcTime / 100) % 100);
                     int timeMinutes = (time % 100);
                     int utcMinutes = (utcTime % 100);
                     // Both calendars use the JVM's default time zone, so only the difference
                     // between the two wall-clock readings matters; for example, local 12:30 and
                     // UTC 10:30 on the same day give 750 - 630 = 120 minutes.
                     GregorianCalendar timeCalendar = new GregorianCalendar(timeYear, timeMonth, timeDay, timeHours, timeMinutes);
                     GregorianCalendar utcCalendar = new GregorianCalendar(utcYear, utcMonth, utcDay, utcHours, utcMinutes);
                     // Convert to minutes
                     long timeValueMinutes = timeCalendar.getTimeInMillis() / 1000 / 60;
                     long utcValueMinutes = utcCalendar.getTimeInMillis() / 1000 / 60;
                     // A missing second line makes parseLong throw NumberFormatException, which is
                     // caught below and leaves tzOffset at -1.
                     tzOffset = (int)(timeValueMinutes - utcValueMinutes);
                  }
                  catch (IOException ex)
                  {
                     if (TWGRas.isTraceTIER)
                        TWGRas.debugH(72057594037927936L, "TierModuleSSH.getTimeZone: IOException reading date string");
                  }
                  catch (IndexOutOfBoundsException ex2)
                  {
                     if (TWGRas.isTraceTIER)
                        TWGRas.debugH(72057594037927936L, "TierModuleSSH.getTimeZone: IndexOutOfBoundsException reading date string");
                  }
                  catch (NumberFormatException ex3)
                  {
                     if (TWGRas.isTraceTIER)
                        TWGRas.debugH(72057594037927936L, "TierModuleSSH.getTimeZone: NumberFormatException parsing time or utcTime");
                  }
               }
               break;
            }
         }
      }
      if (TWGRas.isTraceTIER)
         TWGRas.debugH(72057594037927936L, "TierModuleSSH.getTimeZone: tzOffset = " + tzOffset);
      return tzOffset;
   }

   private static void getAddresses(SecureSession sshSession, byte osType, AttributeHintList attrList)
   {
      SecureProcess sshAddrProcess = null;
      switch (osType)
      {
         case 13:
         case 5:
         case 14:
         case 15:
         case 16:
            sshAddrProcess = sshSession.executeCommand(IFCONFIG_UNIX, false);
         break;
      }

      if (sshAddrProcess != null)
      {
         String ifconfigString = sshAddrProcess.getStandardOutput().trim();
         if (TWGRas.isTraceTIER)
            TWGRas.debugH(72057594037927936L, "TierModuleSSH.getAddresses: ifconfigString = " + ifconfigString);
         if (sshAddrProcess.getExitStatus() == 0)
         {
            switch (osType)
            {
               case 13:
               case 5:
               case 14:
               case 15:
               case 16:
               {
                  ArrayList<String> ipAddrs = new ArrayList<String>();
                  String inetString = null;
                  if (osType == 13)
                     inetString = INETADDR_STRING;
                  else
                     inetString = INET_STRING;
                  // Each pass cuts s1 down to the text after the marker and searches again in that
                  // tail, so each occurrence is visited once and the loop ends when no marker
                  // remains.
                  int addrIndex = ifconfigString.indexOf(inetString);
                  String s1 = ifconfigString;
                  while (addrIndex != -1)
                  {
                     try
                     {
                        s1 = s1.substring(addrIndex + inetString.length());
                        // The address runs up to the next space; an address with no space after
                        // it, such as one at the very end of the trimmed output, is not collected.
                        int addrEndIndex = s1.indexOf(" ");
                        if (addrEndIndex != -1)
                        {
                           String ipStr = s1.substring(0, addrEndIndex);
                           if (!ipStr.equals("127.0.0.1"))   // discard loopback address
                           {
                              if (TWGRas.isTraceTIER)
                                 TWGRas.debugH(72057594037927936L, "TierModuleSSH.getAddresses: ipString = " + ipStr);
                              ipAddrs.add(ipStr);
                           }
                        }
                     }
                     catch (IndexOutOfBoundsException ex) {}
                     addrIndex = s1.indexOf(inetString);
                  }

                  TWGStringArray stringArray = new TWGStringArray();
                  for (int j = 0; j < ipAddrs.size(); j++)
                  {
                     stringArray.appendValue(ipAddrs.get(j));
                  }
                  attrList.setAttributeValue("MO.IPaddrs", stringArray);
                  ipAddrs.clear();

                  ArrayList<String> macAddrs = new ArrayList<String>();
                  addrIndex = ifconfigString.indexOf(HWADDR_STRING);
                  s1 = ifconfigString;
                  while (addrIndex != -1)
                  {
                     try
                     {
                        s1 = s1.substring(addrIndex + HWADDR_STRING.length());
                        // Takes exactly HWADDR_LENGTH characters; a tail that is too short throws
                        // IndexOutOfBoundsException, which is caught, and because s1 has already
                        // advanced the search moves on.
                        String macStr = s1.substring(0, HWADDR_LENGTH);
                        byte[] physicalAddress = macStringToBytes(macStr, ":");
                        if (physicalAddress != null)
                        {
                           String sValue = IntelByteBuffer.BytesToString(physicalAddress);
                           macAddrs.add(sValue);
                        }
                        if (TWGRas.isTraceTIER)
                           TWGRas.debugH(72057594037927936L, "TierModuleSSH.getAddresses: macString = " + macStr);
                     }
                     catch (IndexOutOfBoundsException ex) {}
                     addrIndex = s1.indexOf(HWADDR_STRING);
                  }
                  TWGStringArray macAddressStringArray = new TWGStringArray();
                  for (int j = 0; j < macAddrs.size(); j++)
                  {
                     macAddressStringArray.appendValue(macAddrs.get(j));
                  }
                  attrList.setAttributeValue("MO.MACAddrList", macAddressStringArray);
                  macAddrs.clear();
               }
               break;
            }
         }
      }
   }

   /**
    * Reads the stored unique ID over SFTP, trying UID_STD_FILE_NAME first and then UID_FILE_NAME,
    * and decodes it as a big-endian long. Returns 0 when no file opens or nothing is read, and
    * getAttributes treats 0 as no ID.
    */
   private static long getUniqueId(SecureSession sshSession)
   {
      long uid = 0;
      SecureFTP sftp = sshSession.openSFTP();
      if (sftp != null)
      {
         Handle fhandle = sftp.openFile(UID_STD_FILE_NAME, 1);
         if (fhandle.getErrorCode() != 0)
            fhandle = sftp.openFile(UID_FILE_NAME, 1);
         if (fhandle.getErrorCode() == 0)
         {
            byte[] data = new byte[UID_LENGTH];
            int nBytesRead = 0;
            try
            {
               // A short read leaves the rest of the zero-filled buffer at zero, so readLong still
               // sees 8 bytes.
               nBytesRead = sftp.readFile(fhandle, 0, data.length, data, 0);
            }
            catch (RemoteIOException ex) {}
            if (nBytesRead > 0)
            {
               DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
               try
               {
                  uid = dis.readLong();
               }
               catch (IOException ex) {}
            }
            sftp.closeHandle(fhandle);
         }
         try
         {
            sftp.close();
         }
         catch (IOException ex) {}
      }
      return uid;
   }

   /**
    * Generates a new ID with GlobalUniqueID.generateId from the first MAC and first DNS host
    * already stored in attrList, from the host alone, or from neither, and then writes it. Returns
    * the ID only if writeUniqueId succeeded, and 0 otherwise.
    */
   private static long setUniqueId(SecureSession sshSession, byte osType, AttributeHintList attrList)
   {
      long uid = 0;
      // Make a uid based on a combination of hostname and MAC address
      TWGStringArray macAddrs = (TWGStringArray)attrList.getAttributeValue("MO.MACAddrList");
      TWGStringArray dnsHosts = (TWGStringArray)attrList.getAttributeValue("MO.IPhosts");
      if ((macAddrs != null && macAddrs.getLength() > 0) && (dnsHosts != null && dnsHosts.getLength() > 0))
      {
         String macAddr = macAddrs.getValueAt(0);
         // The stored MAC string is parsed with no separator, so it must be exactly 12 hex
         // characters; otherwise null bytes are passed on to generateId.
         byte[] bytes = macStringToBytes(macAddr, "");
         uid = GlobalUniqueID.generateId(bytes, dnsHosts.getValueAt(0));
      }
      else if (dnsHosts != null && dnsHosts.getLength() > 0)
      {
         uid = GlobalUniqueID.generateId(null, dnsHosts.getValueAt(0));
      }
      else
         uid = GlobalUniqueID.generateId(null, null);

      if (writeUniqueId(sshSession, osType, uid))
         return uid;
      return 0;
   }

   /**
    * Writes the ID as 8 big-endian bytes to UID_STD_FILE_NAME for osTypes 13, 5, 14, 15 and 16,
    * and returns true only when the SFTP write reports error code 0. Any other OS type returns
    * false.
    */
   private static boolean writeUniqueId(SecureSession sshSession, byte osType, long uid)
   {
      boolean uidWritten = false;
      switch (osType)
      {
         case 13:
         case 5:
         case 14:
         case 15:
         case 16:
         {
            SecureFTP sftp = sshSession.openSFTP();
            if (sftp != null)
            {
               Status status = sftp.makeDirectories(UID_STD_DIR_NAME);
               // At this point even if the directory couldn't be made, continue trying to write the file
               Handle fhandle = sftp.openFile(UID_STD_FILE_NAME, 18);
               if (fhandle.getErrorCode() == 0)
               {
                  ByteArrayOutputStream baos = new ByteArrayOutputStream(UID_LENGTH);
                  DataOutputStream dos = new DataOutputStream(baos);
                  try
                  {
                     dos.writeLong(uid);
                     status = sftp.writeFile(fhandle, 0, baos.toByteArray(), 0, baos.toByteArray().length);
                     if (status.getErrorCode() == 0)
                     {
                        uidWritten = true;

                     }
                     dos.close();
                  }
                  catch (IOException ex) {}
                  sftp.closeHandle(fhandle);
               }
               try
               {
                  sftp.close();
               }
               catch (IOException ex) {}
            }
         }
         break;
      }
      return uidWritten;
   }

   /**
    * Reads the first line of /sys/hypervisor/uuid over SFTP and parses it as a GUID. It re-parses
    * the GUID's alternate string form and takes that byte array. Returns null when the file cannot
    * be read or the text is not a GUID.
    */
   private static byte [] getUUIDFromSysHypervisor(SecureSession sshSession)
   {
     byte [] uuid = null;
     SecureFTP sftp = sshSession.openSFTP();
     if (sftp != null)
     {

             BufferedReader reader = null;
             try
             {
                 reader = new BufferedReader(new InputStreamReader(sftp.getFileInputStream(SYS_HYPERVISOR_UUID_FILE_NAME)));
                 String uuidString = reader.readLine();
                  if (uuidString != null)
                  {
                      uuidString = uuidString.trim();
                      try
                      {
                          GUID guid = new GUID(uuidString);
                          // The round trip through toAlternateString is the same conversion
                          // getUUIDFromDomU applies, so both sources give their bytes in the same
                          // layout.
                          guid = new GUID(guid.toAlternateString());
                          uuid = guid.getByteArray();
                      }
                      catch (IllegalArgumentException ex2)
                      {
                        TWGRas.debugH(72057594037927936L, "TierModuleSSH.getUUIDFromSysHypervisor: IllegalArgumentException from GUID");
                      }
                  }
             }
             catch (IOException ex)
             {
             }

             if (reader != null)
             {
                 try
                 {
                     reader.close();
                 }
                 catch (IOException ex) {}
             }
             try
             {
                 sftp.close();
             }
             catch (IOException ex) {}
     }
     return uuid;
   }

   /**
    * Uploads a helper program and its library from the local product data directory into /tmp/ on
    * the remote host, sets mode 0755 on the program, runs it from /tmp and parses its output as a
    * GUID. Both uploaded files are then deleted whatever the outcome, and failures are only
    * traced. Returns null on any failure.
    */
   private static byte [] getUUIDFromDomU(SecureSession sshSession)
   {
     byte [] uuid = null;
     SecureFTP sftp = sshSession.openSFTP();
     Status status = null;
     if (sftp != null)
     {
       if (!sftp.exists(TMP_DIRECTORY))
       {
         sftp.makeDirectories(TMP_DIRECTORY);
       }

       String prodDirectory = TWGEnvironment.getProdDataDirectory() + File.separator + "tier0" +
              File.separator + "linux" + File.separator;
       File libFileLocal = new File(prodDirectory + DOMU_UUID_LIBRARY);
       status = sftp.putFile(libFileLocal, TMP_DIRECTORY, true);

       if (status.getErrorCode() == 0)
       {
         File cliFileLocal = new File(prodDirectory + DOMU_UUID_CLI);
         status = sftp.putFile(cliFileLocal, TMP_DIRECTORY, true);
         if (status.getErrorCode() == 0)
         {
           FileAttributes fileAttrs = new FileAttributes();
           fileAttrs.setFilename(TMP_DIRECTORY + DOMU_UUID_CLI);
           fileAttrs.setPermissions(0755);
           status = sftp.setAttributes(fileAttrs);
           if (status.getErrorCode() == 0)
           {
             // The cd makes /tmp the program's working directory, which is where the library was
             // placed as well.
             SecureProcess sshDomUProcess = sshSession.executeCommand("cd /tmp;" + TMP_DIRECTORY + DOMU_UUID_CLI);
             if (sshDomUProcess != null)
             {
               String stdout = sshDomUProcess.getStandardOutput();
               if (TWGRas.isTraceTIER)
                  TWGRas.debugH(72057594037927936L, "TierModuleSSH.getUUIDFromDomU: " + DOMU_UUID_CLI + " = " + stdout);
               if (sshDomUProcess.getExitStatus() == 0)
               {
                 try
                 {
                   GUID guid = new GUID(stdout);
                   guid = new GUID(guid.toAlternateString());
                   uuid = guid.getByteArray();
                 }
                 catch(IllegalArgumentException ex)
                 {
                   TWGRas.debugH(72057594037927936L, "TierModuleSSH.getUUIDFromDomU: IllegalArgumentException from GUID");
                 }
               }
             }
             else
             {
               if (TWGRas.isTraceTIER)
                 TWGRas.debugH(72057594037927936L, "TierModuleSSH.getUUIDFromDomU: process null");
             }
           }
           else
           {
             if (TWGRas.isTraceTIER)
               TWGRas.debugH(72057594037927936L, "TierModuleSSH.getUUIDFromDomU: set attr error status = " + status.getErrorCodeAsString());
           }
         }
         else
         {
           if (TWGRas.isTraceTIER)
             TWGRas.debugH(72057594037927936L, "TierModuleSSH.getUUIDFromDomU: put cli file error status = " + status.getErrorCodeAsString());
         }
       }
       else
       {
         if (TWGRas.isTraceTIER)
           TWGRas.debugH(72057594037927936L, "TierModuleSSH.getUUIDFromDomU: put lib file error status = " + status.getErrorCodeAsString());
       }

       // Removal is attempted even when an upload failed, so an error status here can simply mean
       // the file was never written.
       status = sftp.removeFile(TMP_DIRECTORY + DOMU_UUID_LIBRARY);
       if (status.getErrorCode() != 0)
       {
         if (TWGRas.isTraceTIER)
           TWGRas.debugH(72057594037927936L, "TierModuleSSH.getUUIDFromDomU: remove lib file error status = " + status.getErrorCodeAsString());
       }

       status = sftp.removeFile(TMP_DIRECTORY + DOMU_UUID_CLI);
       if (status.getErrorCode() != 0)
       {
         if (TWGRas.isTraceTIER)
           TWGRas.debugH(72057594037927936L, "TierModuleSSH.getUUIDFromDomU: remove cli file error status = " + status.getErrorCodeAsString());
       }
     }
     else
     {
       if (TWGRas.isTraceTIER)
         TWGRas.debugH(72057594037927936L, "TierModuleSSH.getUUIDFromDomU: sftp null");
     }

     return uuid;
   }

   /**
    * Reads the system UUID from SMBIOS. It scans the 64K ROM window for the _DMI_ signature and
    * reads the structure table that the signature's header points to. From the type 1 structure it
    * takes the vendor, model, serial and UUID, and it stops at the first type 3 structure. Returns
    * the 16-byte array only when a type 3 structure was reached, and null otherwise.
    */
   private static byte [] getUUID(SecureSession sshSession, AttributeHintList attrList)
   {
     boolean has_data = false;
     boolean hasInitData = false;
     byte [] table = null;
     int num_structs = 0;
     int revision = 0;
     int maj_ver = 0;
     int min_ver = 0;
     long table_addr = 0;
     int table_len = 0;
     byte [] f000_rom;
     byte enclosure_type = 2;
     byte [] uuid = new byte[16];

     f000_rom = getF000ROM(sshSession);

     if (f000_rom != null)
     {
       if (TWGRas.isTraceTIER)
       {
         String ds = new String(f000_rom, 0xfff5, 8);
         TWGRas.debugH(72057594037927936L, "TierModuleSSH.getUUID: Got F000 ROM - length= " + f000_rom.length);
         TWGRas.debugH(72057594037927936L, "TierModuleSSH.getUUID: Date=" + ds + " Length = " + f000_rom.length);
       }

       // The scan ends five bytes before the end of the buffer so the five-byte compare stays in
       // bounds; each match is processed, so a later match replaces the table read for an earlier
       // one.
       for (int i = 0; i < (f000_rom.length - 4); i++)
       {
         if ((f000_rom[i] == DMI_SIG[0]) &&
             (f000_rom[i+1] == DMI_SIG[1]) &&
             (f000_rom[i+2] == DMI_SIG[2]) &&
             (f000_rom[i+3] == DMI_SIG[3]) &&
             (f000_rom[i+4] == DMI_SIG[4]))
         {
           if (TWGRas.isTraceTIER)
             TWGRas.debugH(72057594037927936L, "TierModuleSSH.getUUID: Found _DMI_ at " + Long.toHexString(DMI_START_ADDR + i));

           // Header fields after the signature: the table length is at +6, the table's physical
           // address at +8, the structure count at +12 and the revision at +14.
           table_len = IntelByteBuffer.ReadUSHORT(f000_rom, i + 6);
           table_addr = IntelByteBuffer.ReadULONG(f000_rom, i + 8);
           num_structs = IntelByteBuffer.ReadUSHORT(f000_rom, i + 12);
           revision = IntelByteBuffer.ReadUCHAR(f000_rom, i + 14);

           // With revision 0, the version bytes are read from 10 and 9 bytes before the signature.
           if (revision == 0)
           {
             maj_ver = IntelByteBuffer.ReadUCHAR(f000_rom, i - 10);
             min_ver = IntelByteBuffer.ReadUCHAR(f000_rom, i - 9);
           }

           // Only table_len bytes are read into the table, so the five spare bytes stay zero and
           // lookups just past the last structure see zeros.
           table = new byte[table_len + 5];

           if (!readPhysicalMemory(sshSession, table, table_addr, table_len))
             table = null;
           else
             has_data = true;
         }
       }
     }
     if (has_data)
     {
       int off = 0;
       // Walks the structures by offset: byte 0 of each is its type, byte 1 its formatted length,
       // and getNextStruct steps past the strings that follow.
       while (off < table_len)
       {
         int type = 0xff & table[off];
         switch (type)
         {
           case 1:   // system information
           {
             ArrayList strs = getSMBIOSStrings(table, off);
             // String fields hold 1-based indexes into the structure's strings, with 0 meaning
             // none; for example, index 2 selects strs.get(1). An index beyond the list is
             // ignored.
             if (table[off + 4] != 0)
             {
               if ((table[off + 4] - 1) < strs.size())
               {
                 String sys_vendor = (String) strs.get(table[off + 4] - 1);
                 if (TWGRas.isTraceTIER)
                   TWGRas.debugH(72057594037927936L, "TierModuleSSH.getUUID: sys_vendor = " + sys_vendor);
                 if (attrList.contains("MO.Mfg"))
                 {
                   attrList.setAttributeValue("MO.Mfg", new TWGString(sys_vendor));
                 }
               }
             }

             if (table[off + 5] != 0)
             {
               if ((table[off + 5] - 1) < strs.size())
               {
                 String model = (String) strs.get(table[off + 5] - 1);
                 if (TWGRas.isTraceTIER)
                   TWGRas.debugH(72057594037927936L, "TierModuleSSH.getUUID: model = " + model);
                 if (attrList.contains("MO.MachineTypeModel"))
                 {
                   attrList.setAttributeValue("MO.MachineTypeModel", new TWGString(model));
                 }
               }
             }

             if (table[off + 7] != 0)
             {
               if ((table[off + 7] - 1) < strs.size())
               {
                 String serial = (String) strs.get(table[off + 7] - 1);
                 if (TWGRas.isTraceTIER)
                   TWGRas.debugH(72057594037927936L, "TierModuleSSH.getUUID: serial = " + serial);
                 if (attrList.contains("MO.SerialNumber"))
                 {
                   attrList.setAttributeValue("MO.SerialNumber", new TWGString(serial));
                 }
               }
             }

             // The 16 UUID bytes at offset 8 are copied only when the formatted length is at least
             // 24, which is 8 + 16.
             if ((0xff & table[off+1]) >= 24)
             {
               for (int i = 0; i < 16; i++)
               {
                 uuid[i] = table[off + 8 + i];
               }
             }

             off = getNextStruct(table, off);
             break;
           }
           case 3:   // Enclosure
           {
             enclosure_type = (byte) (table[off + 5] & 0x7f);
             hasInitData = true;
             // Setting off past table_len ends the while loop, so structures after the first type
             // 3 entry are never examined.
             off = table_len + 1;  // just increment it once and then get out of loop
             break;
           }
           default:
             off = getNextStruct(table, off);
             break;
         }
       }
     }

     if (hasInitData)
     {
       return uuid;
     }
     return null;
   }

   /**
    * Reads DMI_LENGTH bytes of physical memory starting at DMI_START_ADDR, and returns null unless
    * all of them were read.
    */
   private static byte [] getF000ROM(SecureSession sshSession)
   {
     byte [] f000_rom = new byte[DMI_LENGTH];

     if (!readPhysicalMemory(sshSession, f000_rom, DMI_START_ADDR, DMI_LENGTH))
     {
        f000_rom = null;
     }
     return f000_rom;
   }

   /**
    * Reads len bytes of /dev/mem, starting at the given physical offset, into table over SFTP.
    * Each read is at most MAX_READ_BYTES, and reading stops at the first empty or failed read.
    * Returns true only when exactly len bytes arrived; for example, 0x10000 bytes take four 0x4000
    * reads. table must hold at least len bytes.
    */
   private static boolean readPhysicalMemory(SecureSession sshSession, byte [] table, long offset, int len)
   {
     SecureFTP sftp = sshSession.openSFTP();
     if (sftp != null)
     {
       // Physical memory is opened as an ordinary remote file, so the login must be allowed to
       // read /dev/mem; a failed open returns false.
       Handle hFile = sftp.openFile(PHYS_MEM_FILE, 1);
       if (hFile.getErrorCode() == 0)
       {
         long blockOffset = 0;
         int bytesRead = 0;
         byte [] data = new byte[MAX_READ_BYTES];

         try
         {
           bytesRead = sftp.readFile(hFile, offset + blockOffset,
                                     Math.min(len, MAX_READ_BYTES), data, 0);
         }
         catch (RemoteIOException ex) {}

         if (bytesRead > 0)
         {
           System.arraycopy(data, 0, table, (int)blockOffset, bytesRead);
           blockOffset += bytesRead;

           // Continues while the previous read returned data and bytes remain, asking each time
           // for the smaller of the remaining count and one chunk.
           while ((bytesRead > 0) && (blockOffset < len))
           {
             try
             {
               bytesRead = sftp.readFile(hFile, (offset + blockOffset),
                                           Math.min((len - (int)blockOffset), MAX_READ_BYTES),
                                           data, 0);
             }
             catch (RemoteIOException ex)
             {
               bytesRead = 0;
             }
             System.arraycopy(data, 0, table, (int)blockOffset, bytesRead);
             blockOffset += bytesRead;
           }
         }
         sftp.closeHandle(hFile);

         try
         {
           sftp.close();
         }
         catch (IOException ex) {}

         if (blockOffset == len)
           return true;
         else
           return false;
       }
       try
       {
         sftp.close();
       }
       catch (IOException ex) {}
     }
     return false;
   }

   /**
    * Returns the offset of the structure after the one at off: it skips the formatted area by the
    * length byte at off + 1, then scans for the two zero bytes ending the strings. For example, a
    * 24-byte structure at 0 followed by A, 0, B, 0, 0 stops scanning at 27 and returns 29. With no
    * strings, the bytes 0, 0 at 24 give 26.
    */
   private static int getNextStruct(byte [] buff, int off)
   {
     off = off + (0xff & buff[off + 1]);  // Add structure size to struct start offset
     while ((buff[off] != 0) || (buff[off + 1] != 0))
     {
       off++;
     }
     off+=2;
     return off;
   }

   /**
    * Collects the strings after a structure's formatted area in order, so list index n holds
    * string number n + 1. Each step advances by the length GetASCIIZLength reports, and collecting
    * stops when the byte at the new offset is zero.
    */
   private static ArrayList getSMBIOSStrings(byte [] buff, int struct_off)
   {
     int struct_len = 0xff & buff[struct_off + 1];
     struct_off+= struct_len;

     int i = 0;
     int len = 0;
     String tmp_string;
     ArrayList strs = new ArrayList();
     do
     {
       tmp_string = IntelByteBuffer.ReadASCIIZ(buff, struct_off);
       len = IntelByteBuffer.GetASCIIZLength(tmp_string);
       struct_off += len;
       strs.add(i, tmp_string);
       i++;
     }
     while( buff[struct_off] != 0);
     return strs;
   }

   /**
    * Parses a MAC address into 6 bytes. With a null or empty separator the text must be exactly 12
    * hex digits; for example, 001A2B3C4D5E gives 00 1A 2B 3C 4D 5E. Otherwise each separated token
    * is one hex byte, so 00:1A:2B:3C:4D:5E gives the same bytes, and fewer than six tokens leave
    * the remaining bytes zero. Returns null when a part is not hex.
    */
   private static byte[] macStringToBytes(String macAddressString, String separator)
   {
      byte[] macAddress = new byte[6];
      int macIndex = 0;
      if (separator == null || separator.equals(""))
      {
        // No separator - parse string as octet string
        if (macAddressString.length() == 2*macAddress.length)
        {
          try
          {
            for (int i = 0; i < macAddress.length; i++)
              macAddress[i] = (byte)Integer.parseInt(macAddressString.substring(i*2,i*2+2), 16);
            return macAddress;
          }
          catch (IndexOutOfBoundsException ex) {}
          catch (NumberFormatException ex) {}
        }
      }
      else
      {
        StringTokenizer tokens = new StringTokenizer(macAddressString, separator);
        try
        {
          while (tokens.hasMoreElements())
          {
            macAddress[macIndex] = new Integer(Integer.parseInt((String)tokens.nextToken(), 16)).byteValue();
            macIndex++;
          }
          return macAddress;
        }
        catch (NoSuchElementException ex) { /*Return null*/}
        catch (NumberFormatException excetion) { /*Return null*/}
      }

      return null;
   }

   /**
    * Always lists MO.RCSHD and MO.SoftwareDist; osType 19, which is set after a successful lsivm
    * probe, adds MO.WebBrowser.
    */
   private static TWGStringArray getServices(byte osType)
   {
      TWGStringArray stringArray = new TWGStringArray();
      stringArray.appendValue("MO.RCSHD");
      stringArray.appendValue("MO.SoftwareDist");
      if (osType == 19)
      {
         stringArray.appendValue("MO.WebBrowser");
      }
      return stringArray;
   }
}
