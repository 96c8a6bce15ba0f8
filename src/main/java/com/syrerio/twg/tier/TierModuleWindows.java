/*
 * Probes and queries endpoints that can be reached over SMB through the WindowsProtocol
 * remote-access client, and reports what it finds as values in an AttributeHintList. The
 * credential-less ping only asks for the OS, while the credentialed ping opens a session, checks
 * that the login is privileged, and then hands the connection to getAttributes. getAttributes
 * reads OS data, registry values and script output in a fixed order, so attributes set early (MAC
 * list, IP hosts) are available when the unique id is derived last. For non-NT Windows it writes a
 * VBScript locally, copies it to the endpoint's temp directory, runs it with cscript and parses
 * its stdout line by line. requestPowerAction reuses openSession to shut down or reboot the
 * endpoint.
 */
package com.syrerio.twg.tier;

import com.ibm.tivoli.remoteaccess.OSInfo;
import com.ibm.tivoli.remoteaccess.OSResourceType;
import com.ibm.tivoli.remoteaccess.ProcessorArchEnum;
import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.RemoteAccessAuthException;
import com.ibm.tivoli.remoteaccess.SMBTransportType;
import com.ibm.tivoli.remoteaccess.WindowsProtocol;
import com.syrerio.twg.engine.AttributeHintList;
import com.syrerio.twg.engine.GlobalUniqueID;
import com.syrerio.twg.engine.ProtocolModule;
import com.syrerio.twg.libs.GUID;
import com.syrerio.twg.libs.IntelByteBuffer;
import com.syrerio.twg.libs.TWGBoolean;
import com.syrerio.twg.libs.TWGByte;
import com.syrerio.twg.libs.TWGByteArray;
import com.syrerio.twg.libs.TWGEnvironment;
import com.syrerio.twg.libs.TWGInteger;
import com.syrerio.twg.libs.TWGLong;
import com.syrerio.twg.libs.TWGString;
import com.syrerio.twg.libs.TWGStringArray;
import com.syrerio.twg.log.TWGRas;
import com.syrerio.twg.netipc.IpAddrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 This class is the protocol module that handles access to endpoints
 that have a "windows" type or otherwise support SMB.
*/
public class TierModuleWindows extends ProtocolModule
{
	/** Registry key for timezone bias. */
	private static final String REGISTRY_TIMEZONE = "SYSTEM\\CurrentControlSet\\Control\\TimeZoneInformation\\ActiveTimeBias";

	/** Registry key for MAC address. */
    private static final String REGISTRY_MAC_ADDRESS = "SOFTWARE\\Description\\Microsoft\\Rpc\\UuidTemporaryData\\NetworkAddress";

    /** Registry key for UID. */
    private static final String REGISTRY_UID = "SYSTEM\\CurrentControlSet\\Control\\ComputerName\\ComputerName\\TWGMachineID";

	/** Platform Exec details. */
	private static final String SCRIPT_EXEC = "cscript //nologo ";
	/**
	 * Name of the collection script, used for both the local temp file and the copy placed in the
	 * endpoint's temp directory.
	 */
	private static final String SCRIPT_NAME = "attr.vbs";
    /**
     * The script writes one value per line, and parseScriptOutput depends on this exact order: for
     * each product record, a flag line of 1 or 0 before each of Vendor, Name, IdentifyingNumber
     * and UUID, with the value following only when the flag is 1. Next comes the count of adapters
     * that have an IP address array, then for each such adapter the address count, the addresses,
     * a flag plus host name (with the DNS domain appended after a dot when present) and a flag
     * plus MAC address.
     */
    private static final String[] ATTRIBUTE_SCRIPT = {
        "Set StdOut = WScript.StdOut",
        "Set wbemServices = GetObject(\"winmgmts:\\\\\" & \".\")",
        "Set csObjectSet = wbemServices.InstancesOf(\"Win32_ComputerSystemProduct\")",
        "Set nicConfigObjectSet = wbemServices.InstancesOf(\"Win32_NetworkAdapterConfiguration\")",
        "For Each wbemObject In csObjectSet",
        "If Len(wbemObject.Vendor) > 0 Then",
        "StdOut.WriteLine \"1\"",
        "StdOut.WriteLine wbemObject.Vendor",
        "Else",
        "StdOut.WriteLine \"0\"",
        "End If",
        "If Len(wbemObject.Name) > 0 Then",
        "StdOut.WriteLine \"1\"",
        "StdOut.WriteLine wbemObject.Name",
        "Else",
        "StdOut.WriteLine \"0\"",
        "End If",
        "If Len(wbemObject.IdentifyingNumber) > 0 Then",
        "StdOut.WriteLine \"1\"",
        "StdOut.WriteLine wbemObject.IdentifyingNumber",
        "Else",
        "StdOut.WriteLine \"0\"",
        "End If",
        "If Len(wbemObject.UUID) > 0 Then",
        "StdOut.WriteLine \"1\"",
        "StdOut.WriteLine wbemObject.UUID",
        "Else",
        "StdOut.WriteLine \"0\"",
        "End If",
        "Next",
        "Dim numBlocks",
        "For Each wbemObject In nicConfigObjectSet",
        "If isArray(wbemObject.IPAddress) Then",
        "numBlocks = numBlocks + 1",
        "End If",
        "Next",
        "StdOut.WriteLine numBlocks",
        "For Each wbemObject In nicConfigObjectSet",
        "If isArray(wbemObject.IPAddress) Then",
        "StdOut.WriteLine UBound(wbemObject.IPAddress) + 1",
        "For counter = LBound(wbemObject.IPAddress) To UBound(wbemObject.IPAddress)",
        "StdOut.WriteLine wbemObject.IPAddress(counter)",
        "Next",
        "If Len(wbemObject.DNSHostname) > 0 Then",
        "StdOut.WriteLine \"1\"",
        "If Len(wbemObject.DNSDomain) Then",
        "StdOut.WriteLine wbemObject.DNSHostname & \".\" & wbemObject.DNSDomain",
        "Else",
        "StdOut.WriteLine wbemObject.DNSHostname",
        "End If",
        "Else",
        "StdOut.WriteLine \"0\"",
        "End If",
        "If Len(wbemObject.MACAddress) > 0 Then",
        "StdOut.WriteLine \"1\"",
        "StdOut.WriteLine wbemObject.MACAddress",
        "Else",
        "StdOut.WriteLine \"0\"",
        "End If",
        "End If",
        "Next" };

//------------
// begin public methods
//------------

