/*
 * Probes an MO over IPC by sending an asynchronous system-info command to the "NetMgr" destination
 * and reporting the outcome to a ConnectionListener as protocol type 8. The asynchronous ping
 * takes the protocol name from the NativeMO.path attribute, builds the command and returns at
 * once; the result arrives later in CommandComplete. CommandComplete decodes the returned system
 * data and writes it into the same AttributeHintList the caller passed in, updating only keys
 * already present. It then advances DISCOVERY_RETRY_COUNT, stores DISCOVERY_RETURN_CODE and fires
 * connectionEvent. TierConnectionListener reads these two attributes to decide on a retry and
 * merges the list into its own when the state is 5.
 */
package com.syrerio.twg.tier;

import com.syrerio.twg.engine.AttributeHintList;
import com.syrerio.twg.engine.ConnectionListener;
import com.syrerio.twg.engine.ProtocolModule;
import com.syrerio.twg.engine.TWGServerServiceNode;
import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.DataValue;
import com.syrerio.twg.libs.GUID;
import com.syrerio.twg.libs.IntelByteBuffer;
import com.syrerio.twg.libs.ServiceNodeException;
import com.syrerio.twg.libs.TWGInteger;
import com.syrerio.twg.libs.TWGLong;
import com.syrerio.twg.libs.TWGString;
import com.syrerio.twg.libs.TWGStringArray;
import com.syrerio.twg.log.TWGRas;
import com.syrerio.twg.netipc.SystemNode;
import com.syrerio.twg.netipc.SystemNodeItemData;

import java.net.InetSocketAddress;

/**
 * For internal use only.
 * <p>
 * IPC discovery module for the MO.
 */
public class TierModuleIPC extends ProtocolModule {

    @Override
    public byte getProtocolType() { return 8; }
    @Override
    public int getDefaultPort() { return 14247; }

    /**
     * No probe is made; 3 is the value TierConnectionListener traces as MOSTATE_NORMAL_OFFLINE.
     */
    public int ping(InetSocketAddress inetSocketAddress, AttributeHintList attributeHintList) {
        return 3;
    }

    public void ping(InetSocketAddress inetSocketAddress, AttributeHintList attributeHintList, ConnectionListener connectionListener) {

        DataValue nativeMOPathAttribute = attributeHintList.getAttributeValue("NativeMO.path");
        // Without a NativeMO.path attribute nothing is sent, and the listener gets no event from
        // this module.
        if (nativeMOPathAttribute != null) {
            String nativeMOPath = ((TWGString)nativeMOPathAttribute).getValue();
            // Keeps the text before the first "::", so a path "proto::addr" gives "proto"; a path
            // without "::" makes indexOf return -1, and substring then throws
            // StringIndexOutOfBoundsException.
            String protocolName = nativeMOPath.substring(0, nativeMOPath.indexOf("::"));
            // getAddress returns null for an unresolved InetSocketAddress, so the address must be
            // resolved before this call.
            GetSystemInfoCmd cmd = new GetSystemInfoCmd(protocolName, inetSocketAddress.getAddress().getHostAddress(), attributeHintList, connectionListener);
            if (attributeHintList.contains("DISCOVERY_TIMEOUT")) {
            	TWGInteger attrib = ((TWGInteger)attributeHintList.getAttributeValue("DISCOVERY_TIMEOUT"));
            	// The timeout is set only when the attribute is both present and non-null;
            	// otherwise the command keeps its own default.
            	if (attrib != null) {
            		int discoveryTimeout = attrib.getValue();
            		TWGRas.debugH(4L, "IPC Discovery Timeout is being set to: " + discoveryTimeout);
            		cmd.SetTimeOut(discoveryTimeout);
            	}            	
            }
            try {
                // Sending does not wait for the reply. If it throws, the error is only logged and
                // CommandComplete never runs, so the listener gets no event for this module.
                TWGServerServiceNode.GetServiceNode().SendAsynchCommand(cmd);
            } catch (ServiceNodeException sne) {
                TWGRas.error(72057594037927936L, "ServiceNodeException sending NETMGR_GET_SYSTEM_INFO", sne);
            } catch (InterruptedException ie) {
                TWGRas.error(72057594037927936L, "InterruptedException sending NETMGR_GET_SYSTEM_INFO", ie);
            }
        }

    }//ping


