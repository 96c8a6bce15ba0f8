package com.ibm.usmi.services.auditing;

import com.ibm.sysmgmt.utils.Copyright;

import java.util.List;
import java.util.Locale;

/**
 * Interface for audit service. Provides methods to enabled/disable auditing functionality
 * and insert audit records in the audit log.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 1999, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public interface IAuditService {
	
	/**
	 * Get all enabled audit categories.
	 * @return array enabled audit categories
	 */
	public List<IAuditCategory> getAllEnabledCategories();
	
	/**
	 * Get all audit categories.
	 * @return array of all audit categories
	 */
	public List<IAuditCategory> getAllCategories();
	
	/**
	 * Enable audit categories.
	 * @param categories audit categories to be enabled
	 */
	public void enableCategories( final IAuditCategory[] categories);
	
	/**
	 * Disable audit categories.
	 * @param categories audit categories to be disabled
	 */
	public void disableCategories( final IAuditCategory[] categories);
	
	/**
	 * Check if auditing functionality is enabled.
	 * @return true if enabled, false otherwise
	 */
	public boolean isAuditingEnabled();

	/**
	 * Enable/disable audit functionality.
	 * @param auditingEnabled true  to enable auditing functionality, false to disable
	 */
	public void setAuditingEnabled(final boolean auditingEnabled);
	
	/**
	 * Check if auditing is enabled for a given audit category.
	 * Auditing needs to be enabled to audit events belonging to this category.
	 * @param category to be checked. 
	 * @return True if auditing is enabled for a given category, false otherwise.
	 */
	boolean isAuditingEnabled(final IAuditCategory category);
	
	/**
	 * API to audit an event. 
	 * @param category audit category
	 * @param action action being audited
	 * @param targetWwn audit target WWN
	 * @param targetGroupId audit target group ID
	 * @param details audit record detail strings
	 * @throws AuditException when audit infrastructure fails to audit the information 
	 * supplied through this API. 
	 */
	public void audit( final IAuditCategory category, 
					   final IAuditAction action,
					   final String targetWwn,
					   final long targetGroupId,
					   final String... details) throws AuditException;
	
	/**
	 * API to audit an event. 
	 * @param category audit category
	 * @param action action being audited
	 * @param targetWwn audit target WWN
	 * @param targetGroupId audit target group ID
	 * @param details audit record detail strings
	 * @throws AuditException when audit infrastructure fails to audit the information 
	 * supplied through this API. 
	 */
	public void audit( 	 final IAuditCategory category, 
						 final IAuditAction action,
						 final String targetWwn,
						 final String targetGroupId,
						 final String... details) throws AuditException;
	
	/**
	 * API to audit an event. 
	 * @param category audit category
	 * @param action action being audited
	 * @param details audit record detail strings
	 * @throws AuditException when audit infrstructure fails to audit the information 
	 * supplied through this API. 
	 */
	public void audit( final IAuditCategory category, 
					   final IAuditAction action,
					   final String... details) throws AuditException;

	/**
	 * API to audit an event. 
	 * @param category audit category
	 * @param action action being audited
	 * @param targetWwn audit target WWN
	 * @param targetGroupId audit target group ID
	 * @param arguments array of Strings that are used for localizing details of audit record.
	 * Parameter in {0} notation of detail message will be replaced with the corrosponding argument location in the array.
	 * @param details audit record detail strings
	 * @throws AuditException when audit infrstructure fails to audit the information 
	 * supplied through this API. 
	 */
	public void audit( final IAuditCategory category, 
					   final IAuditAction action,
					   final String targetWwn,
					   final String targetGroupId,
					   final String[] arguments,
					   final String... details) throws AuditException;

	/**
	 * API to audit an event. 
	 * @param category audit category
	 * @param action action being audited
	 * @param arguments array of Strings that are used for localizing details of audit record.
	 * Parameter in {0} notation of detail message will be replaced with the corrosponding argument location in the array.
	 * @param details audit record detail strings
	 * @throws AuditException when audit infrstructure fails to audit the information 
	 * supplied through this API. 
	 */
	public void audit( final IAuditCategory category, 
					   final IAuditAction action,
					   final String[] arguments,
					   final String... details) throws AuditException;
	
	/**
	 * Get a given audit category.
	 * @param name to be used to look up the audit category.
	 * @return audit category or null if it is not found
	 */
	public IAuditCategory getAuditCategory( final String name);
	
	/**
	 * Get list of audit records from the audit log.
	 * @param categories list of categories
	 * @param maxRecords maximum number of records that should be obtained from 
	 * the audit log
	 * @param requestedLocale Locale to be used when message is localized.
     *
	 * @return array of audit records
	 * @throws AuditException if audit service fails to get audit records
	 */
	public List<IAuditRecord> getAuditLogs(IAuditCategory[] categories, 
			                int maxRecords,
			                Locale requestedLocale) 
	throws AuditException;
	
	/**
	 * Delete audit logs for the list of categories passed. If <code>categories</code>
	 * is <code>null</code>, entire audit log is deleted.
	 * @param categories categories whose audit logs are deleted
	 * @throws AuditException if audit service fails to delete audit logs
	 */
	public void deleteAuditLogs(IAuditCategory[] categories) throws AuditException;
	
	/**
	 * Get audit action from the action name.
	 * @param categoryName name of the category
	 * @param actionName name of the action
	 * @return the audit action object or <code>null</code> if action is not found
	 */
	public IAuditAction getAuditAction( final String categoryName, final String actionName);
	
	/**
	 * Restore default audit settings.
	 */
	public void restoreDefaultSettings();
}