	//------------
	// methods overriding ProtocolModule
	//------------

	/** {@inheritDoc} */
	@Override
	public byte getProtocolType()
	{
		return 1;
	}

    /**{@inheritDoc} */
    @Override
    public int getDefaultPort() {
        return 139;
    }

	/** Probes the endpoint over SMB without real credentials.
	 @param addr  address to probe.
	 @param hint  Attributes to fill in.
	 @return an access type result
	*/
	public int ping(InetSocketAddress addr, AttributeHintList hint)
	{
		// Starts at the failure result; it becomes 5 only after the endpoint answers the OS query
		// without a connect failure.
		int retCode = 3;

        if (TWGRas.isTraceTIER)
        {
            TWGRas.debugH(72057594037927936L, "TierModuleWindows.ping " + addr + " trying");
        }

        // The probe does not use caller credentials; it relies only on the OS query answering, so
        // success here means the endpoint responded over one of the two SMB transports, not that a
        // login is possible.
        WindowsProtocol conn = new WindowsProtocol("Administrator", "password".getBytes(), addr.getAddress().getHostAddress(), SMBTransportType.WINDOWS_NATIVE_SMB, SMBTransportType.WINDOWS_NETBIOS_SMB);
        conn.setTimeout(getDefaultTimeout());
        try
        {
            String address = addr.getAddress().getHostAddress();
            // An empty host address ends the probe early with the failure result.
            if ((address == null) || (address.length() < 1))
            {
                if (TWGRas.isTraceTIER)
                {
                    TWGRas.error(72057594037927936L, "TierModuleWindows.ping got null address");
                }
                return retCode;
            }

            // get the OS name.
            OSInfo osInfo = conn.getOS();

			// get the operating system if applicable.
			if ((hint.contains("MO.OpSys")) && (osInfo != null))
			{
                // The OS mapping repeats the one in getAttributes without the architecture lookup.
                // Windows, AS/400 and Linux each select a different osTypeCodes entry, and any
                // other OS only gets a trace message with no attributes set.
                if(osInfo.isWindows()) {
                     TWGRas.debug(72057594037927936L, "TierModuleWindows.ping(access) Version : " + osInfo.getVersionString());
                     TWGRas.debug(72057594037927936L, "TierModuleWindows.ping(access) OS Name : " + osInfo.getFreeformOSName());
                     // Version strings starting with 5.2 cover two OS names: one whose freeform
                     // name contains "Server 2003" keeps the general Windows code, any other name
                     // gets the separate code at index 20.
                     if (osInfo.getVersionString().startsWith("5.2")) {
                         if (osInfo.getFreeformOSName().indexOf("Server 2003") != -1) {
                             hint.setAttributeValue("MO.OpSys", new TWGString(osTypeCodes[4]));
                         } else {
                             hint.setAttributeValue("MO.OpSys", new TWGString(osTypeCodes[20]));
                             TWGRas.debug(72057594037927936L, "TierModuleWindows.ping(access) got os windows xp 64 bit");
                         }
                     } else {
                         hint.setAttributeValue("MO.OpSys", new TWGString(osTypeCodes[4]));
                     }
                     hint.setAttributeValue("MO.OpSysMajVer", new TWGLong(osInfo.getVerVersion()));
                     hint.setAttributeValue("MO.OpSysMinVer", new TWGLong(osInfo.getVerRelease()));
                }
                else if(osInfo.isAS400()) {
                    hint.setAttributeValue("MO.OpSys", new TWGString(osTypeCodes[12]));
                    hint.setAttributeValue("MO.OpSysMajVer", new TWGLong(osInfo.getVerVersion()));
                    hint.setAttributeValue("MO.OpSysMinVer", new TWGLong(osInfo.getVerRelease()));
                }
                else if(osInfo.isLinux()) {
                    hint.setAttributeValue("MO.OpSys", new TWGString(osTypeCodes[13]));
                    hint.setAttributeValue("MO.OpSysMajVer", new TWGLong(osInfo.getVerVersion()));
                    hint.setAttributeValue("MO.OpSysMinVer", new TWGLong(osInfo.getVerRelease()));
                }
				else
				{
                    if (TWGRas.isTraceTIER)
                    {
                        TWGRas.debugH(72057594037927936L, "TierModuleWindows.ping " + addr + " osInfo = " + osInfo);
                    }
				}
			}

            // Reached even when getOS returned null, so a reply with no OS information still
            // counts as a successful probe.
            retCode = 5;
            if (TWGRas.isTraceTIER) {
                TWGRas.debugH(72057594037927936L, "TierModuleWindows.ping " + addr + " Windows connect success");
            }
        }
        catch (NullPointerException e)
        {
            TWGRas.error(72057594037927936L, "TierModuleWindows.ping got NPE inside WindowsProtocol", e);
        }
        catch (ConnectException e)
        { // connect failed
            if (TWGRas.isTraceTIER) {
                TWGRas.debugH(72057594037927936L, "TierModuleWindows.ping " + addr + " Windows connect failed");
            }
        }
        // Runs after both the success path and the two caught exceptions, so the session is closed
        // in all of those cases.
        conn.endSession();
        conn = null;

		return retCode;
	}

