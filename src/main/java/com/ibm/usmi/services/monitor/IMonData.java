package com.ibm.usmi.services.monitor;

/**
 * Defines retrieval operations for the monitorable element's data.
 */
public interface IMonData
{
	
	/**
	 * Retrieves a formatted data value, based on the metadata format information.  During
	 * formatting, a specified unit enumeration will be converted to a string.
	 * 
	 * @return a formatted data value, based on the metadata's format string.
	 */
	public String getDisplayString();
	
	/**
	 * Retrieves the name of the unit enumeration from the DMTF set included with this 
	 * data.  If {@link #getDataType()} is {@link MonitorConstants#ENUMSTR_TYPE ENUMSTR_TYPE},
	 * then this value and the data value are the same.<p> 
	 * 
	 * This is <b>NOT</b> the same as {@link IMonMetaData#getUnitsLabel()}.
	 *
	 *  @return the name of the unit enumeration from the DMTF set included with this data.
	 */
	public String getEnumStr();

	/**
	 * Gets the format string associated with this data value.
	 * 
	 * @return  the format string associated with this data value, or null if none.
	 */
	public String getFormatStr();
	
	/**
	 * Retrieves the resource's numeric or enumeration data.
	 * 
	 * @return  the double value of this resource's monitorable data.  If a resource is an 
	 * 			enumerated type, then the double value corresponds to an index in a text list.
	 * 			If {@link #getDataType()} is {@link MonitorConstants#ENUMSTR_TYPE ENUMSTR_TYPE},
	 * 			then the data is the DMTF enumeration value.  Otherwise, this method returns
	 * 			0.0.
	 */
	public double getNumberData();
	
	/**
	 * Retrieves the resource's string data.
	 * 
	 * @return the String value of this resource's monitorable data.  If the type is 
	 *			the value or is converted to a string and returned.  If the type 
	 * 			is {@link MonitorConstants#FULLSTR_TYPE FULLSTR_TYPE},
	 * 			then the data is retrieved and returned.  If the type is 
	 * 			{@link MonitorConstants#NULL_TYPE NULL_TYPE}, then null is returned.
     */
	public String getStringData();

	/** 
	 * Gets the timestamp associated with this data.
	 * 
	 * @return the associated data's timestamp.
	 */
	public long getTimeStamp();

	/**
	 * Gets the internal data type code for this data.
	 * 
	 *  @return the internal data type code for this data.
	 */
	public int getDataType();
	
	/**
	 * Determines if the data is an enumerated type.  
	 * 
	 * @return <code>true</code>, if the data is of any enumerated type.  Otherwise <code>false</code>
	 * 			is returned.
	 */
	public boolean isEnumType();

	/**
	 * Retrieves the return code for this data value.
	 * 
	 *  @return the return code for this data value.
	 */
	public int getRC();
	
	/**
	 * Returns <code>true</code>, if the specified data contains a String data value.
	 * 
	 * @return  <code>true</code>  if the specified data contains a String data value. 
	 *          Otherwise, <code>false</code> is returned.
     */
	public boolean isStringData();

	/**
	 * Returns <code>true</code>, if the specified data contains a numeric data value.
	 * 
	 * @return  <code>true</code>  if the specified data contains a numeric data value. 
	 *          Otherwise, <code>false</code> is returned.
     */
	public boolean isNumericData();

	/**
	 * Retrieves a string representation of this object.
	 * 
	 * @return a string representation of this object.
	 */
	public String toString();
}
