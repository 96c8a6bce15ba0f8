package com.ibm.usmi.services.monitor;

import java.util.Locale;

/**
 * Defines the interface for threshold configurations that may be used to
 * define instrumentation thresholds for monitored resources.
 * <p>
 * The threshold configuration, or plan, is used to notify a serviceable system
 * if an elements value meets or exceeds a specified set of values.
 * <p>
 * For example, a temperate's normal range may be defined as 0-40 with a warning
 * threshold set at 50.  If the temperature on the resource exceeds 50 and all
 * other thresholds meet their required values, then they alert is generated.
 */
public interface IThreshold 
{	
	/**
	 * The type codes skip from 2 to 8, so a range check such as type <= 2 will reject
	 * ENUMERATED_THRESHOLD.
	 */
	public static byte INVALID_THRESHOLD =               0;
	public static byte NUMERIC_THRESHOLD =               1;
	public static byte STRING_THRESHOLD =                2; 
	public static byte ENUMERATED_THRESHOLD =            8;
	
	/**
	 * The state values are bit flags. ERROR_THRESHOLD (3) is HIGH_ERROR (1) | LOW_ERROR (2), and
	 * WARNING_THRESHOLD (12) is HIGH_WARNING (4) | LOW_WARNING (8), so test them with a bitwise
	 * AND rather than equality.
	 */
	public static byte INVALID_STATE_THRESHOLD = 	0;
	public static byte HIGH_ERROR_THRESHOLD = 		1;
	public static byte LOW_ERROR_THRESHOLD = 		2;
	public static byte ERROR_THRESHOLD = 			3;
	public static byte HIGH_WARNING_THRESHOLD =		4;
	public static byte LOW_WARNING_THRESHOLD = 		8;
	public static byte WARNING_THRESHOLD = 			12;
	/**
	 * NORMAL_THRESHOLD (16) and CHANGED_THRESHOLD (32) use bits that the error and warning masks
	 * do not, so they can be combined with those flags without overlap.
	 */
	public static byte NORMAL_THRESHOLD = 			16;
	public static byte CHANGED_THRESHOLD = 			32;

	/**
	 * Determines if the threshold is active.
	 * 
	 * @return <code>true</code>, if the threshold is active.  Otherwise, <code>false</code> is returned.
	 */
	public boolean isEnabled();

	/**
	 * Determines if the threshold refers to an enumerated resource
	 * 
	 * @return <code>true</code>, if the threshold refers to an enumerated
	 * 			resource.  Otherwise <code>false</code> is returned.
	 */
	public boolean isEnumerated();
	
	/**
	 * Determines if the threshold checks for a resource state change and not for a 
	 * threshold violation.
	 * 
	 * @return  <code>true</code>, if the threshold monitors a state change for an 
	 * 			element.  Otherwise <code>false</code> is returned.
	 */
	public boolean isChangeBased();
	
	/**
	 * Determines the severity of a change event.
	 * 
	 * @return  the severity of a change event for threshold.  Otherwise <code>INVALID_STATE_THRESHOLD</code>
	 * 			is returned.
	 */
	public byte getChangeBasedSeverity();
	
	/**
	 * Determines if the threshold configuration refers to a valid
	 * monitorable resource and has a valid state set.
	 * 
	 * @return <code>true</code>, if the threshold configuration refers to a valid
	 *         monitorable resource and has a valid state set.  Otherwise
	 *         <code>false</code> is returned.
	 */
	public boolean isValid();

	/**
	 * Determines if the threshold alert will be sent to the service system if
	 * any of it's containing elements are invalid.
	 * 
	 * @return  <code>true</code>, if the threshold alert will be sent to the
	 * 			service system if any of it's containing elements are invalid.
	 * 			Otherwise <code>false</code> is returned.
	 */
	public boolean isAcceptable();

