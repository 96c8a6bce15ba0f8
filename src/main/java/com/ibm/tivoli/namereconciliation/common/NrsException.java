/*
 * Abstract checked exception that carries an integer error code. The code is set once through the
 * only constructor and read back with getErrorCode.
 */
package com.ibm.tivoli.namereconciliation.common;

public abstract class NrsException extends Exception {

  private static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" +
      "IBM Tivoli Data Inegration Service\n" +
      "Copyright IBM Corp. 2007 - 2010 All Rights Reserved\n" +
      "US Government Users Restricted Rights - Use duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

  /**
   * Exception's no-argument constructor runs implicitly, so getMessage returns null.
   */
  public NrsException(int errorCode) {
    errorCode_ = errorCode;
  }

  public int getErrorCode() {
    return errorCode_;
  }

  private static final long serialVersionUID = 8432210600341034902L;
  /**
   * Final, so the code cannot change after construction.
   */
  private final int errorCode_;

}
