package com.ibm.usmi.services.discovery;

/**
 * Is told how a discovery progresses.
 */
public interface IDiscoveryStatusListener
{
    /** How far the discovery has come, in percent. */
    public void discoveryProgressUpdate(String discoveryIdentifier, int percentageComplete);

    /** The discovery ended with this code (0 done). */
    public void discoveryComplete(String discoveryIdentifier, int completionCode);
}
