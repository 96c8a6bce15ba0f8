/*
 * Defines the contract for a status set, a manageable element that belongs to one status category
 * and groups status entries under one severity. It declares property keys, each paired with a type
 * code, and an integer severity scale. It also declares accessors for all, ignored and per-object
 * entries, for identity, severity and sort weight, plus an ignore flag and membership listeners.
 * IStatusCategory and IStatusService hand these sets out by category and set id and filter them by
 * the severity values given here.
 */
package com.ibm.usmi.services.status;

import com.ibm.usmi.services.manageableelement.IManageableElement;

import java.util.List;

public interface IStatusSet extends IManageableElement {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n\n(C) Copyright Sample Vendor Ltd. 2008, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nSample Vendor Ltd.\n\n\n";
  public static final String ELEMENT_TYPE =
      "IStatusSet";

  public static final String RESOURCE_TYPE =
      "IStatusSet";

  /**
   * Same key and type code as PROPID_CATEGORY_ID in IStatusCategory; PROPID_SORTWT below likewise
   * matches that interface's sort weight pair.
   */
  public static final String PROPID_CATEGORY_ID = "CategoryID";
  public static final int PROPTYPE_CATEGORY_ID = 1;

  public static final String PROPID_STATUS_ID = "StatusSetID";
  public static final int PROPTYPE_STATUS_ID = 1;

  public static final String PROPID_PERSIST_MEMBERS = "PersistentMembers";
  public static final int PROPTYPE_PERSIST_MEMBERS = 20;

  public static final String PROPID_NONPERSIST_MEMBERS = "NonpersistentMembers";
  public static final int PROPTYPE_NONPERSIST_MEMBERS = 20;

  /**
   * This property is computed at runtime.  It is a union of persistent and non-persistent 
   * members for the status set. 
   */
  public static final String PROPID_SS_STATUS_SET_ALL_MEMBERS = "AllMembers";
  public static final int PROPTYPE_SS_STATUS_SET_ALL_MEMBERS = 20;

  public static final String PROPID_STATUS_DESC = "Description";
  public static final int PROPTYPE_STATUS_DESC = 1;

  public static final String PROPID_STATUS_SEV = "Severity";
  public static final int PROPTYPE_STATUS_SEV = 7;

  public static final String PROPID_SORTWT = "SortWeight";
  public static final int PROPTYPE_SORTWT = 7;

  public static final String PROPID_IS_SET_IGNORED = "IsSetIgnored";
  public static final int PROPTYPE_IS_SET_IGNORED = 15;

  public static final String PROPID_SET_CONTAINS_IGNORED = "SetContainsIngored";
  public static final int PROPTYPE_SET_CONTAINS_IGNORED = 15;

  public static final String PROPID_STATUS_TASKID = "StatusTaskID";
  public static final int PROPTYPE_STATUS_TASKID = 1;

  /**
   * Severities are plain ints from 0 for FATAL up to 5 for UNKNOWN; the severity filters in
   * IStatusCategory take these same int values.
   */
  public static final int STATUS_SEVERITY_FATAL      = 0x0000;
  public static final int STATUS_SEVERITY_CRITICAL   = 0x0001;
  public static final int STATUS_SEVERITY_MINOR      = 0x0002;
  public static final int STATUS_SEVERITY_WARNING    = 0x0003;
  public static final int STATUS_SEVERITY_HARMLESS   = 0x0004;
  public static final int STATUS_SEVERITY_UNKNOWN    = 0x0005;
  /**
   * 0XFFFFFFFF is -1 as a Java int, so NONE lies outside the 0 to 5 range and below every other
   * severity in a numeric comparison.
   */
  public static final int STATUS_SEVERITY_NONE       = 0XFFFFFFFF;

  /**
   * Initializes the status set.
   */
  public void init();

  /**
   * Get all the status entries of all types for this status object.
   *
   * @return A List of status entry objects
   * 
   */
  public List<IStatusEntry> getStatusEntries();

  /**
   * Each takes one status object id and returns a list of entries tied to that id, alongside the
   * unscoped getStatusEntries and getIgnoredStatusEntries.
   */
  public List<IStatusEntry> getEntriesById(long statusObjectId);
  public List<IStatusEntry> getActiveEntriesById(long statusObjectId);
  public List<IStatusEntry> getIgnoredEntriesById(long statusObjectId);
  public List<IStatusEntry> getIgnoredStatusEntries();

  /*
   * Get the ID of the category this status set belongs to.
   * 
   */
  public String getStatusCategoryID();

  public String getStatusID();
  public int getSeverity();
  public int getSortWeight();

  public void clearStatus(IStatusEntry entry);

  public void setIgnore(boolean setIgnore);

  public boolean getIgnore();

  /**
   * Uses the same IStatusMembershipListener type that IStatusCategory accepts for its own
   * listeners.
   */
  public void addListener(IStatusMembershipListener listener);
  public void removeListener(IStatusMembershipListener listener);
}
