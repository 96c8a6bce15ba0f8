package com.ibm.usmi.services.monitor;

/**
 * Defines the structure for the double, or numeric data of a threshold.
 * <p>
 * <b><i>Note:</i></b>  The normal state is inferred by the setting of the high warning
 * and the low warning threshold values.  A device is considered acceptable if
 * it is operating in the normal range and the warning range.
 */
public interface IDoubleThresholdData 
{
	/**
	 * Sets the high error threshold.  When the high error threshold is 
	 * exceeded, the device is not functioning properly and requires corrective
	 * action.
	 *  
	 * @param highError  The high error, or critical threshold.
	 */
	void setHighError(double highError);
	
	/**
	 * Sets the high warning threshold.  When the high warning threshold is 
	 * exceeded, the device is nearing its error state.
	 *  
	 * @param highWarn  The high warning threshold.
	 */
	void setHighWarning(double highWarn);
	
	/**
	 * Sets the low warning threshold.  When the low warning threshold is 
	 * exceeded, the device is nearing its error state.
	 *  
	 * @param lowWarn  The low warning threshold.
	 */
	void setLowWarning(double lowWarn);
	
	/**
	 * Sets the low error threshold.  When the low error threshold is 
	 * exceeded, the device is not functioning properly and requires corrective
	 * action.
	 *  
	 * @param lowErr  The low error, or critical threshold.
	 */
	void setLowError(double lowErr);
	
	
	/**
	 * Clears the high error threshold.
	 */
	void clearHighError();
	
	/**
	 * Clears the high  warning threshold.
	 */
	void clearHighWarning();
	
	/**
	 * Clears the low warning threshold.
	 */
	void clearLowWarning();
	
	/**
	 * Clears the low error threshold.
	 */
	void clearLowError();

	
	/**
	 * Returns the high error threshold, if set.  When the high error threshold is 
	 * exceeded, the device is not functioning properly and requires corrective
	 * action.
	 *  
	 * @return The high error, or critical threshold.
	 */
	double getHighError();
	
	/**
	 * Returns the high warning threshold, if set.  When the high warning threshold is 
	 * exceeded, the device is nearing its error state.
	 *  
	 * @return  The high warning threshold.
	 */
	double getHighWarning();

	/**
	 * Returns the low warning threshold, if set.  When the low warning threshold is 
	 * exceeded, the device is nearing its error state.
	 * 
	 *  
	 * @return  The low warning threshold.
	 */
	double getLowWarning();
	
	/**
	 * Returns the low error threshold, if set.  When the low error threshold is 
	 * exceeded, the device is not functioning properly and requires corrective
	 * action.
	 *  
	 * @return The low error, or critical threshold.
	 */
	double getLowError();

	
	/**
	 * Returns <code>true</code>, if the high error threshold has been set.
	 * 
	 * @return  <code>true</code>, if the high error threshold has been set.
	 * Otherwise <code>false</code> is returned.
	 */
	boolean hasSetHighError();
	
	/**
	 * Returns <code>true</code>, if the high warning threshold has been set.
	 * 
	 * @return  <code>true</code>, if the high warning threshold has been set.
	 * Otherwise <code>false</code> is returned.
	 */
	boolean hasSetHighWarning();
	
	/**
	 * Returns <code>true</code>, if the low warning threshold has been set.
	 * 
	 * @return  <code>true</code>, if the low warning threshold has been set.
	 * Otherwise <code>false</code> is returned.
	 */
	boolean hasSetLowWarning();
	
	/**
	 * Returns <code>true</code>, if the low error threshold has been set.
	 * 
	 * @return  <code>true</code>, if the low error threshold has been set.
	 * Otherwise <code>false</code> is returned.
	 */
	boolean hasSetLowError();
	
	
	/**
	 * Returns a string representation of this object's state.
	 * 
	 * @return a string representation of this object's state.
	 */
	public String toString();
}
