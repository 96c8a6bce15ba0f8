package com.ibm.usmi.services.monitor;

import java.util.Set;

/**
 * Defines the structure for threshold's string data.
 */
public interface IStringThresholdData 
{
	/**
	 * These severity codes are separate from the IThreshold constants of the same names and carry
	 * different values: ERROR_THRESHOLD is 1 here but 3 in IThreshold. Keep the two sets apart
	 * when converting.
	 */
	public static byte ERROR_THRESHOLD = 1;
	/**
	 * setDefaultType and getDefaultStringType use these byte codes to place strings that fall in
	 * no explicit set.
	 */
	public static byte WARNING_THRESHOLD = 2;
	public static byte NORMAL_THRESHOLD = 3;
	
	/**
	 * Retrieves the default state to apply to enum string sets that do
	 * not qualify to be placed into an error, warning or normal string set.
	 * 
	 * @return  the default state to apply to enum string sets that do
	 * not qualify to be placed into an error, warning or normal string set.
	 */
	byte getDefaultStringType();
	
	/**
	 * Returns the set of Strings that will trigger an error.
	 * 
	 * @return the set of Strings that will trigger an error.
	 */
	Set<String> getErrorStringSet();
	
	/**
	 * Returns the set of Strings that will trigger a warning.
	 * 
	 * @return the set of Strings that will trigger a warning.
	 */
	Set<String> getWarningStringSet();
	
	/**
	 * Returns the set of Strings that are considered normal.
	 * 
	 * @return the set of Strings that are considered normal.
	 */
	Set<String> getNormalStringSet();
	
	/**
	 * Sets the default state to apply to enum string sets that do
	 * not qualify to be placed into an error, warning or normal string set.
	 * 
	 * @param t  The default state to apply to enum string sets that do
	 * 			 not qualify to be placed into an error, warning or normal string set.
	 */
	void setDefaultType(byte t);
	
	/**
	 * Sets the error string set
	 * 
	 * @param errors  The set of enum strings to trigger an error.
	 */
	void setErrorStrings(Set<String> errors);
	
	/** 
	 * Sets the warning string set
	 * 
	 * @param warnings  The set of enum strings to trigger a warning.
	 */
	void setWarningStrings(Set<String> warnings);
	
	/**
	 * Sets the normal string set
	 * 
	 * @param normal  The set of enum strings to trigger a normal state.
	 */
	void setNormalStrings(Set<String> normal);

	
	/**
	 * Returns a string representation of this object's state.
	 * 
	 * @return a string representation of this object's state.
	 */
	public String toString();
}
