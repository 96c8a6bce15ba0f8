package com.ibm.usmi.services.auditing;

/**
 * Names an audited action.
 */
public interface IAuditAction
{
}
