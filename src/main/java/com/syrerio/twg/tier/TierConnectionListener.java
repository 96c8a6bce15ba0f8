package com.syrerio.twg.tier;

import com.syrerio.twg.engine.AttributeHintList;
import com.syrerio.twg.engine.ConnectionListener;
import com.syrerio.twg.libs.TWGInteger;
import com.syrerio.twg.libs.TWGLong;
import com.syrerio.twg.libs.TWGStringArray;
import com.syrerio.twg.log.TWGRas;

/**
 * For internal use only.
 * <p>
 * For use with subclasses of {@link ProtocolModule}.<br>
 * An implementation of an {@link ConnectionListener} callback that waits on semaphores as needed,
 * deals with synchronization, and stores the overall responses.<br>
 * This {@code ConnectionListener} is to be used for all the protocol module
 * {@link ProtocolModule#ping(InetSocketAddress, AttributeHintList, ConnectionListener)}
 * calls for one MO.
 */
class TierConnectionListener implements ConnectionListener {
    private String address;
    private int maxResponses;
    private Object internalSemaphore;
    private byte protoFlags;
    private byte authFlags;
    private AttributeHintList attributeHintList;
    private int responses;

    private boolean hadIPC;
    private boolean needsRetry = false;


    /**
     * For internal use only.
     * <p>
     * @param maxResponses the number of protocol modules that will be pinged for the same MO.
     * @param attributeHintList a list containing the attributes for this MO
     */
    TierConnectionListener(int maxResponses, AttributeHintList attributeHintList) {
        // maxResponses is the count isDone compares against; if it is larger than the number of
        // modules that actually report, waitForAllResponses blocks until an IPC ONLINE event
        // arrives.
        this.maxResponses = maxResponses;
        this.attributeHintList = attributeHintList;
        // A private lock object used only for wait/notify, so waiters never contend with the
        // listener's own monitor taken in connectionEvent and isDone.
        internalSemaphore = new Object();
        hadIPC = false;
        // address is used only in trace text and stays null when the hint list has no MO.IPaddrs
        // value.
        if (attributeHintList.contains("MO.IPaddrs")) {
            TWGStringArray ipAddresses = (TWGStringArray)attributeHintList.getAttributeValue("MO.IPaddrs");
            if (ipAddresses != null) {
                address = ipAddresses.getValueAt(0);
            }
        }
    }
    

    /**
     * For internal use only.
     * <p>
     * @return a byte containing bitmapped info relating to which protocols responded as ONLINE.
     * The following bits represent the various protocols.
     * <ul>
     * <li>{@code DCOM_PROTO              0x01}
     * <li>{@code SSH_PROTO               0x02}
     * <li>{@code CIM_PROTO               0x04}
     * <li>{@code IPC_PROTO               0x08}
     * <li>{@code SNMP_PROTO              0x10}
     * <li>{@code CAS_PROTO               0x20}
     * </ul> 
     */
    byte getProtocols() { return protoFlags; }


    /**
     * For internal use only.
     * <p>
     * @return a byte containing bitmapped info relating to which protocols responded as ERROR_ONLINE.
     * The following bits represent the various protocols.
     * <ul>
     * <li>{@code DCOM_PROTO              0x01}
     * <li>{@code SSH_PROTO               0x02}
     * <li>{@code CIM_PROTO               0x04}
     * <li>{@code IPC_PROTO               0x08}
     * <li>{@code SNMP_PROTO              0x10}
     * <li>{@code CAS_PROTO               0x20}
     * </ul> 
     */
    byte getAuthFailures() { return authFlags; }


    /**
     * For internal use only.
     * <p>
     * @return true if this MO is to be re-pinged
     */
    boolean isRetry() { return needsRetry; }


