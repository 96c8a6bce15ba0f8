/*
 * Stand-in for the native agents' system node record (SNID): it holds the record's fields and
 * reads and writes them, little-endian, in this layout: status, attributes (32 bits each), unique
 * ID (64), UUID (16 bytes), MAC address (6 bytes, zeros for none), then 32 bits each: presence
 * check interval, enclosure ID, OEM ID, time zone, architecture, start time, encryption version,
 * OS type, OS major and minor version, configuration changes; the group count and the groups
 * (32 bits each), the MAC address count and the MAC addresses (6 bytes each); then the name,
 * protocol name and protocol address as compressed Unicode or, if not Unicode, zero-terminated
 * ASCII. Status bits: 1 online, 2 state unknown, 4 keys ready, 8 key exchange. Attribute bits:
 * 1 manager, 2 encryption enabled.
 */
package com.syrerio.twg.netipc;

import java.util.ArrayList;
import java.util.List;

import com.syrerio.twg.libs.CompUnicodeString;
import com.syrerio.twg.libs.IntelByteBuffer;

public class SystemNodeItemData {

    private static final int FIXED_LENGTH = 4 + 4 + 8 + 16 + 6 + 13 * 4;

    private int status = 2;
    private int attribs;
    private long uniqueId;
    private byte[] uuid = new byte[16];
    private byte[] macAddress;
    private int presCheckInterval;
    private int enclosureId;
    private int oemId;
    private int timeZone = -1;
    private int archType;
    private int startTime;
    private int encryptVersion;
    private int osType;
    private int osMajorVersion;
    private int osMinorVersion;
    private int changeConfigCount;
    private int[] groupIds = new int[0];
    private byte[][] macAddresses = new byte[0][];
    private String name = SystemNode.NO_SYS_NAME;
    private String protocolName = "";
    private String protocolAddress = "";

    public SystemNodeItemData() {
    }

    /** Reads the record at the offset, its text as compressed Unicode or else ASCII. */
    public SystemNodeItemData(byte[] b, int offset, boolean unicode) {
        ReadSNID(b, offset, unicode);
    }

