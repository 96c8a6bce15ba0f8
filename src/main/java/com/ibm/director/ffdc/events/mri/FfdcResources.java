package com.ibm.director.ffdc.events.mri;

import java.util.ListResourceBundle;

/**
 * Resource bundle for FFDC event text; keys are the constant names themselves, so renaming a key
 * value breaks existing lookups.
 */
public class FfdcResources extends ListResourceBundle {

	// Do Not translate any of the text in the file. The localizer must
	// ONLY translate the value in each of the quoted strings,
	// and leave punctuation unchanged

	public static final String COPYRIGHT = "OCO Source Materials "
			+ "Licensed Materials - Property of ExampleCo "
			+ "09N6996 "
			+ "(C) Copyright ExampleCo Corp. 2009. All Rights Reserved "
			+ "US Government Users Restricted Rights - Use, duplication, "
			+ "or disclosure restricted by GSA ADP Schedule Contract "
			+ "with ExampleCo Corp.";

	public static final String CLASS_NAME = "com.ibm.director.ffdc.events.mri.FfdcResources";
	
	public static final String FFDC_EVENT_DESCRIPTION = "FFDC_EVENT_DESCRIPTION";

	public static final String FFDC_COMP_CATEGORY1 = "FFDC_COMP_CATEGORY1";
	public static final String FFDC_COMP_TYPE = "FFDC_COMP_TYPE";

	/**
	 * Each entry pairs a key constant with its untranslated default text.
	 */
	private static final Object[][] CONTENTS = { 
		{ 	FFDC_EVENT_DESCRIPTION, 
				"The management server encountered a software exception." },

		{ 	FFDC_COMP_CATEGORY1, 
				"Director" },
				
		{	FFDC_COMP_TYPE, 
				"Software Quality Data" } };

	/**
	 * Returns a 2 dimensional list containing key-pairs.
	 */
	@Override
	public Object[][] getContents() {
		return CONTENTS;
	}
}
