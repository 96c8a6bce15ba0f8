/*
 * Mutable holder for what is known about one managed SNMP device: address and port, protocol
 * version, community name, mask, switch type, system subtree and engine ID, all read and written
 * through plain getters and setters.
 */
package com.ibm.usmi.snmp.client;

public class SNMPDeviceData {
    private String communityName;

    private byte[] engineID;

    private String ipAddress;

    private int mask;

    private int port;

    private SystemSubTree systemSubTree;

    private int switchType;

    private int version;

    public SNMPDeviceData() {
    }

    /**
     * Leaves engineID null; it stays null until setEngineID is called.
     */
    public SNMPDeviceData(String ipAddress, int version, String communityName,
            int mask, SystemSubTree systemSubTree, int switchType, int port) {
        super();
        this.ipAddress = ipAddress;
        this.version = version;
        this.communityName = communityName;
        this.mask = mask;
        this.systemSubTree = systemSubTree;
        this.switchType = switchType;
        this.port = port;
    }

    public String getCommunityName() {
        return communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    /**
     * Returns the stored array itself, so a caller that changes its bytes changes this object's
     * engine ID.
     */
    public byte[] getEngineID() {
        return engineID;
    }

    /**
     * Stores the caller's array without copying it.
     */
    public void setEngineID(byte[] engineID) {
        this.engineID = engineID;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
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

    public SystemSubTree getSystemSubTree() {
        return systemSubTree;
    }

    public void setSystemSubTree(SystemSubTree systemSubTree) {
        this.systemSubTree = systemSubTree;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Builds a multi-line summary of community name, version, IP address, port and mask only;
     * engine ID, switch type and system subtree are left out, and a null community name or address
     * appends the text null.
     */
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("Community Name: ");
        b.append(getCommunityName());
        b.append("\nVersion: ");
        b.append(getVersion());
        b.append("\nIP Address: ");
        b.append(getIpAddress());
        b.append("\nPort: ");
        b.append(getPort());
        b.append("\nMask: ");
        b.append(getMask());
        return b.toString();
    }
}
