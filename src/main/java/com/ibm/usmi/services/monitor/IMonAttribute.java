package com.ibm.usmi.services.monitor;

/**
 * Defines a common interface for individual monitorable elements, such as a 
 * disk drive and a single inlet temperature.<p>
 * 
 * <I>NOTE:  The associated 'context' is not contained in/managed by an
 * 			IMonAttribute object</i>
 */
public interface IMonAttribute 
{
	/**
	 * Deregisters a {@link IMonAttributeListener monitor data listener} that was
	 * registered for updates of this monitorable element.
	 * 
	 * @param ml the {@link IMonAttributeListener monitor data listener} to stop receiving updates from.
	 */
	public void deregisterUpdateListener( IMonAttributeListener ml );
	
	/**
	 * Gets the monitor data for this attribute.
	 * 
	 * @return the resources's monitor data.
	 */
	public IMonData getData();

	/**
	 * Returns the formatted string representation of the monitor data for this attribute.
	 * 
	 * @return a formatted string representation of the element's monitor data.
	 */
	public String getDataAsString();
	
	/**
	 * Returns the unique id or handle for the specified attribute.
	 * 
	 * @return the unique id or handle for the specified attribute.  The handle
	 * for an invalid object is -1.
     */
	public long getHandle();
	
	/**
	 * Returns the IAlias of the monitorable element.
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
	 * Returns the meta data for the monitored element.
	 * 
	 * @return the meta data for the monitored element.
	 */
	public IMonMetaData getMetaData();
	
	/**
	 * Returns the moid (management object identifier) for the monitorable resource.<p>
	 * if response == -1, resource was not found.
	 * 
	 * @return the moid of the monitored element.
	 */
	public long getMoid();

	/**
	 * Returns the IAlias path within management module used to access the monitored element.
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
	 * Determines if the specified attribute has valid data.
	 * 
	 * Typically a valid attribute consists of the following:
	 * 	1) The monitor data contains a rt code that is either SUCCESS
	 * 	   or INSTRUMENTATION.
	 * 	
	 * @return <code>true</code> if the attribute object has valid data.  Otherwise
	 *         <code>false</code> is returned.
	 */
	public boolean hasValidData();
	
	/**
	 * Returns <code>true</code>, if the specified attribute has a threshold set.
	 * 
	 * @return  <code>true</code>  if the specified attribute has a threshold set.
	 * 			Otherwise, <code>false</code> is returned.
	 */
	public boolean hasThresholdSet();
	
	/**
	 * Returns <code>true</code>, if the specified attribute has a threshold alert.
	 * 
	 * @return  <code>true</code>  if the specified attribute has a threshold alert.
	 * 			Otherwise, <code>false</code> is returned.
	 */
	public boolean hasThresholdAlert();
	
	/**
	 * Registers a listener for monitor data updates.
	 * 
	 * @param l the {@link IMonAttributeListener listener} for monitor data updates.
	 */
	public void registerUpdateListener( IMonAttributeListener l );
	
	/** 
	 * Sets the IAlias of the monitorable element.
	 * 
	 * <i>Note: this method is used by the {@link IMonitorService} and 
	 * 		 should not be called directly.</i>
	 * 
	 * @param al the path to the alias that you wish to use.
	 */
	public void setDisplayPath( IMonPath al );
}