    /** Logs in to the endpoint with the given credentials and collects the hinted attributes.
     @param addr  address to access.
     @param userid  the user id, optionally as \\domain\\user.
     @param passwd  the password.
     @param extensionData  unused.
     @param hint  Attributes to fill in.
     @return an access type result
    */
    public int ping(InetSocketAddress addr, String userid, char[] passwd, Object extensionData, AttributeHintList hint)
    {
        // Results are 3 when the connection cannot be made, 4 when authentication fails or the
        // login is not privileged, and 5 when the login is privileged and attributes were
        // collected.
        int retCode = 3;
        if (TWGRas.isTraceTIER) {
            TWGRas.debugH(72057594037927936L, "TierModuleWindows.ping(access) " + addr + " trying");
        }

        if (userid.startsWith("\\\\"))
        {
            String tempUserid = userid.substring(2);
            String[] useridParts = tempUserid.split("\\\\");
            if (useridParts.length == 2)
            {
                userid = useridParts[1] + "@" + useridParts[0];
                if (TWGRas.isTraceTIER) {
                    TWGRas.debugH(72057594037927936L, "TierModuleWindows.ping(access) " + addr + " domain username = " + userid);
                }
            }
        }

        // The password chars are turned into a String and then into bytes using the platform
        // default charset.
        WindowsProtocol conn = new WindowsProtocol(userid, String.valueOf(passwd).getBytes());
        conn.setSMBTransportType(SMBTransportType.WINDOWS_NATIVE_SMB);
        conn.setSecondarySMBTransportType(SMBTransportType.WINDOWS_NETBIOS_SMB);
        conn.setTimeout(getDefaultTimeout());
        try
        {
            // A connect or authentication failure nulls conn, which skips the whole privilege and
            // attribute block below.
            conn.beginSession(addr.getAddress().getHostAddress());
        }
        catch (NullPointerException e)
        {
            TWGRas.error(72057594037927936L, "TierModuleWindows.ping(access) got NPE inside WindowsProtocol", e);
        }
        catch (ConnectException e)
        { // connect failed
            conn.endSession();
            conn = null;
        }
        catch (RemoteAccessAuthException e)
        { // auth failed
            conn.endSession();
            conn = null;
            // Authentication failure sets the same result as an unprivileged login, so callers
            // cannot tell the two apart.
            retCode = 4;
        }

        if (conn != null)
        {
            boolean isPrivileged = false;
            // test that we are privileged
            try
            {
                // The rewritten user@domain form is what gets checked here. A connect failure
                // during the check leaves isPrivileged false, which gives result 4.
                isPrivileged = conn.isPrivilegedLogin(userid);
            }
            catch (ConnectException e1)
            {
                if (TWGRas.isTraceTIER) {
                    TWGRas.debugH(72057594037927936L, "TierModuleWindows.ping(access) " + addr + " Windows connect failed");
                }
            }

            // Attributes are gathered only for privileged logins, because the later steps read the
            // registry, copy files and run programs on the endpoint.
            if (isPrivileged)
            {
                getAttributes(conn, hint);
                if (TWGRas.isTraceTIER) {
                    TWGRas.debugH(72057594037927936L, "TierModuleWindows.ping(access) " + addr + " Windows connect success");
                }
                retCode = 5;
            }
            else
            {
                retCode = 4;
            }
            conn.endSession();
            conn = null;
        }
        return retCode;
    }