    public int ping(InetSocketAddress inetSocketAddress, String username, char[] password, Object secObject, AttributeHintList attributeHintList) {
        return 3;
    }




    /**
     * Holds the protocol, address, hint list and listener from ping so that CommandComplete can
     * report back to the right caller.
     */
    private static class GetSystemInfoCmd extends Command {

        private String protocol;
        private String address;
        private AttributeHintList attributeHintList;
        private ConnectionListener connectionListener;
    
       
        public GetSystemInfoCmd(String protocol, String address, AttributeHintList attributeHintList, ConnectionListener connectionListener) {
            super(9L);
            this.protocol = protocol;
            this.address = address;
            this.attributeHintList = attributeHintList;
            this.connectionListener = connectionListener;
            // The request body is a serialized SystemNodeItemData that names only the protocol and
            // address to query; its name is empty, its unique ID is 0 and its group list is {0}.
            SetDestinationAddress("NetMgr");
            SystemNodeItemData snid = new SystemNodeItemData();
            snid.SetName("");
            snid.SetProtocolName(protocol);
            snid.SetProtocolAddress(address);
            snid.SetUniqueID(0L);
            int[] groupIDs = new int[] {0};
            snid.SetGroupIDs(groupIDs);
            boolean doCopy = true;
            // The length query and the write use the same doCopy flag, so the buffer is exactly
            // the size WriteSNID fills.
            byte[] snidbuf = new byte[snid.GetSNIDLength(doCopy)];
            snid.WriteSNID(snidbuf, 0, doCopy);
            AttachInputParm(snidbuf);
        }


