/*
 * Stand-in for the JSR-48 CIM client's uint16 value: an int from 0 to 65535, equal to another of
 * the same value.
 */
package javax.cim;

public class UnsignedInteger16 extends Number {

    private static final long serialVersionUID = 1L;

    private final int value;

    public UnsignedInteger16(int value) {
        if (value < 0 || value > 0xFFFF) {
            throw new NumberFormatException("Not a uint16: " + value);
        }
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    public long longValue() {
        return value;
    }

    public float floatValue() {
        return value;
    }

    public double doubleValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UnsignedInteger16 && ((UnsignedInteger16) other).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