    /** Shuts down the endpoint, rebooting it when the action is 2.
     @return 0 on success, 5 otherwise.
    */
    public int requestPowerAction(InetSocketAddress addr, String userid, char[] passwd, Object extensionData, int powerOnOff, int procType) {
        // openSession returns null on connect or authentication failure, and that maps to result 5
        // below.
        WindowsProtocol conn = openSession(addr.getAddress().getHostAddress(), userid, passwd);
        if (conn != null)
        {
            boolean reboot = false;
            // Only action 2 requests a reboot; every other value, including unknown ones, performs
            // a plain shutdown.
            switch (powerOnOff)
            {
                case 2:
                    reboot = true;
                    break;
                default:
                    break;
            }
            try {
                // Shuts down with an empty message and a zero delay argument. Any connect,
                // authentication or I/O failure from the call maps to 5.
                conn.shutdown(reboot, "", 0);
                return 0;
            } catch (ConnectException e) {
                return 5;
            } catch (RemoteAccessAuthException e) {
                return 5;
            } catch (IOException e) {
                return 5;
            }
        }
        return 5;
    }

//------------
// end public methods
//------------

//------------
// begin private methods
//------------

    /** Gets the hint attributes from the endpoint.
     @param conn  the connection to the endpoint.
     @param hint  the attribute hint for attributes.
    */
    private static void getAttributes(WindowsProtocol conn, AttributeHintList hint)
    {
        // grab the os attributes.
        OSInfo osInfo = null;
        // A failed OS query leaves osInfo null. That skips the OS, architecture, MAC and script
        // sections, but the time zone, unique id, computer name and fixed capability attributes
        // are still tried.
        try
        {
            osInfo = conn.getOS();
        }
        catch (ConnectException e)
        {
            TWGRas.error(72057594037927936L, e);
        }

		// get the operating system if applicable.
        if ((hint.contains("MO.OpSys")) && (osInfo != null))
        {
            // The architecture attribute is looked up only inside this branch, so it is set only
            // when MO.OpSys is requested and the endpoint reports Windows.
            if (osInfo.isWindows()) {
                if (TWGRas.isTraceTIER)
                {
                    TWGRas.debug(72057594037927936L, "TierModuleWindows.getAttributes Version : " + osInfo.getVersionString());
                    TWGRas.debug(72057594037927936L, "TierModuleWindows.getAttributes OS Name : " + osInfo.getFreeformOSName());
                }
                // Same 5.2 rule as in the credential-less ping: "Server 2003" in the name keeps
                // index 4, and any other 5.2 system gets index 20.
                if (osInfo.getVersionString().startsWith("5.2")) {
                    if (osInfo.getFreeformOSName().indexOf("Server 2003") != -1) {
                        hint.setAttributeValue("MO.OpSys", new TWGString(osTypeCodes[4]));
                    } else {
                        hint.setAttributeValue("MO.OpSys", new TWGString(osTypeCodes[20]));
                        if (TWGRas.isTraceTIER)
                        {
                            TWGRas.debug(72057594037927936L, "TierModuleWindows.getAttributes got os windows xp 64 bit");
                        }
                    }
                } else {
                    hint.setAttributeValue("MO.OpSys", new TWGString(osTypeCodes[4]));
                }
                hint.setAttributeValue("MO.OpSysMajVer", new TWGLong(osInfo.getVerVersion()));
                hint.setAttributeValue("MO.OpSysMinVer", new TWGLong(osInfo.getVerRelease()));
                // Stays null when the processor query fails, and then MO.OpSysArchType is left
                // unset.
                ProcessorArchEnum processorArchEnum = null;
                try
                {
                    processorArchEnum = conn.getProcessorFamily();
                }
                catch (ConnectException e1)
                {
                    TWGRas.error(72057594037927936L, e1);
                }

                if (processorArchEnum != null)
                {
                    if (TWGRas.isTraceTIER)
                        TWGRas.debug(72057594037927936L, "TierModuleWindows.getAttributes " + "processorArchEnum" + " = " + "\"" + processorArchEnum + "\"");
                    if (TWGRas.isTraceTIER)
                        TWGRas.debug(72057594037927936L, "TierModuleWindows.getAttributes " + "osInfo.is64Bit()" + " = " + osInfo.is64Bit());
                    // Processor families not matched below keep the value 0.
                    byte architectureType = 0;
                    // x86, em64t and amd64 are told apart only by whether the OS reports itself as
                    // 64-bit: a 64-bit OS gives 6, otherwise 1, even on an amd64 processor.
                    if (processorArchEnum.equals(ProcessorArchEnum.x86) || processorArchEnum.equals(ProcessorArchEnum.em64t) || processorArchEnum.equals(ProcessorArchEnum.amd64))
                    {
                        if (osInfo.is64Bit())
                            architectureType = 6;
                        else
                            architectureType = 1;
                    }
                    else if (processorArchEnum.equals(ProcessorArchEnum.itanium))
                    {
                        architectureType = 2;
                    }
                    else if (processorArchEnum.equals(ProcessorArchEnum.powerpc))
                    {
                        architectureType = 3;
                    }
                       else if(processorArchEnum.equals(ProcessorArchEnum.mips)) {
                        architectureType = 9;
                    } else if (processorArchEnum.equals(ProcessorArchEnum.alpha)) {
                        architectureType = 10;
                    }


                    if (TWGRas.isTraceTIER)
                        TWGRas.debug(72057594037927936L, "TierModuleWindows.getAttributes " + "architectureType" + " = " + architectureType);

                    // Written whenever a processor family was returned, including the 0 case for
                    // unmatched families.
                    hint.setAttributeValue("MO.OpSysArchType", new TWGByte(architectureType));
                }
            }
        }

        // populate the agent time zone attribute if requested.
        if (hint.contains("MO.agenttimezoneoff")) {
            try {
                // The registry DWORD is narrowed to int and its sign is flipped, because Windows
                // stores the bias as the amount added to local time to get UTC. A stored bias of
                // 300 becomes an offset of -300, and a bias of -60 becomes 60.
                int offset = (int) conn.getRegistryKeyDWORD(REGISTRY_TIMEZONE);
                hint.setAttributeValue("MO.agenttimezoneoff", new TWGInteger(-offset));
            } catch (ConnectException e) {
                TWGRas.error(72057594037927936L, e);
            }
        }

        // NT-type endpoints read the MAC address from the registry, and other Windows endpoints
        // run the WMI script. Because these branches are exclusive, an NT endpoint never gets
        // MO.IPhosts from the script.
        if (osInfo != null)
        {
            // This branch does not set MO.IPhosts or MO.UUID, even when they are requested.
            if (osInfo.getOSResourceType() == OSResourceType.MicrosoftWindowsNT)
            {
                if (hint.contains("MO.MACAddrList"))
                {
                    byte data[] = null;
                    try {
                        data = conn.getRegistryKeyBin(REGISTRY_MAC_ADDRESS);
                    } catch (ConnectException e) {
                        TWGRas.error(72057594037927936L, e);
                    }
                    if (data != null)
                    {
                        TWGStringArray addressList = new TWGStringArray();
                        // A value that is blank after trimming produces an empty list, but the
                        // attribute is still set so callers see it was queried.
                        String tempString = IntelByteBuffer.BytesToString(data);
                        if (!tempString.trim().equals(""))
                        {
                            addressList.appendValue(tempString);
                        }
                        hint.setAttributeValue("MO.MACAddrList", addressList);
                    }
                }
            }
            else if (osInfo.isWindows())
            {
                // The script is copied and run only when IP hosts or UUID are requested. When it
                // runs, it can also set manufacturer, model, serial number, IP addresses and the
                // MAC list.
                if (hint.contains("MO.IPhosts") || hint.contains("MO.UUID"))
                {
                    // create the collection script locally.
                    File script = createScript();

                    // copy the collection script to remote.
                    try
                    {
                        // The remote path is formed by appending the file name directly to the
                        // temp directory string returned by the connection.
                        conn.putFile(script.getAbsolutePath(), conn.getTempDir() + script.getName());
                        // exec the collection script.
                        ProgramOutput exeOut = conn.run(SCRIPT_EXEC + conn.getTempDir() + script.getName());
                        // The //nologo switch in SCRIPT_EXEC keeps the cscript banner out of
                        // stdout, so the first line read is the script's first flag.
                        String output = exeOut.getStdout();
                        // Sets attributes directly on hint. Parse errors are logged inside the
                        // parser and are not thrown here.
                        parseScriptOutput(output, hint);
                        // Deletes the remote copy only after a successful run and parse. The local
                        // copy stays in place for later calls.
                        conn.rm(conn.getTempDir() + script.getName(), false, true);
                   }
                    catch (ConnectException e)
                    {
                        TWGRas.error(72057594037927936L, e);
                    }
                    catch (FileNotFoundException e)
                    {
                        TWGRas.error(72057594037927936L, e);
                    }
                    catch (IOException e)
                    {
                        TWGRas.error(72057594037927936L, e);
                    }
                }
            }
        }

        // Runs after the MAC and IP host steps so that setUniqueId can build a new id from the
        // values those steps stored in hint.
        if (hint.contains("NativeMO.uniqueid"))
        {
            byte data[] = null;
            long twgId = 0;
        	try
            {
        	    data = conn.getRegistryKeyBin(REGISTRY_UID);
            }
            catch (ConnectException e)
            {
                TWGRas.error(72057594037927936L, e);
            }
            if (data != null)
            {
        	    // The id is read as a 64-bit little-endian value from the start of the registry
        	    // binary, which matches how setUniqueId writes it.
        	    twgId = IntelByteBuffer.ReadLong64(data, 0);
        	}
        	// A missing value, an unreadable value and a stored zero are all treated as "no id
        	// yet", and each causes a new id to be generated and written.
        	if (twgId == 0)
        	{
        	    twgId = setUniqueId(conn, hint);
        	}
        	// Zero means the new id could not be stored, and in that case the attribute is left
        	// unset.
        	if (twgId != 0)
        	{
                hint.setAttributeValue("NativeMO.uniqueid", new TWGLong(twgId));
        	}
        }

        // get the machine name if the attribute is requested.
        if (hint.contains("MO.ComputerName"))
        {
            try
            {
                // A connect failure only logs; the later capability attributes are still set.
                hint.setAttributeValue("MO.ComputerName", new TWGString(conn.getNodeName()));
            }
            catch (ConnectException e)
            {
                TWGRas.error(72057594037927936L, e);
            } 
        }

        // check for shutdown
        if (hint.contains("MO.shutdown"))
        {
            // The shutdown, powerdown and restart capabilities are reported as true without
            // querying the endpoint.
            hint.setAttributeValue("MO.shutdown", new TWGBoolean(true));
        }

        // check for powerdown
        if (hint.contains("MO.powerdown"))
        {
            hint.setAttributeValue("MO.powerdown", new TWGBoolean(true));
        }

        // check for restart
        if (hint.contains("MO.restart"))
        {
            hint.setAttributeValue("MO.restart", new TWGBoolean(true));
        }

        // check for clientsvc
        if (hint.contains("MO.clientsvc"))
        {
            // Reports a fixed list of services; the connection is not queried.
            String[] services = getServices(conn);
            hint.setAttributeValue("MO.clientsvc", new TWGStringArray(services));
        }
    }