        public void CommandComplete() {
            // Stays 3 unless the return code is 0 and the reply carries a non-zero unique ID.
            int moState = 3;
            long rc = ReturnCode();
        
            boolean retryNeeded = false;
            TWGRas.debug(72057594037927936L, "Discovery return code is " + rc);
            
            
            if (rc == 0) {
                byte[] outParmBuf = OutputParm(0);
    
                SystemNodeItemData snid = new SystemNodeItemData();
                // Read with the same copy flag used when writing the request.
                snid.ReadSNID(outParmBuf, 0, true);
                // A unique ID of 0 means no system was found, so the state remains 3 and no
                // attributes are touched.
                if (snid.UniqueID() != 0) {
                    // One or more of these may be set from previous protocol modules,
                    // so check first
                    if (attributeHintList.contains("NativeMO.uniqueid"))
                    	attributeHintList.setAttributeValue("NativeMO.uniqueid", new TWGLong(snid.UniqueID()));
                    // The UUID is stored upper-cased in GUID alternate form only when it is
                    // non-null and converts to a non-zero value; otherwise MO.UUID is set to null.
                    if (attributeHintList.contains("MO.UUID")) {

                    	TWGRas.debug(64L, "TierModuleIPC."+"ping"+" uuid="+IntelByteBuffer.BytesToString(snid.getUUID()));
                    	if (snid.getUUID() != null && SystemNode.uuidtolong(snid.getUUID()) !=0) {
                    		String upper=new GUID(snid.getUUID()).toAlternateString().toUpperCase();
                    		attributeHintList.setAttributeValue("MO.UUID", new TWGString(upper));
                    	}
                    	else { TWGRas.debugH(72057594037927936L, "TierModuleIPC."+"ping"+" snid=null or 0"); 
                    	attributeHintList.setAttributeValue("MO.UUID", null);
                    	}
                    }
                    if (attributeHintList.contains("MO.MACAddrList"))
                    	attributeHintList.setAttributeValue("MO.MACAddrList", new TWGStringArray(snid.getMacAddrsAsStrings()));
                    if (attributeHintList.contains("MO.agenttimezoneoff"))
                    	attributeHintList.setAttributeValue("MO.agenttimezoneoff", new TWGInteger(snid.getTimeZone()));
                    // The reported address is added only if the list has no exactly equal string,
                    // so ["a"] with a reply address "b" becomes ["a","b"], while "a" leaves the
                    // list as it was.
                    if (attributeHintList.contains("MO.IPaddrs")) {
                        TWGStringArray ipAddresses = (TWGStringArray)attributeHintList.getAttributeValue("MO.IPaddrs");
                        if (ipAddresses != null) {
                            // check to see if retrieved address is a secondary, if so append to known addr list
                            boolean addrInList = false;
                            if (TWGRas.isTraceTIER) {
                                TWGRas.debugH(72057594037927936L,"TierModuleIPC."+"ping"+" snid.ProtocolAddress() = "+snid.ProtocolAddress());
                            }
                            for (int i=0; i<ipAddresses.getLength(); i++) {
                                if (TWGRas.isTraceTIER) {
                                    TWGRas.debugH(72057594037927936L,
                                                  "TierModuleIPC."+"ping"+" ipAddresses.getValueAt("+i+") = "+ipAddresses.getValueAt(i));
                                }
                                if (ipAddresses.getValueAt(i).equals(snid.ProtocolAddress())) {
                                    addrInList = true;
                                    break;
                                }
                            }
                            if (!addrInList) {
                                ipAddresses.appendValue(snid.ProtocolAddress());
                                attributeHintList.setAttributeValue("MO.IPaddrs", ipAddresses);
                            }
                        }
                        else {
                            TWGRas.debugH(72057594037927936L,"TierModuleIPC."+"ping"+" ipAddresses = null");
                        }
                    }
                    // State 5 makes TierConnectionListener set this protocol's online bit, merge
                    // this list, and stop waiting for other modules.
                    moState = 5;
                    if (TWGRas.isTraceTIER) {
                        TWGRas.debugH(72057594037927936L,"TierModuleIPC."+"ping"+" "+protocol+"::"+address+
                                      " connect success, name = "+snid.Name()+", uid = "+Long.toHexString(snid.UniqueID()));
                    }
                }
                else if (TWGRas.isTraceTIER) {
                    TWGRas.debugH(72057594037927936L,"TierModuleIPC."+"ping"+" "+protocol+"::"+address+
                                  " connect failed, uid = 0");
                }
            }
            else if (TWGRas.isTraceTIER) {
                TWGRas.debugH(72057594037927936L,"TierModuleIPC."+"ping"+" "+protocol+"::"+address+
                                  " connect failed, return code = "+ReturnCodeToString(rc));
            }
            
            
            //Set the retry count and return code in the attribute hint list if they are present
            if (attributeHintList.contains("DISCOVERY_RETRY_COUNT")) {
            	TWGInteger retryCount = (TWGInteger)attributeHintList.getAttributeValue("DISCOVERY_RETRY_COUNT");
            	if (retryCount != null) {
                	int count = retryCount.getValue();
            		//Increment the count
            		count++;
            		TWGRas.debug(72057594037927936L, "TierModuleIPC." + "ping" + ".Setting IPC retry count to " + count);
            		attributeHintList.setAttributeValue("DISCOVERY_RETRY_COUNT", new TWGInteger(count));
            	}
            }
            
            // The raw return code is stored even when it is 0, and the listener compares it
            // against its retry code.
            if (attributeHintList.contains("DISCOVERY_RETURN_CODE")) {
            	TWGRas.debug(72057594037927936L, "TierModuleIPC." + "ping" + ".Setting IPC return code to " + rc);
            	attributeHintList.setAttributeValue("DISCOVERY_RETURN_CODE", new TWGLong(rc));
            }
            
            
            // This is the only place the listener hears from this module, and it runs once per
            // completed command.
            connectionListener.connectionEvent((byte) 8, moState, attributeHintList);

        }//CommandComplete

    }//GetSystemInfoCmd

}//TierModuleIPC
