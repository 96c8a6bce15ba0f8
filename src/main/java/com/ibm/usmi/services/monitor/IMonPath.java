package com.ibm.usmi.services.monitor;

import java.util.Locale;

/**
 * Defines an interface for CIM style Aliases.  For more details on CIM, see the 
 * <a href='http://www.dmtf.org'>Distributed Management Task Force</a> website.
 */
public interface IMonPath
{

	/**
	 * Adds a level to the monitor attribute path.
	 * 
	 * @param level  The path level to be added.
	 * @return a reference to this path, with the new level added.
	 */
	IMonPath addLevel( String level );
	
	/**
	 * Retrieves the number of levels in the path.
	 * 
	 * @return The total number of levels in the monitor attribute path.
	 */
	int getLevels();
	
	/**
	 * Gets the path level indicated by the <code>index</code>, or
	 * <code>null</code>, if the index is invalid.
	 * 
	 * @param index  The path's level number to be retrieved.

	 * @return The path's indicated level, or <code>null</code>, if
	 *         the level number is invalid.
	 */
	String getLevel( int index );
	
	/** 
	 * Creates a deep copy of the alias.  Any classes implementing this
	 * interface must return it to avoid requiring a cast to call this
	 * method.  The calling need not cast to: IAlias because of the way
	 * java handles <code>super</code> keyword's.
	 * 
	 * @return a copy of this alias object.
	 */
	Object clone();
	
	/**
	 * Determines if the two IAlias objects describe the same path.  They only need 
	 * represent the same path placed in the IAlias, not necessarily matching the
	 * classes exactly.
	 * 
	 * @param other  The other monitor path that this object is being compared to.
	 * @return <code>true</code>, if the two monitor attribute paths contain a
	 * 		   similar path.  Otherwise, <code>false</code> is returned.
	 */
	public boolean equals( IMonPath other );
	
	/**
	 * Sets the locale for this monitor attribute path. 
	 * 
	 *  @param loc  The new locale for this monitor attribute path.
	 */
	public void setLocale( String loc );
	
	/**
	 * Sets the locale for this monitor attribute path. 
	 * 
	 *  @param loc  The new locale for this monitor attribute path.
	 */
	public void setLocale(java.util.Locale loc );
	
	/**
	 * Gets the locale for this monitor attribute path. 
	 *   
	 * @return  The locale for this monitor attribute path.
	 */
	public Locale getLocale();
	
	/** 
	 * Gets the contents of the attribute as an array of Strings, one for each
	 * level of the alias path.
	 * 
	 * @return the contents of the attribute as an array of Strings, one for each
	 * level of the alias path.
	 */
	public String [] toArray();
	
	/**
	 * Creates a String representation of the defined attribute path.
	 * 
	 * @return a String representation of the defined attribute path.
	 */
	String toString();
}