    /**
     * Called when a protocol module has completed its response.
     * <p>
     * @param protocolType the type of protocol module that would like to report its state
     * for this MO. Possible values include:
     * <ul>
     * <li>{@code DCOM_PROTO = 0x01;}
     * <li>{@code SSH_PROTO =  0x02;}
     * <li>{@code CIM_PROTO =  0x04;}
     * <li>{@code IPC_PROTO =  0x08;}
     * <li>{@code SNMP_PROTO = 0x10;}
     * <li>{@code CAS_PROTO =  0x20;}
     * </ul>
     * @param moState the state of the MO as reported by this protocol module. Possible values include:
     * <ul>
     * <li>{@code MOSTATE_INVALID_OBJECT}
     * <li>{@code MOSTATE_UNKNOWN}
     * <li>{@code MOSTATE_INDETERMINATE}
     * <li>{@code MOSTATE_ERROR_OFFLINE}
     * <li>{@code MOSTATE_NORMAL_OFFLINE}
     * <li>{@code MOSTATE_ERROR_ONLINE}
     * <li>{@code MOSTATE_NORMAL_ONLINE}
     * <li>{@code MOSTATE_UNLICENSED}
     * </ul> 
     * @param tempAttributeHintList a list of update values from the protocol module. This may include, not only basic
     * state info, but also some extended info, such as uuid, mac addresses, etc.
     * Possible additions also include the following:
     * <ul>
     * <li>{@code DISCOVERY_RETURN_CODE}
     * <li>{@code DISCOVERY_RETRY_COUNT}
     * </ul> 
     *
     */
    public void connectionEvent(byte protocolType, int moState, AttributeHintList tempAttributeHintList) {

        // The labels are built only when TIER trace is on; any other protocol or state value is
        // shown as UNKNOWN.
        if (TWGRas.isTraceTIER) { //Only calculate if trace is on 
            String protoStr = "UNKNOWN";
            switch ((int)protocolType) {
                case 1: protoStr = "DCOM"; break;
                case 2: protoStr = "SSH"; break;
                case 4: protoStr = "CIM"; break;
                case 8: protoStr = "IPC"; break;
                case 16: protoStr = "SNMP"; break;
                case 32: protoStr = "CAS"; break;
            }
            String stateStr = "UNKNOWN";
            switch (moState) {
                case -1: stateStr = "MOSTATE_INVALID_OBJECT"; break;
                case 0: stateStr = "MOSTATE_UNKNOWN"; break;
                case 1: stateStr = "MOSTATE_INDETERMINATE"; break;
                case 2: stateStr = "MOSTATE_ERROR_OFFLINE"; break;
                case 3: stateStr = "MOSTATE_NORMAL_OFFLINE"; break;
                case 4: stateStr = "MOSTATE_ERROR_ONLINE"; break;
                case 5: stateStr = "MOSTATE_NORMAL_ONLINE"; break;
                case 6: stateStr = "MOSTATE_UNLICENSED"; break;
            }
            
            TWGRas.debugH(72057594037927936L, "connectionEvent (" + address + "): type = " + protoStr + ", state = " + stateStr);
        }

        // Serializes concurrent module callbacks so responses, protoFlags, authFlags and the merge
        // into attributeHintList are not interleaved.
        synchronized (this) { //Make sure that this method is the only one in this object
            // Print out what is being discovered
            String ipAddress = "";
            if (tempAttributeHintList.contains("MO.IPaddrs")) {
            	TWGStringArray ipAddresses = (TWGStringArray) tempAttributeHintList.getAttributeValue("MO.IPaddrs");
            	if (ipAddresses != null) {
            		String[] addresses = ipAddresses.getValue();
            		if (addresses.length > 0) {
            			ipAddress = addresses[0];
            		}
            	}
            }
           
            TWGRas.debug(72057594037927936L, "connectionEvent from " + ipAddress);
            
            //Check if there is a discovery return code of 0xFFFF0002, which results in a retry
            TWGRas.debug(72057594037927936L, "connectionEvent.checking for retry for " + ipAddress);
            if (tempAttributeHintList.contains("DISCOVERY_RETURN_CODE")){
                TWGLong rc = (TWGLong)tempAttributeHintList.getAttributeValue("DISCOVERY_RETURN_CODE");
                TWGRas.debug(72057594037927936L, "connectionEvent return code is " + rc + " for" + ipAddress);
                // A retry is flagged only when the retry count attribute is present and non-null
                // with a value of at most 1; a missing count never triggers a retry.
                if (rc.getValue() == 4294901762L) {
                    //Check if the retry count is at most 1
                    if (tempAttributeHintList.contains("DISCOVERY_RETRY_COUNT")) {
                        TWGInteger retryCount = (TWGInteger)tempAttributeHintList.getAttributeValue("DISCOVERY_RETRY_COUNT");
                        // The IPC module raises the count before reporting, so 1 here means this
                        // was the first attempt.
                        if (retryCount == null || retryCount.getValue() > 1) {
                            TWGRas.debug(72057594037927936L, "connectionEvent retry count is maxed out for " + ipAddress);
                        }
                        else {
                            //MO will need to be rediscovered
                            TWGRas.debug(72057594037927936L, "connectionEvent retry count is " + retryCount + " for " + ipAddress);
                            // needsRetry is never cleared, so one qualifying event marks the MO
                            // for a retry for the life of this listener.
                            needsRetry=true;
                        }
                    }
                }
            }

            // Every event counts, whatever its state, so isDone is reached once each pinged module
            // has reported exactly once.
            responses++;

            // on ONLINE, the attribute hint list is populated from the protocol module response
            // the attribute hint list parameter may have more/better info than the attributes originally passed in
            if (moState == 5){
                // protocolType is a single-bit value, so OR-ing builds a set; for example, CIM
                // 0x04 plus IPC 0x08 gives 0x0C.
                protoFlags |= protocolType;
                // Only ONLINE responses change the shared hint list; offline or error reports
                // leave the earlier values as they are.
                attributeHintList.mergeValues(tempAttributeHintList);                    
            }
            else if (moState == 4){
                authFlags |= protocolType;
            }

            if (TWGRas.isTraceTIER) {
                TWGRas.debugH(72057594037927936L, "connectionEvent (" + address + "): response " + responses + " of " + maxResponses);
            }

            // on an IPC Success, there is nothing else to do so we short cut here...
            if (protocolType == 8 &&
                moState == 5)
            {
                if (TWGRas.isTraceTIER) {
                    TWGRas.debugH(72057594037927936L, "connectionEvent (" + address + "): Got IPC response, short cutting and waking up semaphore");
                }
                // An IPC ONLINE ends the wait even if other modules have not answered yet, and
                // their later events still update the flags.
                hadIPC = true;
            }

        }//synchronized

        // wake up any waiter so it can check whether all responses are in; done outside the lock
        // on this object, which the waiter takes in isDone while it holds internalSemaphore
        synchronized (internalSemaphore) {
            internalSemaphore.notifyAll();
        }

    }//connectionEvent


    // private routine to determine if we are done or not
    private synchronized boolean isDone() {
        // Synchronized to read the fields under the same monitor that connectionEvent updates them
        // with.
        return hadIPC || responses >= maxResponses;
    }


    /**
     * Called by the client to block on a semaphore until the protocol modules have reported back results.
     * The client must know how many protocol modules will be reporting for the MO.
     */
    public void waitForAllResponses() {
        // Waiting in a loop on the same lock that is notified guards against spurious wakeups, and
        // a notify that comes before wait is not lost because isDone is checked first.
        synchronized (internalSemaphore) {
            while (!isDone()) {
                if (TWGRas.isTraceTIER) {
                    TWGRas.debugH(72057594037927936L, "waitForAllResponses (" + address + "): wait for outstanding responses. " +
                                          responses + " of " + maxResponses + " already received.");
                }
                // An interrupt is swallowed and the loop resumes, so this call returns only when
                // isDone is true.
                try { internalSemaphore.wait(); } catch (InterruptedException e) { }
            }

            if (TWGRas.isTraceTIER) {
                TWGRas.debugH(72057594037927936L, "waitForAllResponses (" + address + "): all responses received. continue processing.");
            }
        }

    }//waitForAllResponses


}//TierConnectionListener
