package com.ibm.usmi.services.monitor;

import java.util.Date;

/**
 * This class defines recording info.
 * <p>
 * <b><i>Note:  Currently, the recording request must initiate the sampling and a recording ballon is
 *              passed back indicating that future recording statuses (either error, completed, etc)
 *              will be initiated on the client.</i></b>
 */
public interface IRecordedInfo
{
	/**
	 * Gets the duration of the recording, in milliseconds.
	 * 
	 * @return  the duration of the recording, in milliseconds.
	 */
	public long getDuration();
	
	/**
	 * Gets the recorded resource's unique ID.
	 * 
	 * @return  the recorded resource's unique ID.
	 */
	public long getMOID();
	
	/**
	 * Gets the adjusted time in milliseconds until the next sample is to be taken.  If is 
	 * called after a sample has been recorded and an update has not yet been received by the 
	 * server, you will get the time that is <i>after</i> the pending update.
	 * 
	 * @return  the adjusted time in milliseconds until the next sample is to be taken.
	 */
	public long getNextTime();
		
	/**
	 * Gets the recording's sampling interval, in milliseconds.
	 * 
	 * @return  the recording's sampling interval, in milliseconds.
	 */
	public long getDataRate();
	
	/**
	 * Gets the IAlias of the monitorable element.  This is the prefered method of referencing an 
	 * element for most scenarios.
	 * <p>
	 * <i>
	 * Note: this is used for displaying the element and is to be considered
	 * a flat data structure.  It is up to the caller to decide how to break
	 * this String down into a tree for visual representation.
	 * </i></p>
	 * 
	 * @return the alias of the monitorable element.  If the specified moid
	 * cannot be found, <code>null</code> is returned.
	 */
	public IMonPath getDisplayPath();
	
	/**
	 * Returns the path within management module used to access the monitored element.
	 * <p>
	 * <i>
	 * Note: this is used for accessing the element and is to be considered
	 * a flat data structure.
	 * </i></p>
	 * 
	 * @return the access path of the monitorable element.  If the specified moid
	 * 		   cannot be found, <code>null</code> is returned.
	 */
	public IMonPath getProgramPath();

	
	/**
	 * Gets the recording description that was defined when the recording was created.
	 * 
	 * @return  the recording description that was defined when the recording was created.
	 */
	public String getDescription();
	
	/**
	 * Gets the date the recording was started.
	 * 
	 * @return  the time that the recording was started, or <code>null</code> if none specified.
	 */
	public Date getStartDate();

	/**
	 * Gets the time the recording was started.
	 * 
	 * @return  the time the recording was started.
	 */
	public long getStartTime();
	
	/**
	 * Determines if the recording is active.
	 * 
	 * @return <code>true</code>, if the recording is active.  Otherwise, <code>false</code> is returned.
	 */
	public boolean isRecording();
	
	/**
	 * Determines if an error occurred while recording samples.
	 * 
	 * @return <code>true</code>, if an error occurred while recording samples.  Otherwise, <code>false</code> 
	 *         is returned.
	 */
	public boolean getError();
	
	/**
	 * Gets the time the recording was stopped.
	 * 
	 * @return  the time the recording was stopped.
	 */
	public long getStopTime();

	/**
	 * Creates a string representation of this object.
	 * 
	 * @return  A string representation of this object.
	 */
	public String toString();

	/**
	 * Gets the recording's stored time, or the time that the recording was actually saved
	 * on the server in Java Time.
	 * 
	 * @return  the object was last updated or <code>null</code> if none specified.
	 */
	public Date getStopDate();

	/**
	 * Returns a display name for the recorded resource's moid, alongside the numeric value from
	 * getMOID.
	 */
	public String getMoidName();
}
