package com.ibm.usmi.services.monitor;

/**
 * Defines the unique identifier of a threshold.
 */
public interface IThresholdId
{
	/**
	 * Determines if this object and the specified object have the same
	 * id and version.
	 * 
	 * @param o  The object to be compared. 
	 * @return <code>true</code>, if the two objects are the same.  Otherwise, 
	 * <code>false</code> is returned.
	 */
	public boolean equals(Object o);
	
	/**
	 * Gets the threshold's unique id.  The threshold's unique ID is a combination of
	 * the moid and version.
	 * 
	 * @return  the threshold's unique id.
	 */
	long getThreshCTAD();
	
	/**
	 * Gets the threshold's unique id.  The threshold's unique ID is a combination of
	 * the moid and version.
	 * 
	 * @return  the threshold's unique id.
	 */
	int getThreshID();
	
	/**
	 * Gets the threshold's version.  The threshold's version is incremented each time
	 * that threshold is updated.
	 * 
	 * @return  the threshold's version.
	 */
	int getVersion();

	/**
	 * Determines if this threshold is a valid, or has a non-null ID.
	 * 
	 * @return <code>true</code>, if the ID is valid.  Otherwise, <code>false</code> 
	 * 		   is returned.
	 * @see #isUnsetThresholdID()
	 */
	public boolean isValid();

	/**
	 * Determines if this threshold's ID is invalid.
	 * 
	 * @return <code>true</code>, if the ID is invalid.  Otherwise, <code>false</code> 
	 * 		   is returned.
	 * @see #isValid()
	 */
	public boolean isUnsetThresholdID();
	
	/**
	 * Creates a string representation of this object.
	 * 
	 * @return A string rep of this object.
	 */
	String toString();
}
