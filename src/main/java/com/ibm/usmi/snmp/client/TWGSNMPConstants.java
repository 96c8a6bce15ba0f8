/*
 * Gathers the integer command ids, status codes, status values and OID strings shared by the SNMP
 * client, plus one helper, showCommand, that turns a command id into a readable label. The ids and
 * codes are compile-time int constants, so showCommand's switch can use them as case labels, and
 * an id with no case still prints its number. The groups reuse the same small integers, so a value
 * has meaning only once its group is known: 1 is SNMP_BROWSE, UNKNOWN_MIB, SNMP_GET_ACCESS_INFO
 * and IN_PROGRESS alike. Every member is static and nothing holds state.
 */
package com.ibm.usmi.snmp.client;

/**
 * A class containing all known SNMP client constants.
 *
 * <pre>
 *     Status codes:
 *
 *        0 - SUCCESS
 *        1 - UNKNOWN_MIB
 *        2 - EXCEPTION
 *        3 - UNKNOWN_COMMAND
 *</pre>
 */
public class TWGSNMPConstants {

  public static final String APPNAME = "TWGSNMPTask"; 
  
  /* Command IDs used  */
  public static final int SNMP_BROWSE = 1;
  /**
   * Ids 1 to 15 run without gaps and the next block starts at 20, so 16 to 19 name no command and
   * showCommand prints them as a bare number such as " (17)".
   */
  public static final int SNMP_BROWSE_SPECIAL = 2;
  public static final int SNMP_BROWSE_DONE = 3;
  public static final int SNMP_DEVICE_PROP_GET = 4;
  public static final int SNMP_DEVICE_PROP_SET = 5;
  public static final int SNMP_COMPILER_START = 6;
  public static final int SNMP_COMPILER_MESSAGE = 7;
  public static final int SNMP_DISCOVERY_GET = 8;
  public static final int SNMP_DISCOVERY_SET = 9;
  public static final int SNMP_OID_LOOKUP = 10;
  public static final int SNMP_COMPILER = 11;
  public static final int SNMP_BROWSE_SET = 12;
  public static final int SNMP_BROWSE_SET_RESPONSE = 13;
  public static final int SNMP_DEVICE_CREATION = 14;
  /**
   * Each new command id must differ from every other id listed in showCommand, because two case
   * labels with the same constant value fail to compile.
   */
  public static final int SNMP_QUERY_PROTOCOLS = 15;

  /**
   * Command id for an SNMP get (old form).
   */
  public static final int SNMP_OLD_REMOTE_GET = 20;

  /**
   * Command id for an SNMP getNext (old form).
   */
  public static final int SNMP_OLD_REMOTE_GETNEXT = 21;

  /**
   * Command id for an SNMP set (old form).
   */
  public static final int SNMP_OLD_REMOTE_SET = 22;

  /**
   * Command id for an SNMP get.
   */
  public static final int SNMP_REMOTE_GET = 23;

  /**
   * Command id for an SNMP getNext.
   */
  public static final int SNMP_REMOTE_GETNEXT = 24;
  /**
   * With the ids above, 20 to 29 cover the remote operations: 20 to 22 are the old-form get,
   * getNext and set, and 23 onward are the newer get and getNext plus getBulk, set, inform and the
   * two trap versions.
   */
  public static final int SNMP_REMOTE_GETBULK = 25;
  public static final int SNMP_REMOTE_SET = 26;
  public static final int SNMP_REMOTE_INFORM = 27;
  public static final int SNMPV1_REMOTE_TRAP = 28;
  public static final int SNMPV2_REMOTE_TRAP = 29;

  /**
   * The lookup commands continue the sequence at 30 and 31, right after the trap ids.
   */
  public static final int SNMP_TYPE_LOOKUP = 30;
  public static final int SNMP_TRAP_LOOKUP = 31;

  /**
   * A walk has its own start and done pair at 32 and 33, separate from SNMP_BROWSE and
   * SNMP_BROWSE_DONE at 1 and 3.
   */
  public static final int SNMP_BROWSE_WALK = 32;
  public static final int SNMP_BROWSE_WALK_DONE = 33;
  public static final int SNMP_SERVER_PREF_GET = 34;
  public static final int SNMP_SERVER_PREF_SET = 35;
  public static final int SNMP_FORMAT_OID = 36;

  public static final int SNMP_LOOKUP_PROFILE = 37;

