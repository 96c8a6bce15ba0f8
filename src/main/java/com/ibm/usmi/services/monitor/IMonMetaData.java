package com.ibm.usmi.services.monitor;

/**
 * Defines retrieval operations for the monitorable element's meta data.
 */
public interface IMonMetaData
{
	/**
	 * Gets the data rate associated with this metadata object.
	 * 
	 * @return the data rate associated with this metadata object.
	 */
	public long getDataRate();
	
	/**
	 * Gets the formatting info for data associated with this metadata object.
	 * <p>
	 * <i>Note:  For complex data formats, this alone not be enough - check with 
	 * the IMonData interface if only formatted data is desired.</i>
	 * 
	 * @return the formatting info for data associated with this metadata object.
	 */
	public String getFormatStr();
	
	/**
	 * Gets the units enumeration associated with this metadata object.
	 * 
	 * @return the units enumeration associated with this metadata object.
     */
	public int getUnitsEnum();

	/**
	 * Returns a label for the metadata's units.  The units enumerator is 
	 * converted to a string.<p> 
	 * 
	 * This is <b>NOT</b> the same as {@link IMonData#getEnumStr()}.
	 *
	 * @return a label for the metadata's units, or <code>null</code> if not specified.
	 */
	public String getUnitsLabel();

	/**
	 * Retrieves a string representation of this object.
	 * 
	 * @return a string representation of this object.
	 */
	public String toString();
}
