/*
 * Lists the comparison operators a threshold can use: single-bound tests, a change test, and four
 * range tests that differ only in which ends of the range are included.
 */
package com.ibm.usmi.services.metric.basemetriccomponent.threshold;

import com.ibm.sysmgmt.utils.Copyright;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public enum ThresholdValueComparatorEnumerations
{
	GT, // >
	GT_OR_EQUAL, // >=
	EQUAL, // ==
	CHANGE, // change
	LT, // <
	LT_OR_EQUAL, // <=
	RANGE_INCLUSIVE, // >= && <=
	RANGE_INCLUSIVE_MAX, // > && <=
	RANGE_INCLUSIVE_MIN, // >= && <
	RANGE_NON_INCLUSIVE // > && <
}
