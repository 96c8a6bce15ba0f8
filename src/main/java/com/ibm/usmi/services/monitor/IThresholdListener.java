package com.ibm.usmi.services.monitor;

/**
 * Listener for threshold additions, changes and removals.
 */
public interface IThresholdListener 
{	
	/**
	 * The op argument reports the kind of change, alongside the name of the agent on which it
	 * happened.
	 */
	public void added(String agentName, int op);
	
	public void changed(String agentName, int op);

	public void removed(String agentName, int op);
}
