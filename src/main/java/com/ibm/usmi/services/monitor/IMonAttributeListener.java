package com.ibm.usmi.services.monitor;

/**
 * The IMonAttributeListener interface should be implemented by any class
 * who is to listen to updates to IMonAttribute objects.  Once implemented,
 * a caller may call the {@link IMonAttribute IMonAttribute} object's method
 * registerUpdateListener() to register for events.
 */
public interface IMonAttributeListener
{
	/**
	 * This method will be called after the attribute's monitor data has
	 * been updated.
	 * 
	 * @param ma the attribute object that has been updated.
	 */
	public void attributeUpdated( IMonAttribute ma );
}
