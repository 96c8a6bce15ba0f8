/*
 * Stand-in for the native agents' domain record (DNID): a name and a default presence check
 * interval, read and written as the interval (32 bits, little-endian) and then the name as
 * compressed Unicode or, if not Unicode, zero-terminated ASCII.
 */
package com.syrerio.twg.netipc;

import com.syrerio.twg.libs.CompUnicodeString;
import com.syrerio.twg.libs.IntelByteBuffer;

public class DomainNodeItemData {

    private String name = "";
    private int defPresenceCheckInterval;

    public DomainNodeItemData() {
    }

    /** Reads the record at the offset, its name as compressed Unicode or else ASCII. */
    public DomainNodeItemData(byte[] b, int offset, boolean unicode) {
        IntelByteBuffer buf = new IntelByteBuffer(b);
        buf.SetOffset(offset);
        defPresenceCheckInterval = buf.ReadLONG();
        name = unicode ? buf.ReadCompUnicode() : buf.ReadASCIIZ();
    }

    /** The number of bytes WriteDNID writes. */
    public int GetDNIDLength(boolean unicode) {
        return 4 + (unicode ? CompUnicodeString.GetEncodedLength(name) : name.length() + 1);
    }

    /** Writes the record at the offset, its name as compressed Unicode or else ASCII. */
    public void WriteDNID(byte[] b, int offset, boolean unicode) {
        IntelByteBuffer buf = new IntelByteBuffer(b);
        buf.SetOffset(offset);
        buf.WriteULONG(defPresenceCheckInterval);
        if (unicode) {
            buf.WriteCompUnicode(name);
        } else {
            buf.WriteASCIIZ(name);
        }
    }

    public void SetName(String name) {
        this.name = name;
    }

    public int DefPresenceCheckInterval() {
        return defPresenceCheckInterval;
    }

    public void SetDefPresenceCheckInterval(int interval) {
        this.defPresenceCheckInterval = interval;
    }
}