    /** Takes the fields of the record at the offset, its text as compressed Unicode or else ASCII. */
    public void ReadSNID(byte[] b, int offset, boolean unicode) {
        IntelByteBuffer buf = new IntelByteBuffer(b);
        buf.SetOffset(offset);
        status = buf.ReadLONG();
        attribs = buf.ReadLONG();
        uniqueId = buf.ReadLong64();
        uuid = buf.ReadCHARArray(16);
        macAddress = buf.ReadCHARArray(6);
        int[] numbers = new int[10];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = buf.ReadLONG();
        }
        presCheckInterval = numbers[0];
        enclosureId = numbers[1];
        oemId = numbers[2];
        timeZone = numbers[3];
        archType = numbers[4];
        startTime = numbers[5];
        encryptVersion = numbers[6];
        osType = numbers[7];
        osMajorVersion = numbers[8];
        osMinorVersion = numbers[9];
        changeConfigCount = buf.ReadLONG();
        groupIds = new int[buf.ReadLONG()];
        for (int i = 0; i < groupIds.length; i++) {
            groupIds[i] = buf.ReadLONG();
        }
        macAddresses = new byte[buf.ReadLONG()][];
        for (int i = 0; i < macAddresses.length; i++) {
            macAddresses[i] = buf.ReadCHARArray(6);
        }
        name = unicode ? buf.ReadCompUnicode() : buf.ReadASCIIZ();
        protocolName = unicode ? buf.ReadCompUnicode() : buf.ReadASCIIZ();
        protocolAddress = unicode ? buf.ReadCompUnicode() : buf.ReadASCIIZ();
    }

    /** The number of bytes WriteSNID writes. */
    public int GetSNIDLength(boolean unicode) {
        int length = FIXED_LENGTH + 4 * groupIds.length + 6 * macAddresses.length;
        for (String text : new String[] {name, protocolName, protocolAddress}) {
            length += unicode ? CompUnicodeString.GetEncodedLength(text) : text.length() + 1;
        }
        return length;
    }

    /** Writes the record at the offset, its text as compressed Unicode or else ASCII. */
    public void WriteSNID(byte[] b, int offset, boolean unicode) {
        IntelByteBuffer buf = new IntelByteBuffer(b);
        buf.SetOffset(offset);
        buf.WriteULONG(status);
        buf.WriteULONG(attribs);
        buf.WriteLong64(uniqueId);
        buf.WriteCHARArray(uuid);
        buf.WriteCHARArray(macAddress == null ? new byte[6] : macAddress);
        for (int number : new int[] {presCheckInterval, enclosureId, oemId, timeZone, archType, startTime,
                encryptVersion, osType, osMajorVersion, osMinorVersion, changeConfigCount, groupIds.length}) {
            buf.WriteULONG(number);
        }
        for (int group : groupIds) {
            buf.WriteULONG(group);
        }
        buf.WriteULONG(macAddresses.length);
        for (byte[] mac : macAddresses) {
            buf.WriteCHARArray(mac);
        }
        for (String text : new String[] {name, protocolName, protocolAddress}) {
            if (unicode) {
                buf.WriteCompUnicode(text);
            } else {
                buf.WriteASCIIZ(text);
            }
        }
    }

    /** A copy that shares nothing with this record. */
    public SystemNodeItemData Clone() {
        byte[] b = new byte[GetSNIDLength(true)];
        WriteSNID(b, 0, true);
        return new SystemNodeItemData(b, 0, true);
    }

    public int Status() {
        return status;
    }

    public void SetStatus(int status) {
        this.status = status;
    }

    public boolean IsOnline() {
        return (status & 1) != 0;
    }

    public boolean IsKnownState() {
        return (status & 2) == 0;
    }

    public boolean AreKeysReady() {
        return (status & 4) != 0;
    }

    public boolean KeysExchange() {
        return (status & 8) != 0;
    }

    public int Attribs() {
        return attribs;
    }

    public void SetAttribs(int attribs) {
        this.attribs = attribs;
    }

    public boolean isManager() {
        return (attribs & 1) != 0;
    }

    public boolean isEncryptionEnabled() {
        return (attribs & 2) != 0;
    }

    public long UniqueID() {
        return uniqueId;
    }

    public void SetUniqueID(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public byte[] getUUID() {
        return uuid;
    }

    public void setUUID(byte[] uuid) {
        this.uuid = uuid;
    }

    public byte[] MACAddress() {
        return macAddress;
    }

    public void SetMACAddress(byte[] macAddress) {
        this.macAddress = macAddress;
    }

    public int getNumMacAddresses() {
        return macAddresses.length;
    }

    /** Keeps the count given; setMacAddresses gives the addresses. */
    public void setNumMacAddresses(int count) {
        byte[][] kept = new byte[count][];
        for (int i = 0; i < count; i++) {
            kept[i] = i < macAddresses.length ? macAddresses[i] : new byte[6];
        }
        macAddresses = kept;
    }

    public byte[][] getMacAddresses() {
        return macAddresses;
    }

    /** Keeps the first count of the addresses. */
    public void setMacAddresses(byte[][] addresses, int count) {
        macAddresses = new byte[count][];
        System.arraycopy(addresses, 0, macAddresses, 0, count);
    }

    /** The MAC addresses as hexadecimal pairs with colons, or null if there are none. */
    public String[] getMacAddrsAsStrings() {
        if (macAddresses.length == 0) {
            return null;
        }
        List<String> texts = new ArrayList<String>();
        for (byte[] mac : macAddresses) {
            StringBuilder text = new StringBuilder();
            for (byte b : mac) {
                text.append(text.length() == 0 ? "" : ":").append(String.format("%02X", b & 0xff));
            }
            texts.add(text.toString());
        }
        return texts.toArray(new String[texts.size()]);
    }

    public String Name() {
        return name;
    }

    public void SetName(String name) {
        this.name = name;
    }

    public String ProtocolName() {
        return protocolName;
    }

    public void SetProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }

    public String ProtocolAddress() {
        return protocolAddress;
    }

    public void SetProtocolAddress(String protocolAddress) {
        this.protocolAddress = protocolAddress;
    }

    public void SetGroupIDs(int[] groupIds) {
        this.groupIds = groupIds.clone();
    }

    public int PresCheckInterval() {
        return presCheckInterval;
    }

    public void SetPresCheckInterval(int presCheckInterval) {
        this.presCheckInterval = presCheckInterval;
    }

    public int getEnclosureID() {
        return enclosureId;
    }

    public void setEnclosureID(int enclosureId) {
        this.enclosureId = enclosureId;
    }

    public int getOEMID() {
        return oemId;
    }

    public void setOEMID(int oemId) {
        this.oemId = oemId;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public int getArchType() {
        return archType;
    }

    public void setArchType(int archType) {
        this.archType = archType;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEncryptVersion() {
        return encryptVersion;
    }

    public void setEncryptVersion(int encryptVersion) {
        this.encryptVersion = encryptVersion;
    }

    public int getOSType() {
        return osType;
    }

    public int getOSMajorVersion() {
        return osMajorVersion;
    }

    public int getOSMinorVersion() {
        return osMinorVersion;
    }

    /** Counts one more configuration change on the system. */
    public void UpdateChangeConfigCount() {
        changeConfigCount++;
    }

    public String toString() {
        return "SNID " + name + " at " + protocolName + "::" + protocolAddress + " UID " + Long.toHexString(uniqueId)
            + " status " + status + " attribs " + attribs;
    }
}
