/*
 * Holds the six MIB-II system group values of one device in plain fields with a getter and a
 * setter for each, doing no checks or conversion, so each value is exactly as the caller set it.
 */
package com.ibm.usmi.snmp.client;

/**
 * The six values of a device's MIB-II system group: sysDescr, sysObjectID, sysUpTime, sysContact,
 * sysName and sysLocation.
 */
public class SystemSubTree {
    private String sysDescr;
    private String sysObjectID;
    /**
     * The uptime is the only numeric value and reads 0 until set, while the five text values stay
     * null until set.
     */
    private long sysUpTime;
    private String sysContact;
    private String sysName;
    private String sysLocation;

    public String getSysDescr() {
        return sysDescr;
    }

    public void setSysDescr(String sysDescr) {
        this.sysDescr = sysDescr;
    }

    public String getSysObjectID() {
        return sysObjectID;
    }

    public void setSysObjectID(String sysObjectID) {
        this.sysObjectID = sysObjectID;
    }

    public long getSysUpTime() {
        return sysUpTime;
    }

    public void setSysUpTime(long sysUpTime) {
        this.sysUpTime = sysUpTime;
    }

    public String getSysContact() {
        return sysContact;
    }

    public void setSysContact(String sysContact) {
        this.sysContact = sysContact;
    }

    public String getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public String getSysLocation() {
        return sysLocation;
    }

    public void setSysLocation(String sysLocation) {
        this.sysLocation = sysLocation;
    }
}