    /** Calculates a uid and sets it on the registry.
     @param conn  the connection to the endpoint.
     @param hint  the attribute hint for attributes.
     @return the uid, or 0 if it could not be written.
    */
    private static long setUniqueId(WindowsProtocol conn, AttributeHintList hint)
    {
        // Builds an id from the first MAC string and the first IP host name when both are
        // available, from the host name alone when only hosts are available, and from neither
        // otherwise. It then stores the id as 8 bytes in the registry.
        long twgId = 0;
        TWGStringArray list = (TWGStringArray) hint.getAttributeValue("MO.MACAddrList");
        byte[] macData = null;
        TWGStringArray hosts = (TWGStringArray) hint.getAttributeValue("MO.IPhosts");
        // The MAC is used only when a host name is also present; a MAC list with no hosts falls
        // through to the final case with a null MAC.
        if ((list != null) && (list.getLength() > 0) && (hosts != null) && (hosts.getLength() > 0))
        {
            String macAddress = list.getValueAt(0);
            // An empty delimiter means the string must be exactly 12 hex digits. Any other form
            // makes macData null, so generateId then receives a null MAC together with the host.
            macData = macStringToBytes(macAddress, "");
            twgId = GlobalUniqueID.generateId(macData, hosts.getValueAt(0));
        }
        else if ((hosts != null) && (hosts.getLength() > 0))
        {
            // macData is still null here, so only the host name feeds the id.
            twgId = GlobalUniqueID.generateId(macData, hosts.getValueAt(0));
        }
        else 
        {
            // Neither a MAC nor a host is available, so generateId gets null for both.
            twgId = GlobalUniqueID.generateId(macData, null);    
        }
        // Little-endian 8-byte layout, matching the ReadLong64 call used when getAttributes reads
        // the value back.
        byte data[] = new byte[8];
        IntelByteBuffer.WriteLong64(data, twgId, 0);
        try
        {
            conn.setRegistryValue(REGISTRY_UID, data);
        }
        catch (ConnectException e)
        {
            // A failed write reports 0 so the caller does not set an id that was never stored on
            // the endpoint.
            twgId = 0;
        }
        return twgId;
    }

