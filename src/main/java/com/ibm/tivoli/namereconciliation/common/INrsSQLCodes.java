package com.ibm.tivoli.namereconciliation.common;

public interface INrsSQLCodes {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" +
      "IBM Tivoli Data Inegration Service\n" +
      "Copyright IBM Corp. 2007 - 2010 All Rights Reserved\n" +
      "US Government Users Restricted Rights - Use duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

  /**
   * Batch failure is reported as -3 rather than a database SQL code.
   */
  public static final int BATCH_UPDATE_FAILED = -3;// Returns when batch update failed because of one or more errors.
  /**
   * SQLSTATE class 23 covers integrity violations regardless of vendor, unlike the vendor codes
   * below.
   */
  public static final String INTEGRITY_CONSTRAINT_SQLSTATE = "23000";

  /**
   * DB2 codes; errors carry negative values, and 100 means no row found.
   */
  public static final int NOT_FOUND_SQLCODE = 100;
  public static final int DUP_KEY_SQLCODE = -803;
  public static final int FOREIGN_KEY_ERROR_SQLCODE = -530;
  public static final int UNDEFINED_NAME = -204; // when the schema name is improperly given for table name.
  public static final int TRUNCATION_SQLCODE = -302; // when data is truncated.
  public static final int DEADLOCK_SQLCODE = -911; // if two threads are deadlocked on the same database resource.
  public static final int CONNECTION_CLOSED_SQLCODE = -900; // if connection closed by the database.

  /**
   * SQL Server reports errors as positive numbers, so these cannot be mixed with the DB2 set.
   */
  public static final int MSSQL_NOT_FOUND_SQLCODE = 100;
  public static final int MSSQL_DUP_KEY_SQLCODE = 2601;
  public static final int MSSQL_PRIMARY_KEY_ERROR_SQLCODE = 2627;
  public static final int MSSQL_FOREIGN_KEY_ERROR_SQLCODE = 547;
  /**
   * A truncation check against this value matches any code of 0.
   */
  public static final int MSSQL_TRUNCATION_SQLCODE = 0;// Not available for SQL Server; 0 is used instead.
  public static final int MSSQL_DEADLOCK_SQLCODE = 1205;
  /**
   * Same value as the DB2 connection-closed code.
   */
  public static final int MSSQL_CONNECTION_CLOSED_SQLCODE = -900;

  /**
   * Oracle codes are ORA numbers without sign, so duplicate key is 1.
   */
  public static final int ORACLE_NOT_FOUND_SQLCODE = 100;
  public static final int ORACLE_DUP_KEY_SQLCODE = 1;
  public static final int ORACLE_FOREIGN_KEY_ERROR_SQLCODE = 2291;
  public static final int ORACLE_TRUNCATION_SQLCODE = 12899;
  public static final int ORACLE_DEADLOCK_SQLCODE = 60;
  public static final int ORACLE_CONNECTION_CLOSED_SQLCODE = 2019;

}
