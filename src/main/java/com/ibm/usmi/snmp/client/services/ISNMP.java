/*
 * Declares a per-address store of SNMP credentials: an SNMPCredential, or SNMPV3Credentials paired
 * with a user name, is added under an address, then read back as one list or deleted together.
 */
package com.ibm.usmi.snmp.client.services;

import com.ibm.usmi.server.security.cts.impl.credential.snmp.SNMPCredential;
import com.ibm.usmi.server.security.cts.impl.credential.snmpv3.SNMPV3Credentials;
import com.ibm.usmi.server.security.cts.services.ICredential;

import java.util.List;

public interface ISNMP {

  public static final String ACCESS_TYPE = "SNMP";
  public void addCredential(String address, SNMPCredential credential);
  public void addCredential(String address, String userName,  SNMPV3Credentials credentials);
  public List<ICredential> getCredentials(String address);
  public void deleteCredentials(String address);
}
