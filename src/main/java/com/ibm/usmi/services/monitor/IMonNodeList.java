package com.ibm.usmi.services.monitor;

import java.util.Enumeration;

/**
 * Defines retrieval operations for a list of monitor tree nodes.
 */
public interface IMonNodeList
{
	/**
	 * Gets the total number nodes in the specified node list object.
	 * 
	 * @return  The total number nodes in the specified node list object.  Otherwise, -1 is
	 *          returned.
	 */
	int getNodeCount();
	
	/**
	 * Gets the nodes from the specified node list object.
	 * 
	 * @return  The nodes from the specified node list object, or <code>null</code>, if an
	 *          error occurs.
	 *          
	 * @see #getNodeCount()
	 */
	Enumeration getNodes();
	
	/**
	 * Retrieves a string representation of this object.
	 * 
	 * @return a string representation of this object.
	 */
	String toString();

}
