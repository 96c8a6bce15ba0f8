package com.ibm.usmi.services.monitor;

import java.util.Locale;

/**
 * Defines retrieval operations for a node of the monitor tree.
 */
public interface IMonNode
{
	/**
	 * Gets the attribute type of this node.
	 * 
	 * @return the attribute type of this node.
	 */
	int getAttributeType();

	/**
	 * Gets the node's display name.
	 * 
	 * @return The node's display name.
	 */
	String getDispName();
	
	/**
	 * Gets the locale associated with this node.
	 * 
	 * @return  the locale associated with this node.
	 */
	Locale getLocale();

	/**
	 * Gets the programmatic node's name.
	 * 
	 * @return The programmatic node's name.
	 */
	String getProgName();
	
	/**
	 * Determines, whether the attribute is a {@link MonitorConstants#LEAF_NODE LEAF_NODE} 
	 * attribute or any other {@link MonitorConstants.MON_RESOURCE_TYPES monitor resource type}. 
	 * 
	 * @return  <code>true</code>, if the attribute is a {@link MonitorConstants#LEAF_NODE LEAF_NODE} 
	 *          attribute.  Otherwise, <code>false</code> is returned
	 */
	boolean isDataNode();

	/**
	 * Determines, whether the attribute is a {@link MonitorConstants#DIR_NODE DIR_NODE} 
	 *  attribute or any other {@link MonitorConstants.MON_RESOURCE_TYPES monitor resource type}. 
	 * 
	 * @return  <code>true</code>, if the attribute is a {@link MonitorConstants#DIR_NODE DIR_NODE} 
	 *          attribute.  Otherwise, <code>false</code> is returned
	 */
	boolean isPathNode();
}
