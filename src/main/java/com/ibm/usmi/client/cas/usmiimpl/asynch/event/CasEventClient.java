/*
 * Passes incoming events to the plugin's event service queue and tells callers which node accepted
 * them. The constructor looks up the local node's unique ID once, reads a 64-bit value from the
 * start of those bytes and keeps its hex form in LOCAL_SERVER_UID. sendEvent reports success as a
 * boolean, and sendEvent2 returns that stored ID instead.
 */
package com.ibm.usmi.client.cas.usmiimpl.asynch.event;

import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.client.cas.asynch.event.ICasEventClient;
import com.ibm.usmi.client.cas.usmiimpl.CasClientPlugin;
import com.ibm.usmi.services.events.IEvent;
import com.syrerio.twg.libs.IntelByteBuffer;
import com.syrerio.twg.libs.ServiceNode;
import com.syrerio.twg.libs.ServiceNodeException;

import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright(
"\n\n" +
"Licensed Materials - Property of IBM\n\n" +
"(C) Copyright IBM Corp. 2007, 2010 All Rights Reserved.\n\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with\n" +
"IBM Corp.\n\n\n")


public class CasEventClient implements ICasEventClient
{
    private static final String PLUGIN_ID = "com.ibm.usmi.client.cas";
    
    private Logger logger = Logger.getLogger(PLUGIN_ID);
    private static final String CLASSNAME = CasEventClient.class.getName();

    /**
     * Stays "" when the constructor's lookup throws, so sendEvent2 then returns "" even for events
     * it did queue.
     */
    private String LOCAL_SERVER_UID = "";

    public CasEventClient() 
    {
        logger.entering(CLASSNAME, "==> Cas Event Client()");
        logger.exiting(CLASSNAME, "<== Cas Event Client()");
        
        try {
            // Only the first 8 bytes of the ID are used (offset 0); Long.toHexString gives
            // unsigned hex with no leading zeros, for example 255 becomes "ff".
            byte[] uidarray = ServiceNode.LocalUniqueID();
            LOCAL_SERVER_UID = Long.toHexString
                                  (IntelByteBuffer.ReadLong64(uidarray, 0));
        }
        catch (ServiceNodeException sne) {
            sne.printStackTrace();
        }
        catch (Throwable t) {
        }
    }
    
	/**
	 * Returns false only for a null event; true means the event was put on the queue, not that it
	 * was delivered.
	 */
	public boolean sendEvent(IEvent event) {
        logger.logp(Level.FINER, CLASSNAME, "<==> sendEvent", "Receiving event : " + event);
        if (event == null)
            return false;

        CasClientPlugin.getEventService().queueEvent(event);

        return true;
	}

    /**
     * With a null event it returns "", and otherwise the stored ID, so a caller cannot tell a null
     * event from a failed ID lookup.
     */
    public String sendEvent2(IEvent event) {
        logger.logp(Level.FINER, CLASSNAME, "<==> sendEvent2", "Receiving event : " + event);

        if (event == null)
            return new String("");

        CasClientPlugin.getEventService().queueEvent(event);

        return LOCAL_SERVER_UID;
    }
}
