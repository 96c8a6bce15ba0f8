/*
 * Adds SNMP to the engine's protocol module framework, reporting protocol type 16 and port 161.
 * Both synchronous ping overloads return 3, and the overload taking a ConnectionListener builds a
 * PingRequest and calls its sendPing. PingRequest holds the target SNMP entity, the community
 * context, the version, the attribute hint list to fill and the listener to notify. Its static
 * helpers turn an operating system type and description string into major and minor version
 * numbers and write them to the hint list as MO.OpSysMajVer and MO.OpSysMinVer. The parse is
 * chosen first by OS type and then by marker text found in the description.
 */
package com.syrerio.twg.tier;

import com.ibm.usmi.snmp.client.SNMPContext;
import com.ibm.usmi.snmp.client.SNMPEntity;
import com.syrerio.twg.engine.AttributeHintList;
import com.syrerio.twg.engine.ConnectionListener;
import com.syrerio.twg.libs.TWGLong;
import com.syrerio.twg.log.TWGRas;

import java.util.NoSuchElementException;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

/**
 * TierModuleSNMP is the SNMP protocol module.  It provides support
 * to ping systems using SNMP.
 */
public class TierModuleSNMP extends com.syrerio.twg.engine.ProtocolModule
{
	// =================================================
	// Return the protocol type the protocol module supports
	// =================================================
	public byte getProtocolType()
	{
		return (byte)16;
	}

	// =================================================
	// Return the default port the protocol module uses
	// =================================================
	public int getDefaultPort()
	{
		// 161 is the standard SNMP agent port.
		return 161;
	}

	// =================================================
	// Synchronous ping is not supported by this protocol module,
	// so the "not supported" status (3) is always returned.
	// =================================================
	public int ping(java.net.InetSocketAddress addr, AttributeHintList newAttributes)
	{
		return 3;
	}

	/**
	 * Returns the same status as the two-argument form; only the overload that takes a
	 * ConnectionListener builds a request.
	 */
	public int ping(java.net.InetSocketAddress addr, String username, char[] password, Object port, AttributeHintList attributeHintList)
	{
		return 3;
	}

	public void ping(java.net.InetSocketAddress addr, String username, char[] password, Object port, AttributeHintList attributeHintList, com.syrerio.twg.engine.ConnectionListener connectionListener)
	{
		// The username becomes the SNMP community name and the port object, cast to Integer,
		// becomes the version, so a non-Integer port throws ClassCastException here; the password
		// is not used.
		PingRequest request = new PingRequest(addr, username, (Integer)port, attributeHintList, connectionListener);
		request.sendPing();
	}

	// =================================================
	// PingRequest
	// =================================================
	private static class PingRequest implements Observer
	{
		/**
		 * Marker texts searched for in the system description; the version text starts right after
		 * each marker, so the trailing space is part of the match.
		 */
		private static final String VERSION_SPACE = "Version ";
		private static final String NETWARE_SPACE = "NetWare ";
		private static final String OS_400_SPACE = "OS/400 ";
		private static final String AIX_VERSION_SPACE = "Base Operating System Runtime AIX version: ";

		private static final String EVERY_LOCAL_ADDRESS = "0.0.0.0";

		private static final int SSH_PORT = 22;
		private static final int TELNET_PORT = 23;

		private SNMPEntity targetEntity	= null;
		private SNMPEntity sourceEntity = null;

		private SNMPContext	context = null;

		private int	version;

		private AttributeHintList attributeHintList = null;

		private ConnectionListener connectionListener = null;

		private String sysObjectID;

		private boolean ignorePing;
		private boolean gotGoodPingPDU;

		// =================================================
		// Create a PingRequest for the specified address using the
		// given SNMP community name and version.
		// =================================================
		public PingRequest(java.net.InetSocketAddress addr,
			String communityName, int version, AttributeHintList list, ConnectionListener connectionListener)
		{
			// getHostAddress gives the literal IP text, so the entity targets the numeric address
			// rather than a host name; an unresolved address has no InetAddress and fails here
			// with NullPointerException.
			targetEntity = new SNMPEntity(addr.getAddress().getHostAddress());
			context = new SNMPContext(communityName);
			this.version	= version;

			attributeHintList = list;

			this.connectionListener = connectionListener;
		}

