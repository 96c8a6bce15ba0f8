/*
 * Stand-in for the JSR-48 CIM client's error: a CIM status code, whose name starts the message, and
 * an optional cause.
 */
package javax.wbem;

public class WBEMException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Only these status codes are defined here, while the JSR-48 class also defines others, such
     * as CIM_ERR_NOT_SUPPORTED.
     */
    public static final int CIM_ERR_FAILED = 1;
    public static final int CIM_ERR_ACCESS_DENIED = 2;
    public static final int CIM_ERR_INVALID_NAMESPACE = 3;
    public static final int CIM_ERR_INVALID_PARAMETER = 4;
    public static final int CIM_ERR_INVALID_CLASS = 5;
    public static final int CIM_ERR_NOT_FOUND = 6;
    public static final int CIM_ERR_METHOD_NOT_FOUND = 17;

    private static final String[] NAMES = {"", "CIM_ERR_FAILED", "CIM_ERR_ACCESS_DENIED", "CIM_ERR_INVALID_NAMESPACE",
        "CIM_ERR_INVALID_PARAMETER", "CIM_ERR_INVALID_CLASS", "CIM_ERR_NOT_FOUND"};

    private final int id;

    public WBEMException(int id, String message) {
        this(id, message, null);
    }

    public WBEMException(int id, String message, Throwable cause) {
        super(name(id) + " (" + message + ")", cause);
        this.id = id;
    }

    private static String name(int id) {
        return id == CIM_ERR_METHOD_NOT_FOUND ? "CIM_ERR_METHOD_NOT_FOUND"
            : id > 0 && id < NAMES.length ? NAMES[id] : "CIM error " + id;
    }

    public int getID() {
        return id;
    }
}