    /** Parses the output of the script created by createScript and run on the
     *  endpoint, and sets attributes based on results.
     @param output  the output from the executed script.
     @param hint  the hint attribute list.
    */
    private static void parseScriptOutput(String output, AttributeHintList hint)
    {
        // Reads the output strictly in the order the script writes it. A flag line other than "1"
        // consumes no value line, so the next read is the next field's flag. For example, the
        // output "0", "1", "ModelX", ... sets only MO.MachineTypeModel among the first two fields.
        try    {
            // Only the first set of four product flags is read. If the script printed more than
            // one product record, the extra lines would be read as the adapter count and the lines
            // after it.
            BufferedReader reader = new BufferedReader(new StringReader(output));
            String token = null;

            // First -- Vendor
            token = reader.readLine();
            if ((token != null) && (token.equals("1"))) {
                token = reader.readLine();
                if (token != null) {
                    hint.setAttributeValue("MO.Mfg", new TWGString(token));
                }
            }

            // Second -- Name -- used for the model
            token = reader.readLine();
            if ((token != null) && (token.equals("1"))) {
                token = reader.readLine();
                if (token != null) {
                    hint.setAttributeValue("MO.MachineTypeModel", new TWGString(token));
                }
            }

            // Third -- IdentifyingNumber -- used for serial number
            token = reader.readLine();
            if ((token != null) && (token.equals("1"))) {
                token = reader.readLine();
                if (token != null) {
                    hint.setAttributeValue("MO.SerialNumber", new TWGString(token));
                }
            }


            // Fourth -- UUID -- converted to a GUID
            token = reader.readLine();
            // The UUID text goes through GUID; text it rejects is logged and MO.UUID stays unset,
            // while parsing of the later lines continues.
            if ((token != null) && (token.equals("1"))) {
                token = reader.readLine();
                if (token != null) {
                    try {
                        GUID guid = new GUID(token);
                        hint.setAttributeValue("MO.UUID", new TWGByteArray(guid.getByteArray()));
                    } catch (IllegalArgumentException iae) {
                        TWGRas.error(72057594037927936L, iae);
                    }
                }
            }

            // This inner catch isolates number parsing. A non-numeric count logs and stops the
            // adapter section before any of MO.IPaddrs, MO.IPhosts or MO.MACAddrList is set, while
            // the product attributes set above are kept. That includes an empty count line, which
            // VBScript prints when no adapter has an IP array.
            try    {
                token = reader.readLine();
                if (token != null) {
                    // Number of adapter blocks that follow; each block is address count,
                    // addresses, host flag and value, MAC flag and value.
                    int retBlocks = Integer.parseInt(token);
                    // parse out the IP address and name
                    ArrayList addressArray = new ArrayList();
                    ArrayList hostArray = new ArrayList(retBlocks);
                    ArrayList macArray = new ArrayList(retBlocks);
                    for (int index = 0; index < retBlocks; index++) {
                        token = reader.readLine();
                        if (token != null) {
                            // Each block's address count controls how many following lines are
                            // taken as addresses, so an accurate count keeps the host and MAC
                            // lines aligned.
                            int retBlockAddresses = Integer.parseInt(token);
                            for (int addressIndex = 0; addressIndex < retBlockAddresses; addressIndex++) {
                                token = reader.readLine();
                                if ((token != null) && (!token.equals("")) && (!token.equals("0.0.0.0")) && (!addressArray.contains(token))) {
                                    try    {
                                        // Called only for validation; strings that make it throw
                                        // NumberFormatException are dropped. The line is still
                                        // consumed, so alignment is kept.
                                        IpAddrUtil.getIpAddrAsBytes(token);
                                        addressArray.add(token);
                                    } catch (NumberFormatException nfe)    {
                                        // not a valid address, ignore.
                                    }
                                }
                            }
                        }
                        // The host flag is read even when the address count line was missing,
                        // which keeps the per-block reads in step with what the script normally
                        // prints.
                        token = reader.readLine();
                        if ((token != null) && (token.equals("1"))) {
                            token = reader.readLine();
                            if (token != null)
                            {
                                if (!hostArray.contains(token)) {
                                    hostArray.add(token);
                                }
                            }
                        }
                        // Each block ends with the MAC flag and, when the flag is 1, the
                        // colon-separated MAC, for example 00:1A:2B:3C:4D:5E.
                        token = reader.readLine();
                        if ((token != null) && (token.equals("1"))) {
                            token = reader.readLine();
                            if (token != null) {
                                // MACs that cannot be parsed are dropped. Parsed ones are
                                // converted back to strings with BytesToString, the same
                                // conversion used for the registry MAC on NT endpoints.
                                byte macData[] = macStringToBytes(token, ":");
                                if (macData != null) {
	                                String tempString = IntelByteBuffer.BytesToString(macData);
	                                if (!macArray.contains(tempString))
	                                {
	                                    macArray.add(tempString);
	                                }
                                }
                            }
                        }
                    }
                    // All three lists are set whenever the count line parsed, even if they are
                    // empty, which tells later steps such as setUniqueId that the values were
                    // collected.
                    TWGStringArray retArray = new TWGStringArray();
                    for (int index = 0; index < addressArray.size(); index++) {
                        retArray.appendValue((String) addressArray.get(index));
                    }
                    hint.setAttributeValue("MO.IPaddrs", retArray);
                    retArray = new TWGStringArray();
                    for (int index = 0; index < hostArray.size(); index++) {
                        retArray.appendValue((String) hostArray.get(index));
                    }
                    hint.setAttributeValue("MO.IPhosts", retArray);
                    hostArray.clear();
                    retArray = new TWGStringArray();
                    for (int index = 0; index < macArray.size(); index++) {
                        retArray.appendValue((String) macArray.get(index));
                    }
                    hint.setAttributeValue("MO.MACAddrList", retArray);
                    macArray.clear();
                }
            } catch (NumberFormatException nfe) {
                 TWGRas.error(72057594037927936L, nfe);
            }
        } catch (IOException ioe)     {
            TWGRas.error(72057594037927936L, ioe);
        }
    }