  /**
   * The MIB list commands close the id range at 41, and showCommand has a case for each id from 38
   * to 41.
   */
  public static final int SNMP_LOADED_MIBS_ADD = 38;
  public static final int SNMP_LOADED_MIBS_GET = 39;
  public static final int SNMP_LOADED_MIBS_SET = 40;
  public static final int SNMP_AVAILABLE_MIBS_GET = 41;
  
  // SNMP Status Codes
  public static final int SUCCESS = 0;
  /**
   * Status codes start at 0 for SUCCESS, so a result of zero is the success case, and codes 4 to
   * 10 below extend the list given in the class comment.
   */
  public static final int UNKNOWN_MIB = 1;
  public static final int EXCEPTION = 2;

  /**
   * Status codes share the values 1 to 10 with command ids, so passing one to showCommand prints a
   * command name; for example UNKNOWN_COMMAND, which is 3, prints "SNMP_BROWSE_DONE (3)".
   */
  public static final int UNKNOWN_COMMAND = 3;
  public static final int UNKNOWN_COMMAND_OBJECT = 4;
  public static final int INVALID_INPUT_PARMS_COUNT = 5;
  
  public static final int ERROR_DESERIALIZING_COMMAND_OBJECT = 6;
  public static final int SYSTEM_EXIT_PERSISTENT_DATASTORE_ERROR = 7;
  public static final int UNCAUGHT_EXCEPTION_PROCESSING_COMMAND = 8;
  public static final int DATASTORE_ERROR = 9;

  /**
   * This is the highest status code, and the set runs from 0 to 10 without gaps.
   */
  public static final int SNMP_TASK_ERROR = 10;

  // SNMP server class
  public static final String SNMP_SERVER_CLASS = "com.syrerio.twg.snmp.TWGSNMPTask";
  public static final String SNMP_SVCNODE_NAME = "SNMPMgr";
  
  /**
   * This has the same value as SNMP_BROWSE and UNKNOWN_MIB, so a caller has to know which set a
   * value came from before reading it.
   */
  public final static int SNMP_GET_ACCESS_INFO = 1;
  
  //
  // Status values.
  //
  public static final int UNKNOWN = -1;
  /**
   * Status values run from -1 for UNKNOWN to 3 for CLOSE, so UNKNOWN stays outside the 0 to 3
   * range of the named states.
   */
  public static final int READY = 0;    
  public static final int IN_PROGRESS = 1;
  public static final int BUSY = 2;  
  public static final int CLOSE = 3;  
  public static final String STATUS_CHANGE = "statusChange";  
  
