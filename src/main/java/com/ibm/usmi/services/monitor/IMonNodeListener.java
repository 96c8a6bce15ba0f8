package com.ibm.usmi.services.monitor;

/** 
 * Defines a listener for the {@link #attributeListReturned(IMonNodeList)} API.
 */
public interface IMonNodeListener
{
	/**
	 * Defines an asynchronous call back to the {@link IMonitorService#getChildNodes(IMonPath, Set, Locale, long, IMonNodeListener)}
	 * API.
	 * <p>
	 * This will be called when the server has returned the node list that was requested.
	 * 
	 * @param list  The node list that was requested by the {@link IMonitorService#getChildNodes(IMonPath, Set, 
	 * 			Locale, long, IMonNodeListener) getChildNodes()} API.
	 */
	void attributeListReturned(IMonNodeList list);
}