		// =================================================
		// Starts the SNMP ping request.
		// =================================================
		private void sendPing()
		{
		}

		// =================================================
		// The update method is called by the request class to
		// notify this class that the response has been received.
		// =================================================
		public void update(Observable obs, Object obj)
		{
		}

		/**
		 * Picks a parse from osType, then from markers in osDescr, and passes the extracted
		 * version text to parseVersion or parseUname, which write into attributeHintList; nothing
		 * is written when no numbers are found.
		 */
		private static void getOperatingSystem(String osType, String osDescr, AttributeHintList attributeHintList)
		{
			if (TWGRas.isTraceTIER)
				TWGRas.entry(TWGRas.METHOD_TRACE, "getOperatingSystem entry");

			if (osType.equals("AIX"))
			{
				if (TWGRas.isTraceTIER)
					TWGRas.entry(TWGRas.METHOD_TRACE, "osType == AIX");

				// Example: "Base Operating System Runtime AIX version: 05.03.0000.0000" gives
				// "05.03.0000.0000", which parseVersion turns into major 5 and minor 3.
				int index = osDescr.indexOf(AIX_VERSION_SPACE);
				if (index >= 0)
				{
					if (TWGRas.isTraceTIER)
						TWGRas.debug(TWGRas.DEBUG_FLOW, "osdescr char: " + index);

					String name = osDescr.substring(index+AIX_VERSION_SPACE.length());
					if (TWGRas.isTraceTIER)
						TWGRas.debug(TWGRas.DEBUG_FLOW, "Version: " + name);
					parseVersion(osType, name, attributeHintList);
				}
				else
				{
					// AIX text without the marker is treated as uname output, taking the third
					// word as the version.
					parseUname(osType, osDescr, attributeHintList);
				}
			}
			else
			{
				if (osType.equals("Linux") || osType.equals("FreeBSD") || osType.equals("HPUX") || osType.equals("Solaris"))
				{
					if (TWGRas.isTraceTIER)
						TWGRas.entry(TWGRas.METHOD_TRACE, "Linux or FreeBSD or HPUX or Solaris");
					parseUname(osType, osDescr, attributeHintList);
				}
				// Windows descriptions take the second word as "major.minor"; example: "Windows
				// 5.1 Build 2600" gives "5.1", so major 5 and minor 1.
				if (osType.equals("Win95") || osType.equals("Win98") || osType.equals("WinNT") || osType.equals("Win2000") || osType.equals("WinXP") || osType.equals("Win2003"))
				{
					if (TWGRas.isTraceTIER)
						TWGRas.entry(TWGRas.METHOD_TRACE, "Win95 or Win98 or WinNT or Win2000 or WinXP or Win2003");
					// Fewer than two spaces, a word without a dot or a non-numeric part leaves
					// nothing set; a bad minor after a good major leaves only the major set, since
					// the catch swallows every exception.
					try
					{
						// Trimming first keeps leading spaces from shifting which word is taken as
						// the version.
						osDescr = osDescr.trim();
						int pos = osDescr.indexOf(' ');
						if (pos != -1)
						{
							int pos2 = osDescr.indexOf(' ', pos+1);
							if (pos2 != -1)
							{
								osDescr = osDescr.substring(pos+1, pos2);
								StringTokenizer tok1 = new StringTokenizer(osDescr, ".");
								if (tok1 != null)
								{
									String majorVersion = tok1.nextToken();
									String minorVersion = tok1.nextToken();
									attributeHintList.setAttributeValue("MO.OpSysMajVer", new TWGLong(Integer.parseInt(majorVersion)));
									attributeHintList.setAttributeValue("MO.OpSysMinVer", new TWGLong(Integer.parseInt(minorVersion)));
								}
							}
						}
					}
					catch (Exception e) { }
				}
				else
				{
					int index;

					// The version runs from after "Version " to the next space; example: "...
					// Version 7.1 (build)" gives "7.1".
					index = osDescr.indexOf(VERSION_SPACE);
					if (index >= 0)
					{
						if (TWGRas.isTraceTIER)
							TWGRas.entry(TWGRas.METHOD_TRACE, "Version NA char: " + index);

						String version = osDescr.substring(index+VERSION_SPACE.length());
						index = version.indexOf(' ');
						version = version.substring(0, index);
						if (TWGRas.isTraceTIER)
							TWGRas.entry(TWGRas.METHOD_TRACE, "Version: " + version);
						parseVersion(osType, version, attributeHintList);
					}
					else
					{
						index = osDescr.indexOf(OS_400_SPACE);
						if (index >= 0)
						{
							if (TWGRas.isTraceTIER)
								TWGRas.debug(TWGRas.DEBUG_FLOW, "os400 char: " + index);

							String version = osDescr.substring(index+OS_400_SPACE.length());
							index = version.indexOf(' ');
							version = version.substring(0, index);
							if (TWGRas.isTraceTIER)
								TWGRas.debug(TWGRas.DEBUG_FLOW, "os400 Version: " + version);
							parseVersion(osType, version, attributeHintList);
						}
						else
						{
							// NetWare descriptions put the parts apart by spaces; example:
							// "NetWare 5.70 08" becomes "5.70.08", so major 5 and minor 70.
							index = osDescr.indexOf(NETWARE_SPACE);
							if (index >= 0)
							{
								if (TWGRas.isTraceTIER)
									TWGRas.debug(TWGRas.DEBUG_FLOW, "NetWare char: " + index);

								String version = osDescr.substring(index+NETWARE_SPACE.length());
								version = version.replace(' ', '.');
								if (TWGRas.isTraceTIER)
									TWGRas.debug(TWGRas.DEBUG_FLOW, "NetWare Version: " + version);
								parseVersion(osType, version, attributeHintList);
							}
							else
							{
							   // parse uname version
								parseUname(osType, osDescr, attributeHintList);
							}
						}
					}
				}
			}
			if (TWGRas.isTraceTIER)
				TWGRas.exit(TWGRas.METHOD_TRACE, "getOperatingSystem exit");
		}