  // SNMP OID constants
  public static final String SYSDESCR_OID                = "1.3.6.1.2.1.1.1.0";
  /**
   * OIDs are dotted-decimal strings. Those ending in .0 name one scalar instance, while the
   * others, such as IF_TABLE_OID and the table column OIDs, are subtree roots that need an index
   * appended to reach an instance.
   */
  public static final String SYSOBJECTID_OID             = "1.3.6.1.2.1.1.2.0";
  public static final String SYSUPTIME_OID               = "1.3.6.1.2.1.1.3.0";
  public static final String SYSCONTACT_OID              = "1.3.6.1.2.1.1.4.0";
  public static final String SYSNAME_OID                 = "1.3.6.1.2.1.1.5.0";
  public static final String SYSLOCATION_OID             = "1.3.6.1.2.1.1.6.0";
  public static final String SYSSERVICES_OID             = "1.3.6.1.2.1.1.7.0";
  /**
   * The interface column OIDs that follow extend IF_TABLE_OID with .1 and a column number; for
   * example IF_DESCR_OID is IF_TABLE_OID plus .1.2.
   */
  public static final String IF_TABLE_OID                = "1.3.6.1.2.1.2.2";
  public static final String IF_DESCR_OID                = "1.3.6.1.2.1.2.2.1.2";
  public static final String IF_TYPE_OID                 = "1.3.6.1.2.1.2.2.1.3";
  public static final String IF_PHY_ADDRESS_OID          = "1.3.6.1.2.1.2.2.1.6";
  public static final String AT_NET_ADDRESS_OID          = "1.3.6.1.2.1.3.1.1.3";
  /**
   * In the same way, the three IP_AD_ENT OIDs extend IP_ADDR_TABLE_OID with .1.1, .1.2 and .1.3.
   */
  public static final String IP_ADDR_TABLE_OID           = "1.3.6.1.2.1.4.20";
  public static final String IP_AD_ENT_ADDR_OID          = "1.3.6.1.2.1.4.20.1.1";
  public static final String IP_AD_ENT_IF_INDEX_OID      = "1.3.6.1.2.1.4.20.1.2";
  public static final String IP_AD_ENT_NETMASK_OID       = "1.3.6.1.2.1.4.20.1.3";
  public static final String IP_ROUTE_IF_INDEX_OID       = "1.3.6.1.2.1.4.21.1.2";
  public static final String IP_ROUTE_NEXT_HOP_OID       = "1.3.6.1.2.1.4.21.1.7";
  public static final String IP_NET_TO_MEDIA_NET_ADDRESS_OID = "1.3.6.1.2.1.4.22.1.3";
  public static final String IP_FORWARD_NEXT_HOP_OID     = "1.3.6.1.2.1.4.24.2.1.4";
  public static final String IP_FORWARD_IF_INDEX_OID     = "1.3.6.1.2.1.4.24.2.1.5";
  public static final String IP_CIDR_ROUTE_NEXT_HOP_OID  = "1.3.6.1.2.1.4.24.4.1.4";
  public static final String IP_CIDR_ROUTE_IF_INDEX_OID  = "1.3.6.1.2.1.4.24.4.1.5";
  public static final String TCP_OID                     = "1.3.6.1.2.1.6";
  public static final String TCP_CONN_LOCAL_PORT_OID     = "1.3.6.1.2.1.6.13.1.3";
  public static final String SNMP_ENABLE_AUTHEN_TRAPS_OID = "1.3.6.1.2.1.11.30.0";
  public static final String HR_SYSTEM_UPTIME_OID        = "1.3.6.1.2.1.25.1.1.0";
  /**
   * HR_SYSTEM_DATE_PREFIX is HR_SYSTEM_DATE_OID without its trailing .0, and SNMP_ENGINE_ID_PREFIX
   * relates to SNMP_ENGINE_ID_OID the same way, which suits a prefix comparison that matches any
   * instance.
   */
  public static final String HR_SYSTEM_DATE_PREFIX       = "1.3.6.1.2.1.25.1.2";
  public static final String HR_SYSTEM_DATE_OID          = "1.3.6.1.2.1.25.1.2.0";
  public static final String HR_MEMORY_SIZE_OID          = "1.3.6.1.2.1.25.2.2.0";
  public static final String HR_DEVICE_PROCESSOR_OID     = "1.3.6.1.2.1.25.3.1.3";
  public static final String HR_DEVICE_PRINTER_OID       = "1.3.6.1.2.1.25.3.1.5";
  public static final String HR_DEVICE_COPROCESSOR_OID   = "1.3.6.1.2.1.25.3.1.12";
  public static final String HR_DEVICE_KEYBOARD_OID      = "1.3.6.1.2.1.25.3.1.13";
  public static final String HR_DEVICE_PARALLEL_PORT_OID   = "1.3.6.1.2.1.25.3.1.15";
  public static final String HR_DEVICE_POINTING_OID      = "1.3.6.1.2.1.25.3.1.16";
  public static final String HR_DEVICE_SERIAL_PORT_OID   = "1.3.6.1.2.1.25.3.1.17";
  public static final String HR_DEVICE_TYPE_OID          = "1.3.6.1.2.1.25.3.2.1.2";
  public static final String HR_DEVICE_DESCR_OID         = "1.3.6.1.2.1.25.3.2.1.3";
  public static final String HR_DEVICE_ID_OID            = "1.3.6.1.2.1.25.3.2.1.4";
  public static final String HR_SW_RUN_ENTRY_OID         = "1.3.6.1.2.1.25.4.2.1";
  /**
   * PRINTMIB_OID sits among the host resource entries but lies under a different branch, so this
   * list is not in strict numeric order.
   */
  public static final String PRINTMIB_OID                = "1.3.6.1.2.1.43";
  public static final String HR_SW_INSTALLED_NAME_OID    = "1.3.6.1.2.1.25.6.3.1.2";
  public static final String HR_SW_INSTALLED_ID_OID      = "1.3.6.1.2.1.25.6.3.1.3";
  public static final String HR_SW_INSTALLED_TYPE_OID    = "1.3.6.1.2.1.25.6.3.1.4";
  public static final String HR_SW_INSTALLED_DATE_OID    = "1.3.6.1.2.1.25.6.3.1.5";
  /**
   * SNMP_TRAP_OID and SNMP_TRAP_ENTERPRISE_OID are scalar instances ending in .0, while
   * SNMP_TRAPS_OID is a root under which AUTHENTICATION_FAILURE_OID sits as child 5.
   */
  public static final String SNMP_TRAP_ENTERPRISE_OID    = "1.3.6.1.6.3.1.1.4.3.0";
  public static final String SNMP_TRAP_OID               = "1.3.6.1.6.3.1.1.4.1.0";
  public static final String SNMP_TRAPS_OID              = "1.3.6.1.6.3.1.1.5";
  public static final String AUTHENTICATION_FAILURE_OID  = "1.3.6.1.6.3.1.1.5.5";
  public static final String SNMP_ENGINE_ID_PREFIX       = "1.3.6.1.6.3.10.2.1.1";
  public static final String SNMP_ENGINE_ID_OID          = "1.3.6.1.6.3.10.2.1.1.0";
  public static final String SNMP_ENGINE_BOOTS_OID       = "1.3.6.1.6.3.10.2.1.2.0";
  /**
   * The target address and target params OIDs are column roots with no instance suffix, so a row
   * index has to be appended before a get.
   */
  public static final String SNMP_TARGET_ADDR_T_DOMAIN_OID        = "1.3.6.1.6.3.12.1.2.1.2";
  public static final String SNMP_TARGET_ADDR_T_ADDRESS_OID       = "1.3.6.1.6.3.12.1.2.1.3";
  public static final String SNMP_TARGET_ADDR_TIMEOUT_OID         = "1.3.6.1.6.3.12.1.2.1.4";
  public static final String SNMP_TARGET_ADDR_RETRY_COUNT_OID     = "1.3.6.1.6.3.12.1.2.1.5";
  public static final String SNMP_TARGET_ADDR_TAG_LIST_OID        = "1.3.6.1.6.3.12.1.2.1.6";
  public static final String SNMP_TARGET_ADDR_PARAMS_OID          = "1.3.6.1.6.3.12.1.2.1.7";
  public static final String SNMP_TARGET_PARAMS_SECURITY_MODEL_OID = "1.3.6.1.6.3.12.1.3.1.3";
  public static final String SNMP_TARGET_PARAMS_SECURITY_NAME_OID  = "1.3.6.1.6.3.12.1.3.1.4";
  public static final String SNMP_TARGET_PARAMS_SECURITY_LEVEL_OID = "1.3.6.1.6.3.12.1.3.1.5";
  public static final String SNMP_NOTIFY_TYPE_OID         = "1.3.6.1.6.3.13.1.1.1.3";
  /**
   * USM_STATS_PREFIX is the common parent of the six USM_STATS counter OIDs that follow, which are
   * numbered 1 to 6, each with a .0 instance.
   */
  public static final String USM_STATS_PREFIX = "1.3.6.1.6.3.15.1.1";
  public static final String USM_STATS_UNSUPPORTED_SEC_LEVELS_OID     = "1.3.6.1.6.3.15.1.1.1.0";
  public static final String USM_STATS_NOT_IN_TIME_WINDOWS_OID        = "1.3.6.1.6.3.15.1.1.2.0";
  public static final String USM_STATS_UNKNOWN_USER_NAMES_OID         = "1.3.6.1.6.3.15.1.1.3.0";
  public static final String USM_STATS_UNKNOWN_ENGINE_IDS_OID         = "1.3.6.1.6.3.15.1.1.4.0";
  public static final String USM_STATS_WRONG_DIGESTS_OID              = "1.3.6.1.6.3.15.1.1.5.0";
  public static final String USM_STATS_DECRYPTION_ERRORS_OID          = "1.3.6.1.6.3.15.1.1.6.0";
  public static final String USM_USER_SECURITY_NAME_OID  = "1.3.6.1.6.3.15.1.2.2.1.3";
  public static final String USM_USER_AUTH_PROTOCOL_OID  = "1.3.6.1.6.3.15.1.2.2.1.5";
  public static final String USM_USER_PRIV_PROTOCOL_OID  = "1.3.6.1.6.3.15.1.2.2.1.8";
  