    private static String[] getServices(WindowsProtocol conn)
    {
        // Always a single fixed entry; the connection argument is not used.
        String[] retArray = new String[1];
        retArray[0] = "MO.SoftwareDist";
        return retArray;
    }

    /** Opens a session to the endpoint and handles error cases. If the
     connection or the authentication fails, it returns null.
     @param endpoint  the address of the endpoint.
     @param userid  the user id.
     @param passwd  the password.
     @return WindowsProtocol the open connection OR null if the connection
             failed.
    */
    private static WindowsProtocol openSession(String endpoint, String userid, char[] passwd)
    {
        // Uses the same transport order (native SMB first, NetBIOS SMB second) and the same
        // timeout as the credentialed ping, but it does not rewrite the user id.
        WindowsProtocol retVal = new WindowsProtocol(userid, String.valueOf(passwd).getBytes());
        retVal.setSMBTransportType(SMBTransportType.WINDOWS_NATIVE_SMB);
        retVal.setSecondarySMBTransportType(SMBTransportType.WINDOWS_NETBIOS_SMB);
        retVal.setTimeout(getDefaultTimeout());
        // On a NullPointerException the error is logged and the unstarted connection is still
        // returned rather than null.
        try {
            retVal.beginSession(endpoint);
        }
        catch (NullPointerException e) {
            TWGRas.error(72057594037927936L, "TierModuleWindows.openSession got NPE inside WindowsProtocol", e);
        }
        catch (ConnectException e) { // connect failed
            // The session is ended before the reference is dropped, so a partly opened session is
            // not left behind after a connect or authentication failure.
            retVal.endSession();
            retVal = null;
        }
        catch (RemoteAccessAuthException e) {
            retVal.endSession();
            retVal = null;
        }
        return retVal;
    }

