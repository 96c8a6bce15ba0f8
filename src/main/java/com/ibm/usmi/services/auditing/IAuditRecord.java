package com.ibm.usmi.services.auditing;

/**
 * One record kept by the audit service.
 */
public interface IAuditRecord
{
}