  /**
   * Every OID from here to the end of the list begins with the ENTERPRISES_OID string.
   */
  public static final String ENTERPRISES_OID             = "1.3.6.1.4.1";
  public static final String DIRECTOR_OID                = "1.3.6.1.4.1.2.6.159";
  /**
   * DIRECTOR_TRAPS_OID and DESCRIPTION_OID are children 201 and 202 of DIRECTOR_OID.
   */
  public static final String DIRECTOR_TRAPS_OID           = "1.3.6.1.4.1.2.6.159.201";
  public static final String DESCRIPTION_OID             = "1.3.6.1.4.1.2.6.159.202";
  public static final String MICROSOFT_WINDOWS_NT_AGENT  = "1.3.6.1.4.1.311.1.1.3.1";
  public static final String MICROSOFT_WINDOWS_AGENT     = "1.3.6.1.4.1.311.1.1.3.2";
  public static final String MG_SOFT_AGENT               = "1.3.6.1.4.1.1315";
  public static final String LINUX_UCD_SNMP_AGENT        = "1.3.6.1.4.1.2021.250.10";

  /**
   * The fourteen agent OIDs from here to HPUX11_NET_SNMP_AGENT share one parent and differ only in
   * their last arc, which runs from 1 to 14.
   */
  public static final String HPUX9_NET_SNMP_AGENT        = "1.3.6.1.4.1.8072.3.2.1";
  public static final String SUNOS4_NET_SNMP_AGENT       = "1.3.6.1.4.1.8072.3.2.2";
  public static final String SOLARIS_NET_SNMP_AGENT      = "1.3.6.1.4.1.8072.3.2.3";
  public static final String OSF_NET_SNMP_AGENT          = "1.3.6.1.4.1.8072.3.2.4";
  public static final String ULTRIX_NET_SNMP_AGENT       = "1.3.6.1.4.1.8072.3.2.5";
  public static final String HPUX10_NET_SNMP_AGENT       = "1.3.6.1.4.1.8072.3.2.6";
  public static final String NETBSD1_NET_SNMP_AGENT      = "1.3.6.1.4.1.8072.3.2.7";
  public static final String FREEBSD_NET_SNMP_AGENT      = "1.3.6.1.4.1.8072.3.2.8";
  public static final String IRIX_NET_SNMP_AGENT         = "1.3.6.1.4.1.8072.3.2.9";
  public static final String LINUX_NET_SNMP_AGENT        = "1.3.6.1.4.1.8072.3.2.10";
  public static final String BSDI_NET_SNMP_AGENT         = "1.3.6.1.4.1.8072.3.2.11";
  public static final String OPENBSD_NET_SNMP_AGENT      = "1.3.6.1.4.1.8072.3.2.12";
  public static final String WINDOWS_NET_SNMP_AGENT      = "1.3.6.1.4.1.8072.3.2.13";
  public static final String HPUX11_NET_SNMP_AGENT       = "1.3.6.1.4.1.8072.3.2.14";