    /** Creates a file as needed and fills it with a combination of the contents in the ATTRIBUTE_SCRIPT
    array.
    @return File the java.io.File structure that points to the written file.
    */
    private static File createScript()
    {
        // Uses a fixed path in the temp data directory, so every call shares the same local file.
        File retFile = new File(TWGEnvironment.getTempDataDirectory() + File.separator + SCRIPT_NAME);
        // An existing file is reused as it is and is not rewritten, so the script content is
        // written only once per file.
        if (! retFile.exists())
        {
        	// write the file if it is not there.
            try
            {
                retFile.createNewFile();
                // Marks the file to be deleted when the JVM exits, which keeps it across calls
                // within a run.
                retFile.deleteOnExit();
                PrintStream writer = new PrintStream(new FileOutputStream(retFile));
                int index = 0;
                while (index < ATTRIBUTE_SCRIPT.length)
                {
                    writer.println(ATTRIBUTE_SCRIPT[index]);
                    index++;
                }
                writer.close();
            }
            catch (IOException e)
            {
            	// print an error if we can't create or write.
                TWGRas.error(72057594037927936L, e);
            }
        }
        return retFile;
    }

    /** Converts a mac address string into a byte array.
        @param mac - mac as delimited hex values, or as 12 hex digits when there is no delimiter
        @param delimiter - the delimiter between the values, or empty
        @return a byte [] or null if unparseable.
    */
    private static byte[] macStringToBytes(String mac, String delimiter)
    {
        // Bytes not filled by the parser stay zero. In the delimited form, input with fewer than
        // six tokens leaves the trailing bytes as zero instead of returning null.
        byte[] retAddress = new byte[6];
        if ((delimiter == null) || (delimiter.equals("")))
        {
            // Without a delimiter the string must be exactly 12 characters, read as six two-digit
            // hex pairs. For example, 001A2BFF4D5E becomes 0x00, 0x1A, 0x2B, 0xFF, 0x4D, 0x5E, and
            // a 17-character colon form returns null here.
            if (mac.length() == 2 * retAddress.length)
            {
                try
                {
                    for (int i=0;i<retAddress.length;i++)
                    {
                        // Pairs above 7F are stored as negative bytes by the cast; for example FF
                        // becomes -1.
                        retAddress[i] = (byte) Integer.parseInt(mac.substring(i*2,i*2+2), 16);
                    }
                    return retAddress;
                }
                catch (IndexOutOfBoundsException e)
                {
                    return null;
                }
                catch (NumberFormatException e)
                {
                    return null;
                }
            }
            return null;
        }
        else
        {
            // Each token between delimiters is read as one hex byte, so single-digit tokens are
            // accepted; for example 0:1a:2b:3c:4d:5e gives 0x00 as the first byte.
            StringTokenizer tokens = new StringTokenizer(mac, delimiter);

            // walk the tokens, pushing them out into the array.
            int position = 0;
            try
            {
                while (tokens.hasMoreElements())
                {
                    // byteValue keeps only the low 8 bits, so a token such as 1FF (511) is stored
                    // as 0xFF instead of being rejected.
                    retAddress[position] = (new Integer(Integer.parseInt(tokens.nextToken(), 16))).byteValue();
                    position++;
                }
            }
            catch (NoSuchElementException e)
            {
                return null;
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        // Reached only from the delimited branch.
        return retAddress;
    }
}