	/**
	 * Retrieves the list of the thresholds to be monitored and their corresponding 
	 * values set by the administrator.
	 * 
	 * @return the numeric resource's threshold value data.
	 */
	public IDoubleThresholdData getDoubleData();
	
	/**
	 * Retrieves the list of the thresholds to be monitored and their corresponding 
	 * values set by the administrator.
	 * 
	 * @return the enum resource's threshold value data.
	 * 
	 * @see #getDoubleData()
	 */
	public IStringThresholdData getStringData();
	
	/**
	 * Gets the programmatic path for the monitor.
	 * 
	 * @return the programmatic path for the monitor.
	 */
	public IMonPath getProgPath();
	
	/**
	 * Displayable counterpart to getProgPath. Its locale comes from getDispPathLocale, since
	 * display paths are localized.
	 */
	public IMonPath getDispPath();
	
	/**
	 * The locale in effect when the display path was set through setDisplayablePath.
	 */
	public Locale getDispPathLocale();
	
	/**
	 * Gets the threshold's administrator assigned name.  The name may used to sort
	 * or order the thresholds when displayed.
	 * 
	 * @return  the threshold's administrator assigned name.
	 */
	public String getName();
	
	/**
	 * Gets the threshold's administrator assigned description.
	 * 
	 * @return  the threshold's administrator assigned description, or <code>null</code> if 
	 * not set.
	 */
	public String getDescription();
	
	/**
	 * Retrieves the threshold ID.  This is the unique combination of moid and version.
	 * 
	 * @return the threshold ID.
	 */
	public IThresholdId getID();
	
	/**
	 * Retrieves the threshold's data type.
	 * 
	 * @return the threshold's data type.
	 */
	public byte getDataType();
	
	/**
	 * Group targets use an int ID, while system targets use a long ID.
	 */
	public int getTargetGroupID();

	public long getTargetSystemID();
	
	/**
	 * The units of these delays are not stated here; use the same units that setResendDelay and
	 * setSendDelay receive.
	 */
	public int getResendDelay();
	
	public int getSendDelay(); 
	
	public int getQueueDepth();
	
	/**
	 * Numeric thresholds hold their data through this setter, and string or enumerated thresholds
	 * use setStringData; getDataType tells which of the two applies.
	 */
	public void setDoubleData(IDoubleThresholdData td);
	
	public void setStringData(IStringThresholdData ts);
	
	public void setEnabled(boolean enabled);

	public void setEnumerated(boolean enabled);
	
	public void setChangeBased(boolean enabled);

	/**
	 * The single-argument setChangeBased leaves the change severity unchanged; this form also sets
	 * it, and getChangeBasedSeverity reports it.
	 */
	public void setChangeBased(boolean enabled, byte severity);

	public void setTargetGroupID(int targetGroupID);

	public void setTargetSystemID(long targetSystemID);
	
	public void setResendDelay(int delay);
	
	public void setSendDelay(int delay);
	
	public void setQueueDepth(int depth);
	

	/**
	 * Sets the administrator assigned name of the threshold.  The name should 
	 * be unique and may used to sort or order the thresholds when displayed.
	 * 
	 * @param name  The new name of the threshold.
	 */
	public void setName(String name);

	/**
	 * Sets the administrator assigned description.
	 * 
	 * @param desc  The threshold's administrator assigned description.
	 */
	public void setDescription(String desc);
	
	/**
	 * Sets the programmatic path of the threshold.
	 * 
	 * @param pp  The programmatic path of the threshold.
	 */
	public void setProgramaticPath(IMonPath pp);

	/**
	 * Sets the display path together with its locale, so that getDispPathLocale stays consistent
	 * with getDispPath.
	 */
	public void setDisplayablePath(IMonPath ap, Locale locale);

	/**
	 * Retrieves a string representation of the threshold.
	 * 
	 * @return A string representation of the threshold.
	 */
	public String toString();

	/**
	 * Sets the locale used for this threshold, which may differ from the display path locale.
	 */
	public void setLocale(Locale systemLocale);
}