  public static final String IBM_AIX_AGENT               = "1.3.6.1.4.1.2.3.1.2.1.1.3";
  public static final String IBM_OS400_AGENT             = "1.3.6.1.4.1.2.6.11";
  public static final String IBM_OS400_ID                = "1.3.6.1.4.1.2.9.1";
  public static final String NETWARE_AGENT               = "1.3.6.1.4.1.23.1.6";
  public static final String SOLARIS_AGENT               = "1.3.6.1.4.1.42.2.1.1";
  public static final String UNIXWARE_AGENT              = "1.3.6.1.4.1.23.1.13.2";
  public static final String HPUX_AGENT                  = "1.3.6.1.4.1.11.2.3.2.3";
  public static final String HPUX_AGENT2                 = "1.3.6.1.4.1.11.2.3.2.5";
  public static final String SUNOS_HP_AGENT              = "1.3.6.1.4.1.11.2.3.10.1.2";
  public static final String PET_TRAP_OID                = "1.3.6.1.4.1.3183.1";

  /**
   * These two OIDs are columns 3 and 4 of the same entry and have no instance suffix.
   */
  public static final String IPX_BASIC_SYS_NET_NUMBER_OID = "1.3.6.1.4.1.23.2.5.1.1.1.3";
  public static final String IPX_BASIC_SYS_NODE_OID       = "1.3.6.1.4.1.23.2.5.1.1.1.4";

