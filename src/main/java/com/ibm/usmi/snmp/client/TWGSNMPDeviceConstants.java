/*
 * Holds the string keys, switch type codes, attribute names, a wildcard address and the port
 * numbers used when handling SNMP devices, all as static final values with no methods or state.
 */
package com.ibm.usmi.snmp.client;

public class TWGSNMPDeviceConstants {
  
  // Client Service Names
  public static final String SNMP_SYSOBJECTID_CLIENT_SERVICE_PREFIX = "mib2.sysObjectID:";
  public static final String SNMP_SWITCH_CLIENT_SERVICE = "deviceIsSwitch";
  public static final String SNMP_SSH_CLIENT_SERVICE = "SSH";
  public static final String SNMP_TELNET_CLIENT_SERVICE = "Telnet";
  
  // Switch Type
  public static final int NOT_SWITCH = 0;
  /**
   * Switch types run from 0 to 6, with NOT_SWITCH at 0, which is the value that TWGSNMPNewDevice
   * stores when no switch type is given.
   */
  public static final int ETHERNET_SWITCH = 1;
  public static final int FIBRE_CHANNEL_SWITCH = 2;
  public static final int INFINIBAND_SWITCH = 3;
  public static final int INFINIBAND_ETHERNET_BRIDGE = 4;
  public static final int INFINIBAND_FIBER_BRIDGE = 5;
  public static final int SAS_SWITCH = 6;
  
  // MAC_ADDRESS List and SNMP attributes
  public static final String ATTRIB_MAC_ADDR_LIST = "MO.MACAddress";  
  /**
   * The MAC address key above uses the "MO." prefix while these keys use "SNMPMO.", so any code
   * that matches keys by prefix must allow for both.
   */
  public static final String ATTRIB_ENGINE_ID = "SNMPMO.engineID";
  public static final String ATTRIB_SYSTEM_NAME = "SNMPMO.sysName";
  public static final String ATTRIB_SYSTEM_DESCRIPTION = "SNMPMO.sysDescr";  
  public static final String ATTRIB_SYSTEM_CONTACT = "SNMPMO.sysContact";  
  public static final String ATTRIB_SYSTEM_LOCATION = "SNMPMO.sysLocation";
  public static final String ATTRIB_SYSTEM_OBJECTID = "SNMPMO.sysObjectID";
  public static final String ATTRIB_SYSTEM_UPTIME = "SNMPMO.sysUpTime";  
  
  // Wildcard local address
  public static final String EVERY_LOCAL_ADDRESS = "0.0.0.0";
  
  // Network Service Ports
  public static final int FTP_PORT       = 21;
  /**
   * These are the well-known TCP ports for each service, and WEB_PORT is the plain HTTP port, not
   * the HTTPS one.
   */
  public static final int SSH_PORT       = 22;
  public static final int TELNET_PORT    = 23;
  public static final int WEB_PORT       = 80;
}
