/*
 * Holds shared integer codes and one namespace string, grouped by prefix into type kinds,
 * relationship directions, endpoint roles and event kinds. Within each group every value is
 * distinct, so callers can compare codes with == or switch on them.
 */
package com.ibm.tivoli.dataintegration.common;

public interface IConstants {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" +
      "IBM Tivoli Data Inegration Service\n" +
      "Copyright IBM Corp. 2007 - 2010 All Rights Reserved\n" +
      "US Government Users Restricted Rights - Use duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

  public static final String RELATIONSHIP_NAME_SPACE = "http://www.ibm.com/xmlns/swg/cdm/Relationships";

  /**
   * The type codes are not contiguous: they run 3 to 9, then 11 and 12, with no 10.
   */
  public static final int TYPE_CLASS_TYPE = 3;
  public static final int TYPE_INTERFACE_TYPE = 4;
  public static final int TYPE_RELATIONSHIP_TYPE = 5;
  public static final int TYPE_ATTRIBUTE_TYPE = 6;
  public static final int TYPE_NAMING_POLICY = 7;
  public static final int TYPE_NAMING_RULE = 8;
  public static final int TYPE_VALID_RELATIONSHIP = 9;
  public static final int TYPE_MANAGED_ELEMENT = 11;
  public static final int TYPE_RELATIONSHIP = 12;

  /**
   * The direction values 100 and 200 differ from the role values 101 and 102.
   */
  public static final int DIRECTION_FORWARD = 100;
  public static final int DIRECTION_BACKWARD = 200;

  public static final int ROLE_SOURCE = 101;
  public static final int ROLE_TARGET = 102;

  /**
   * EVENT_ALL is 0, set apart from the specific events 1 to 3.
   */
  public static final int EVENT_ALL = 0;
  public static final int EVENT_MERGE = 1;
  public static final int EVENT_SPLIT = 2;
  public static final int EVENT_DELETE = 3;
}
