package com.syrerio.twg.engine.slp;

/**
 * SLP v2 string escaping: a reserved character ({@link Attribute#RESERVED})
 * or a control character is written as the escape character followed by
 * its two hex digits, e.g. "," as "\2c".
 */
final class Util {

    private Util () {
    }

    /**
     * Escapes the reserved and control characters of a tag or value.
     */
    static String toEscapedString (String string) {
        StringBuffer stringBuffer = new StringBuffer (string.length ());
        for (int i = 0; i < string.length (); i++) {
            char c = string.charAt (i);
            // Control characters are those below 0x20, plus DEL (0x7f).
            if ((Attribute.RESERVED.indexOf (c) != -1) || (c < 0x20) || (c == 0x7f)) {
                stringBuffer.append (Attribute.ESCAPE_CHARACTER);
                // Digits come out lower case, e.g. ',' (0x2c) becomes "\2c".
                stringBuffer.append (Character.forDigit ((c >> 4) & 0xf, 16));
                stringBuffer.append (Character.forDigit (c & 0xf, 16));
            }
            else {
                stringBuffer.append (c);
            }
        }
        return stringBuffer.toString ();
    }

    /**
     * Replaces each escape sequence of a tag by the character it stands for.
     *
     * @throws MessageFormatException if an escape is not followed by two hex digits
     */
    static String toUnescapedString (String string) throws MessageFormatException {
        StringBuffer stringBuffer = new StringBuffer (string.length ());
        for (int i = 0; i < string.length (); i++) {
            char c = string.charAt (i);
            if (c == Attribute.ESCAPE_CHARACTER) {
                // The i + 2 < length test makes an escape with fewer than two characters after it
                // fail here, instead of reading past the end.
                int high = (i + 2 < string.length ()) ? Character.digit (string.charAt (i + 1), 16) : -1;
                // The low digit is read only once the high digit is valid. Otherwise -1 marks the
                // failure.
                int low = (high >= 0) ? Character.digit (string.charAt (i + 2), 16) : -1;
                if (low < 0) {
                    throw new MessageFormatException ("invalid escape sequence at " + i + " in \"" + string + "\"");
                }
                // Two hex digits give 0 to 255, so only characters in that range can be written as
                // escapes.
                stringBuffer.append ((char) ((high << 4) | low));
                // Skips the two digits; the loop increment then moves past the escape.
                i += 2;
            }
            else {
                stringBuffer.append (c);
            }
        }
        return stringBuffer.toString ();
    }

    /**
     * Unescapes an attribute value in the same way as a tag.
     */
    static String toUnescapedStringValue (String string) throws MessageFormatException {
        return toUnescapedString (string);
    }
}