  /**
   * Maps a command id to its constant name followed by the id in parentheses; for example, 23
   * gives "SNMP_REMOTE_GET (23)". It never returns null, whatever the input.
   */
  public static String showCommand(final int cmdId) {
    // Because result starts empty, an id with no match yields only the suffix; for example, 99
    // returns " (99)" with a leading space.
    String result = "";
    // Each case matches one command constant, so a command added above without a case here is
    // shown by its number alone.
    switch (cmdId) {
      case SNMP_BROWSE:
        result = "SNMP_BROWSE";
        break;
      case SNMP_BROWSE_SPECIAL:
        result = "SNMP_BROWSE_SPECIAL";
        break;
      case SNMP_BROWSE_DONE:
        result = "SNMP_BROWSE_DONE";
        break;
      case SNMP_DEVICE_PROP_GET:
        result = "SNMP_DEVICE_PROP_GET";
        break;
      case SNMP_DEVICE_PROP_SET:
        result = "SNMP_DEVICE_PROP_SET";
        break;
      case SNMP_COMPILER_START:
        result = "SNMP_COMPILER_START";
        break;
      case SNMP_COMPILER_MESSAGE:
        result = "SNMP_COMPILER_MESSAGE";
        break;
      case SNMP_DISCOVERY_GET:
        result = "SNMP_DISCOVERY_GET";
        break;
      case SNMP_DISCOVERY_SET:
        result = "SNMP_DISCOVERY_SET";
        break;
      case SNMP_OID_LOOKUP:
        result = "SNMP_OID_LOOKUP";
        break;
      case SNMP_COMPILER:
        result = "SNMP_COMPILER";
        break;
      case SNMP_BROWSE_SET:
        result = "SNMP_BROWSE_SET";
        break;
      case SNMP_BROWSE_SET_RESPONSE:
        result = "SNMP_BROWSE_SET_RESPONSE";
        break;
      case SNMP_DEVICE_CREATION:
        result = "SNMP_DEVICE_CREATION";
        break;
      case SNMP_QUERY_PROTOCOLS:
        result = "SNMP_QUERY_PROTOCOLS";
        break;
      case SNMP_OLD_REMOTE_GET:
        result = "SNMP_OLD_REMOTE_GET";
        break;
      case SNMP_OLD_REMOTE_GETNEXT:
        result = "SNMP_OLD_REMOTE_GETNEXT";
        break;
      case SNMP_OLD_REMOTE_SET:
        result = "SNMP_OLD_REMOTE_SET";
        break;
      case SNMP_REMOTE_GET:
        result = "SNMP_REMOTE_GET";
        break;
      case SNMP_REMOTE_GETNEXT:
        result = "SNMP_REMOTE_GETNEXT";
        break;
      case SNMP_REMOTE_GETBULK:
        result = "SNMP_REMOTE_GETBULK";
        break;
      case SNMP_REMOTE_SET:
        result = "SNMP_REMOTE_SET";
        break;
      case SNMP_REMOTE_INFORM:
        result = "SNMP_REMOTE_INFORM";
        break;
      case SNMPV1_REMOTE_TRAP:
        result = "SNMPV1_REMOTE_TRAP";
        break;
      case SNMPV2_REMOTE_TRAP:
        result = "SNMPV2_REMOTE_TRAP";
        break;
      case SNMP_TYPE_LOOKUP:
        result = "SNMP_TYPE_LOOKUP";
        break;
      case SNMP_TRAP_LOOKUP:
        result = "SNMP_TRAP_LOOKUP";
        break;
      case SNMP_BROWSE_WALK:
        result = "SNMP_BROWSE_WALK";
        break;
      case SNMP_BROWSE_WALK_DONE:
        result = "SNMP_BROWSE_WALK_DONE";
        break;
      case SNMP_SERVER_PREF_GET:
        result = "SNMP_SERVER_PREF_GET";
        break;
      case SNMP_SERVER_PREF_SET:
        result = "SNMP_SERVER_PREF_SET";
        break;
      case SNMP_FORMAT_OID:
        result = "SNMP_FORMAT_OID";
        break;
      case SNMP_LOOKUP_PROFILE:
        result = "SNMP_LOOKUP_PROFILE";
        break;
      case SNMP_LOADED_MIBS_ADD:
        result = "SNMP_LOADED_MIBS_ADD";
        break;
      case SNMP_LOADED_MIBS_GET:
        result = "SNMP_LOADED_MIBS_GET";
        break;
      case SNMP_LOADED_MIBS_SET:
        result = "SNMP_LOADED_MIBS_SET";
        break;
      case SNMP_AVAILABLE_MIBS_GET:
        result = "SNMP_AVAILABLE_MIBS_GET";
        break;
      // Unknown ids are not rejected, and result stays empty, so the caller still gets a printable
      // string.
      default:
        break;
    }
    // This suffix is added to every result, matched or not, so the numeric id always appears in
    // the output.
    result += (" (" + cmdId + ")");
    return result;
  }
}
