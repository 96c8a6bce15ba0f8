package com.ibm.usmi.services.auditing;

/**
 * Names a category of audit records.
 */
public interface IAuditCategory
{
}
