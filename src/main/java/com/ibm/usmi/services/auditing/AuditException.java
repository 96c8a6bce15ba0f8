package com.ibm.usmi.services.auditing;

/**
 * Thrown when the audit service cannot keep or read a record.
 */
public class AuditException extends Exception
{
    private static final long serialVersionUID = 1L;

    public AuditException(String message)
    {
        // The message is passed to Exception unchanged and is what getMessage returns.
        super(message);
    }
}
