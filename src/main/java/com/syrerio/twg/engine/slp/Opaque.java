package com.syrerio.twg.engine.slp;

/**
 * An SLP v2 opaque attribute value: a byte sequence whose string form is
 * "\FF" followed by each byte as an escape and two hex digits.
 */
public final class Opaque {

    private static final String PREFIX = "\\FF";

    private final byte[] bytes;

    private Opaque (byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Parses the escaped string form of an opaque value.
     *
     * @throws OpaqueFormatException if the string is not "\FF" followed by escaped bytes
     */
    public static Opaque valueOf (String string) throws OpaqueFormatException {
        // The prefix and every byte take three characters each, so the length must be a multiple
        // of 3. The prefix match ignores case, so "\ff" is accepted.
        if (!string.toUpperCase ().startsWith (PREFIX) || (string.length () % 3) != 0) {
            throw new OpaqueFormatException ("invalid opaque value \"" + string + "\"");
        }
        // Example: "\FF\0a\1b" has length 9, giving 9 / 3 - 1 = 2 bytes.
        byte[] bytes = new byte[string.length () / 3 - 1];
        for (int i = 0; i < bytes.length; i++) {
            // Byte i starts after the three-character prefix, at (i + 1) * 3: the escape
            // character, then the high digit, then the low digit.
            int at = (i + 1) * 3;
            int high = Character.digit (string.charAt (at + 1), 16);
            int low = Character.digit (string.charAt (at + 2), 16);
            if (string.charAt (at) != Attribute.ESCAPE_CHARACTER || high < 0 || low < 0) {
                throw new OpaqueFormatException ("invalid byte at " + at + " in opaque value \"" + string + "\"");
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return new Opaque (bytes);
    }

    /**
     * Returns the escaped string form, "\FF" and the escaped bytes.
     */
    public String toEscapedString () {
        StringBuffer stringBuffer = new StringBuffer (PREFIX);
        for (int i = 0; i < bytes.length; i++) {
            stringBuffer.append (Attribute.ESCAPE_CHARACTER);
            // Masking after the shift drops the sign bits of a negative byte. forDigit writes
            // lower-case hex, so 0xAB comes out as "\ab".
            stringBuffer.append (Character.forDigit ((bytes[i] >> 4) & 0xf, 16));
            stringBuffer.append (Character.forDigit (bytes[i] & 0xf, 16));
        }
        return stringBuffer.toString ();
    }

    @Override
    public String toString () {
        return toEscapedString ();
    }
}
