/*
 * Carries the settings for one device to be added over SNMP: address, version, a community or
 * profile name, a seed flag, a switch type and a port, as a serializable object with a getter and
 * setter for each field. Every shorter constructor calls the six-argument one with defaults, so
 * that constructor is the only place where fields are first set. No constructor or setter checks
 * its input, so nulls and any int values are stored as given.
 */
package com.ibm.usmi.snmp.client;

import java.io.Serializable;

public class TWGSNMPNewDevice implements Serializable {
  
  /**
   * Changing this value makes instances that were serialized before the change fail to
   * deserialize.
   */
  private static final long serialVersionUID = 1L;

  private String address;

  private int version;

  private String commOrProfName;

  private boolean makeSeed;

  private int switchType;

  private int port;

  public TWGSNMPNewDevice(String address, int version, String commOrProfName,
      boolean makeSeed, int switchType, int port) {
    this.address = address;
    this.version = version;
    this.commOrProfName = commOrProfName;
    this.makeSeed = makeSeed;
    this.switchType = switchType;
    this.port = port;
  }

  public TWGSNMPNewDevice(String address, int version, String commOrProfName,
      boolean makeSeed, int switchType) {
    // The port defaults to 0 here and in every shorter form.
    this(address, version, commOrProfName, makeSeed, switchType, 0);
  }

  public TWGSNMPNewDevice(String address, String communityName,
      boolean makeSeed, int switchType) {
    // The two constructors that take a communityName fix the version at 1, and this one takes its
    // switch type from the caller.
    this(address, 1, communityName, makeSeed, switchType, 0);
  }

  public TWGSNMPNewDevice(String address, String communityName, boolean makeSeed) {
    this(address, 1, communityName, makeSeed, 0, 0);
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getCommOrProfName() {
    return commOrProfName;
  }

  public void setCommOrProfName(String commOrProfName) {
    this.commOrProfName = commOrProfName;
  }

  public boolean isMakeSeed() {
    return makeSeed;
  }

  public void setMakeSeed(boolean makeSeed) {
    this.makeSeed = makeSeed;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public int getSwitchType() {
    return switchType;
  }

  public void setSwitchType(int switchType) {
    this.switchType = switchType;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }
}