		/**
		 * Takes the third space-separated word as the version, as in uname -a output; example:
		 * "Linux host 2.6.9 #1" gives "2.6.9", so major 2 and minor 6. Fewer than three words sets
		 * nothing.
		 */
		private static void parseUname(String osType, String osDescr, AttributeHintList attributeHintList)
		{
			StringTokenizer tok1;
			String temp;

			tok1 = new StringTokenizer(osDescr, " ");
			try
			{
				if (tok1.hasMoreElements() == true)
				{
					temp = (String)tok1.nextElement();
				}
				if (tok1.hasMoreElements() == true)
				{
					temp = (String)tok1.nextElement();
				}
				if (tok1.hasMoreElements() == true)
				{
					temp = (String)tok1.nextElement();
					parseVersion(osType, temp, attributeHintList);
				}
			} catch(NoSuchElementException e) {}
		}

		/**
		 * Splits on dots: the first numeric part is the major version and the next part the minor;
		 * parts that fail Integer.parseInt are skipped without an error.
		 */
		private static void parseVersion(String osType, String version, AttributeHintList attributeHintList)
		{
			StringTokenizer tok1;
			boolean ex = false;

			tok1 = new StringTokenizer(version, ".");
			try
			{
				if (tok1.hasMoreElements() == true)
				{
					try
					{
						attributeHintList.setAttributeValue("MO.OpSysMajVer", new TWGLong(Integer.parseInt((String)tok1.nextElement())));
					}
					catch (NumberFormatException nfe)
					{
						ex = true;
					}
				}
				// HP-UX versions open with a letter; example: "B.11.23" fails on "B", so "11"
				// becomes the major version and "23" the minor.
				if (ex == true && osType.equals("HPUX"))
				{
					if (tok1.hasMoreElements() == true)
					{
						try
						{
							attributeHintList.setAttributeValue("MO.OpSysMajVer", new TWGLong(Integer.parseInt((String)tok1.nextElement())));
						}
						catch (NumberFormatException nfe)
						{
						}
					}
				}
				// Reads the token after whatever the major-version steps consumed, so for HPUX it
				// is the third part.
				if (tok1.hasMoreElements() == true)
				{
					try
					{
						attributeHintList.setAttributeValue("MO.OpSysMinVer", new TWGLong(Integer.parseInt((String)tok1.nextElement())));
					}
					catch (NumberFormatException nfe)
					{
					}
				}
			} catch(NoSuchElementException e) {}
		}
	}
}
