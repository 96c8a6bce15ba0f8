/*
 * Registers remotely managed systems by probing a candidate address with protocol modules, then
 * creating a new tiered managed object, updating an existing one, or sending native add commands
 * through the service node. Addresses reach addNewObject by two paths: a service-node command that
 * carries a name and an address, and a background discovery pass. That pass runs an SLP query,
 * dedupes the first IP of each result, and splits the list across pooled queue elements. The
 * constructor stores the instance in a static singleton field and fills the static module array
 * that the add path reads, so construction must come before discovery or command handling.
 * Starting a pass stops any live one first.
 */
package com.syrerio.twg.tier;

import com.syrerio.twg.engine.AttributeHintList;
import com.syrerio.twg.engine.CIMModule;
import com.syrerio.twg.engine.ManagedObjectFactoryDiscoverException;
import com.syrerio.twg.engine.NativeManagedObjectAddObject;
import com.syrerio.twg.engine.ProtocolModule;
import com.syrerio.twg.engine.TWGManagedObject;
import com.syrerio.twg.engine.TWGManagedObjectFactory;
import com.syrerio.twg.engine.TWGMofInstanceOf;
import com.syrerio.twg.engine.TWGPersistentObject;
import com.syrerio.twg.engine.TWGQueueTimer;
import com.syrerio.twg.engine.TWGServerServiceNode;
import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.DataValue;
import com.syrerio.twg.libs.IntelByteBuffer;
import com.syrerio.twg.libs.QueueBatch;
import com.syrerio.twg.libs.QueueElement;
import com.syrerio.twg.libs.ServiceNodeException;
import com.syrerio.twg.libs.TWGLong;
import com.syrerio.twg.libs.TWGString;
import com.syrerio.twg.libs.TWGStringArray;
import com.syrerio.twg.log.TWGRas;

import java.io.NotSerializableException;
import java.io.ObjectStreamException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 *  Factory for objects to represent Tier 1 managed objects.  Tier 1 managed objects
 *  are those that are managed remotely, via protocol modules such as SSH and WBEM.
 */
public class Tier1ManagedObjectFactory extends TWGManagedObjectFactory {

    //  Class name of the type of ManagedObject serviced by this factory
    public static final String MO_CLASS = "com.syrerio.twg.tier.DummyTieredManagedObject";

    //  Class name of this subsystem.
    private static final String CLASSNAME = "com.syrerio.twg.tier.Tier1ManagedObjectFactory";

    //  Class version.
    private static final int CLASS_VERSION = 1;

    //  Special class that provides a shadowed view of the TieredManagedObjectAddressEntry persistent
    //  class.
    private static final String ADDRESSSHADOWCLASS = "com.syrerio.twg.tier.TieredManagedObjectAddressEntryShadow";

    //  Class where NLS resources for this subsystem may be found.
    private static final String ADDRESSNLSCLASS = "com.syrerio.twg.tier.TieredResources";

    //  String resource id describing the name of this type of ManagedObject
    private static final String MONAME = "tier1mof.name";

    //  The single instance of this class
    private static Tier1ManagedObjectFactory factory;

    //  Protocol modules supported by Tier 1 management.
    private static ProtocolModule[] protocolModules;

    //  Simple text data
    private final static int UNICODE_TEXT_DATA =                                  0x0001;

    /**
     * Caps the discovery split in three places: it sizes the element array, it is the capacity
     * given to the queue batch, and it is the divisor for addresses per element. All three change
     * together through this value.
     */
    private static final int MAX_THREADS_PER_DISCOVERY = 5;

    /**
     * Holds the pass that is running or ran last and is replaced by every StartDiscoveryPass;
     * stopDiscovery dereferences it directly, so it requires a pass to have been started.
     */
    private DiscoveryThread discoveryThread;

    /**
     * Constructor for Tier1ManagedObjectFactory
     */
    public Tier1ManagedObjectFactory () throws ClassNotFoundException {
        // Delegates with MO_CLASS so both constructors share the same setup.
        this(MO_CLASS);
    }

    /**
     * Constructor for Tier1ManagedObjectFactory
     *
     * @param className class name of the type of ManagedObject serviced by this factory
     */
    public Tier1ManagedObjectFactory (String className) throws ClassNotFoundException {
        super(className);

        //  While we're at it...schedule even for the certificate expiration manager.
        Tier1CertificateExpirationManager t1cem = new Tier1CertificateExpirationManager();
        // The certificate expiration manager is scheduled on every construction, so each instance
        // built adds another scheduled manager.
        TWGQueueTimer.enqueue(t1cem, 60000L, false);
                Tier1CertificateExpirationManager.publishTypes();

        // Publishes this instance as the singleton before the module array is filled. getFactory
        // returns null until a constructor reaches this line, and the instance built last wins.
        factory = this;

                SetDiscoverySupported(true);
        setCreateFilterEnabled(false);
        setPingType(0);

        setAddObjectClassname("add.object.title", null);

        //  Resolve the name for this type of ManagedObject
        setName(MONAME, ADDRESSNLSCLASS);

        //  Attach the protocol modules.
        protocolModules = new ProtocolModule[3];
        // The array is static, so the last constructor's modules are used by every instance. Its
        // order fixes the order of the manualCreateCheck calls in addNewObject, and its length is
        // part of the listener's expected response count.
        protocolModules[0] = new TierModuleWindows();
        protocolModules[1] = new TierModuleSSH();
        protocolModules[2] = new CIMModule();
    }

    /**
     * Singleton factory method.
     */
    public static Tier1ManagedObjectFactory getFactory() {
        return factory;
    }

        /**
         * Called whenever a discovery pass is started in the TWG engine.  The
         * factory needs to initiate discovery (which may take awhile, so
         * should be handled asynchronously) and make any defined ManagedObjects.
         */
        public void StartDiscoveryPass() throws ManagedObjectFactoryDiscoverException
        {
        // A pass still running when a new one is requested is stopped, not joined. The new thread
        // starts at once, so the old thread may still be doing its cleanup while the new one runs.
        if ((discoveryThread != null) && (discoveryThread.isAlive()))
        {
            if (TWGRas.isTraceTIER)
                TWGRas.debugH(72057594037927936L, "Aborting last Tier 1 discovery");
            stopDiscovery();

            discoveryThread = null;
        }
        else if (TWGRas.isTraceTIER)
            TWGRas.debugH(72057594037927936L, "Creating new Tier 1 discovery");

        // Each pass gets a fresh DiscoveryThread because a Java Thread can only be started once.
        discoveryThread = new DiscoveryThread(this);
        discoveryThread.startThread();
    }

    public void stopDiscovery()
    {
        // Signals the current pass and its queued elements to stop and returns without waiting for
        // them to finish.
        discoveryThread.stopThread();
    }

    /**
     * Runs one discovery pass off the caller's thread: it queries SLP, splits the addresses among
     * up to MAX_THREADS_PER_DISCOVERY queue elements, and waits for the batch to go idle. It then
     * stops and removes every element it created. Being static, it reaches the factory only
     * through tierMof.
     */
    private static class DiscoveryThread extends Thread
    {
        private Tier1ManagedObjectFactory tierMof;
        private boolean stopThread;

        private QueueBatch discQueueBatch;

        /**
         * run fills these slots in index order, and unused slots stay null, which is why both stop
         * loops test for null.
         */
        private DiscoveryElement[] discoveryElements = new DiscoveryElement[MAX_THREADS_PER_DISCOVERY];
        
        public DiscoveryThread(Tier1ManagedObjectFactory tierMof)
        {
            super("Tier1 Discovery");

            this.tierMof = tierMof;
            
            // One batch per pass, sized with the same cap as the element array.
            discQueueBatch = new QueueBatch("Tier1 Discovery", MAX_THREADS_PER_DISCOVERY, true, 0);
        }

        public void startThread()
        {
            stopThread = false;

            super.start();
        }

        public void stopThread()
        {
            stopThread = true;
            // Each element is flagged before it is removed from the batch, so an element already
            // inside process sees the flag before its next address.
            for (int i = 0; i < discoveryElements.length; i++)
            {
                if (discoveryElements[i] != null)
                {                   
                    discoveryElements[i].stopThread();                        
                    discQueueBatch.remove(discoveryElements[i]);
                }
            }
            
            // Interrupting the discovery thread ends its idle wait early. After that, run's own
            // cleanup repeats the stop-and-remove over the same elements.
            interrupt();
        }

        public void run()
        {
            if (TWGRas.isTraceTIER)
                TWGRas.debug(72057594037927936L, "Tier1ManagedObjectFactory:DiscoveryThread: Tier 1 discovery thread started");

            // These three arrays are read as parallel columns, where entry k of each describes one
            // attribute. An attribute added or removed must change all three at the same index;
            // each holds fifteen entries.
            final String[] attrIds = {
                "MO.OpSys",
                "MO.SSHVersion",
                "MO.SSHFingerprint",
                "MO.IPaddrs",
                "NativeMO.path",
                "slp-service-type",
                "slp-url",
                "NativeMO.uniqueid",
                "MO.UUID",
                "MO.MachineTypeModel",
                "MO.SerialNumber",
                "MO.LparID",
                "MO.URL",
                "MO.WBEMPort",
                "slp-mo"
            };
            final int[] attrTypes = {
                0,
                0,
                0,
                1,
                0,
                0,
                0,
                2,
                9,
                0,
                0,
                0, 
                0, 
                4, 
                0
            };
            final String[] hintStrings = {
                "",
                "",
                "",
                "slp:ip-address",
                "",
                "service:management-software.IBM:director-agent",
                "",
                "slp:uid",
                "slp:uuid",
                "slp:machinetype-model",
                "slp:serial-number",
                "slp:lparid",
                "slp:web-url",
                "slp:wbem-port",
                "com.syrerio.twg.tier.TieredManagedObject"
            };

            // Built once per pass and handed to the SLP query. Results are read back by attribute
            // id, so renaming an id here also requires renaming it in the lookup below.
            AttributeHintList attributeHintList = new AttributeHintList(attrIds, attrTypes, hintStrings);

            // The query may return null; then no elements are created, and run goes straight to
            // its cleanup.
            AttributeHintList[] ahintlists = ProtocolModule.slpDiscovery(attributeHintList);

            if (ahintlists != null)
            {
                if (TWGRas.isTraceTIER)
                    TWGRas.debug(72057594037927936L, "Tier1ManagedObjectFactory:DiscoveryThread: Processing results of slpDiscovery " + ahintlists);

                // Holds distinct address strings in first-seen order. The elements get subList
                // views of this list, so it must not be structurally changed after they are
                // enqueued.
                ArrayList addresses = new ArrayList(256);

                for (int i = 0; i < ahintlists.length; i ++)
                {
                    AttributeHintList ahl = ahintlists[i];

                        // Only the first entry of each result's MO.IPaddrs is used. A result with
                        // no addresses, or with a first address that is blank after trimming, is
                        // logged and skipped.
                        TWGStringArray ips = (TWGStringArray)ahl.getAttributeValue("MO.IPaddrs");

                        String ipaddr = null;
                        if (ips != null && ips.getLength() > 0)
                            ipaddr = ips.getValueAt(0);

                        if (ipaddr == null)
                    {
                        if (TWGRas.isTraceTIER)
                            TWGRas.debug(72057594037927936L, "Tier1ManagedObjectFactory:DiscoveryThread: Invalid ip address received : " + ipaddr);
                    }
                        else if (ipaddr.trim().length() == 0)
                    {
                        if (TWGRas.isTraceTIER)
                            TWGRas.debug(72057594037927936L, "Tier1ManagedObjectFactory:DiscoveryThread: Zero length ip address : " + ipaddr);
                    }
                        else if(!addresses.contains(ipaddr))
                    {
                        addresses.add(ipaddr);
                    }
                }

                // Integer division picks the split. For 12 addresses, 12 / 5 = 2, so elements 0 to
                // 3 get [0,2), [2,4), [4,6) and [6,8), and the last one gets [8,12), four
                // addresses. With fewer than five addresses the quotient is 0, and the branch
                // below gives each address its own element.
                int addrPerThread = addresses.size() / MAX_THREADS_PER_DISCOVERY;
                
                if (TWGRas.isTraceTIER)
                    TWGRas.debugH(72057594037927936L, "Tier 1 addrPerThread = " + addrPerThread);

                if (addrPerThread > 0)
                {
                    for (int i = 0; i < MAX_THREADS_PER_DISCOVERY; i++)
                    {                        
                        // The last element takes everything from its start index to the end, so
                        // the remainder left by the integer division is not lost.
                        if (i == MAX_THREADS_PER_DISCOVERY - 1)
                        {
                            if (TWGRas.isTraceTIER)
                                TWGRas.debugH(72057594037927936L, "Tier 1 Discovery element from " + i * addrPerThread + " to " + addresses.size());
                                
                            discoveryElements[i] = new DiscoveryElement(this, addresses.subList(i * addrPerThread, addresses.size()));
                        }
                        else
                        {
                            if (TWGRas.isTraceTIER)
                                TWGRas.debugH(72057594037927936L, "Tier 1 Discovery element from " + i * addrPerThread + " to " + (i + 1) * addrPerThread);

                            discoveryElements[i] = new DiscoveryElement(this, addresses.subList(i * addrPerThread, (i + 1) * addrPerThread));
                        }
                        
                        //  A queue element controlls the execution of a thread out of a thread pool...
                        discQueueBatch.enqueue(discoveryElements[i]);
                    }
                }
                else if (addresses.size() > 0)
                {
                    // Here the size is between 1 and 4, so i stays inside the element array and
                    // each element gets a one-address subList.
                    for (int i = 0; i < addresses.size(); i++)
                    {
                        if (TWGRas.isTraceTIER)
                            TWGRas.debugH(72057594037927936L, "Tier 1 Discovery element from " + i + " to " + (i+1));

                        //  A queue element controlls the execution of a thread out of a thread pool...
                        discoveryElements[i] = new DiscoveryElement(this, addresses.subList(i, i+1));     
                        discQueueBatch.enqueue(discoveryElements[i]);
                    }                    
                }
            
                // Blocks this thread until the batch reports idle, while the queued elements run
                // addNewObject.
                if (discQueueBatch != null)
                    discQueueBatch.waitForIdle();
            }

            stopThread = true;
            
            if (discQueueBatch != null)
            {
                //  In case the idle wait finished because the thread was interrupted, need to stop everything...
                for (int i = 0; i < discoveryElements.length; i++)
                {
                    if (discoveryElements[i] != null)
                    {                   
                        discoveryElements[i].stopThread();                        
                        discQueueBatch.remove(discoveryElements[i]);
                    }
                }
            } 

            if (TWGRas.isTraceTIER)
                TWGRas.debug(72057594037927936L, "Tier1ManagedObjectFactory:DiscoveryThread: Tier 1 discovery thread finished");
        }
    }

    /**
     * A unit of queued work. process feeds each address in its slice, in list order, to the owning
     * factory's addNewObject, with no name and no protocol.
     */
    private static class DiscoveryElement implements QueueElement
    {
        private DiscoveryThread discoveryThread;
        private List addresses;
        private boolean stopThread;

        public DiscoveryElement(DiscoveryThread discoveryThread, List addresses)
        {
            this.discoveryThread = discoveryThread;
            this.addresses = addresses;
        }
        
        /**
         * Only sets a flag. process checks it before each address, so an addNewObject call already
         * under way, with its network checks, runs to completion.
         */
        public void stopThread()
        {
            stopThread = true;
        }
        
        /**
         * qType is not read here.
         */
        public void process(int qType)
        {
            if (TWGRas.isTraceTIER)
                TWGRas.debugH(72057594037927936L, "Tier 1 discovery element started " + this);
                
            for (int i = 0; i < addresses.size(); i++)
            {
                if (stopThread)
                    break;
                    
                // The returned byte is ignored, so discovery outcomes show up only in
                // addNewObject's trace output.
                discoveryThread.tierMof.addNewObject(null, null, (String)addresses.get(i));
            }

            if (TWGRas.isTraceTIER)
                TWGRas.debugH(72057594037927936L, "Tier 1 discovery element finished " + this);
        }
    }

    /**
     * Determines whether the named ManagedObject matches the identified ManagedObjectFactory.
     *
     * @param mofInstanceOf display and message ids for target state
     * @param mo ManagedObject to be checked
     *
     * @return whether the match is true
     */
    public byte instanceOf(TWGMofInstanceOf mofInstanceOf, TWGManagedObject mo) {
        // Any TieredManagedObject yields 2 and anything else yields 3; mofInstanceOf is not
        // consulted.
        if (mo instanceof TieredManagedObject)
            return 2;

        return 3;
    }

    /**
     * Package-private access to the shared static array itself, not a copy, so a caller's changes
     * to its elements are seen by addNewObject.
     */
    ProtocolModule[] getModules () {
        return protocolModules;
    }

    /**
     * Called when a command is received via the service node.
     * In the Tier1ManagedObjectFactory, the only command we care about is
     * AddNewObject.  Get the input arguments, then call the appropriate method.
     * The caller expects an output parameter describing the result of the add.
     */

    void serverCommandReceived (com.syrerio.twg.libs.Command command) {
        // Only command code 1 is handled. Any other code returns without adding an output
        // parameter.
        switch ((int)command.CommandCode()) {
            case 1:
                // Starts at 3, so if reading either input parameter throws, the caller still gets
                // an output byte of 3.
                byte result = 3;
                try {
                    // Input parameter 0 is the name and 1 is the address. The protocol argument is
                    // always null on this path.
                    String name = (String)command.GetObjectFromInputParm(0);
                    String address = (String)command.GetObjectFromInputParm(1);
                    result = addNewObject(name, null, address);
                } catch (ObjectStreamException e) {
                } catch (ClassNotFoundException e) {
                }
                // The output byte is added whether or not the add ran, so callers find an output
                // parameter unless serialization fails.
                try {
                    command.AddObjectAsOutputParm(new Byte(result));
                } catch (NotSerializableException e) {
                    //  Really shouldn't be in this situation.
                }
            break;
        }
    }

    /**
     * Adds a new object for the given address.
     *
     *  @param name friendly name for this node
     *  @param protocol name of protocol to use
     *  @param address string hostname or address for node
     */
    private byte addNewObject (String name, String protocol, String address) {
        // Result keeps 3 on any path that assigns nothing else. Examples are a host that resolves
        // but sets neither flag bit tested below, or an IPC host with no NativeMO.uniqueid.
        // protocol is only written to the trace.
        byte result = 3;
        if (TWGRas.isTraceTIER)
            TWGRas.debug(72057594037927936L,
                "Tier1: addNewObject name = " + name + ", protocol = " + protocol + ", address = " + address);

        //  Get the IP address
        InetAddress destAddress = null;
        try {
            // Accepts a host name or a literal address. On failure, result becomes 1 and
            // destAddress stays null, which skips every check below.
            destAddress = InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            if (TWGRas.isTraceTIER)
                TWGRas.debug(72057594037927936L, "Tier1: Can't resolve IP address for host \"" + address + "\"");
            result = 1;
        }

	    //  If we have an address, lookup the missing attributes
        if (destAddress != null) {
            // These arrays must stay identical to those in getAttributesForDiscovery, whose
            // javadoc calls the two lists equivalent. They are index-aligned columns, so edits go
            // at the same position in all three.
            final String[] attrIds = {
                "MO.IPaddrs",
                "MO.IPhosts",
                "MO.OpSys",
                "MO.OpSysMajVer",
                "MO.OpSysMinVer",
                "NativeMO.path",
                "NativeMO.uniqueid",
                "MO.UUID",
                "MO.MachineTypeModel",
                "MO.SerialNumber",
                "MO.SSHVersion",
                "MO.SSHFingerprint",
                "MO.LparID",
                "MO.URL",
                "MO.WBEMPort",
                "slp-service-type"
            };
            final int[] attrTypes = {
                1,
                1,
                0,
                2,
                2,
                0,
                2,
                9,
                0,
                0,
                0,
                0,
                0,
                0,
                4,
                0
            };
            final String[] hintStrings = {
                "slp:ip-address",
                "",
                "",
                "",
                "",
                "",
                "slp:uid",
                "slp:uuid",
                "slp:machinetype-model",
                "slp:serial-number",
                "",
                "",
                "slp:lparid",
                "slp:web-url",
                "slp:wbem-port",
                "service:management-software.IBM:director-agent"
            };

            // This is the list handed to the connection listener and later read for
            // NativeMO.uniqueid, MO.IPaddrs and the duplicate lookup. Each probe gets its own
            // separate list.
            final AttributeHintList attributeHintList = new AttributeHintList(attrIds, attrTypes, hintStrings);

        TWGStringArray ipAddresses = new TWGStringArray();
        ipAddresses.appendValue(destAddress.getHostAddress());	//	Always have an address.

        attributeHintList.setAttributeValue("MO.IPaddrs", ipAddresses);

        // getCanonicalHostName returns the literal address text when no name is found, so
        // MO.IPhosts is set only when a lookup produced a real name.
        if (!destAddress.getHostAddress().equals(destAddress.getCanonicalHostName())) {
                //  If the hostname isn't equal to the host address, we'll add it to our list of names
                TWGStringArray hostnames = new TWGStringArray();
                hostnames.appendValue(destAddress.getCanonicalHostName());
                attributeHintList.setAttributeValue("MO.IPhosts", hostnames);
        }

            // Special check for the IPC netmgr commands.
            int num_interfaces = 0;
            Vector interfaces = new Vector();
            try
        {
                // Asks the service node's NetMgr destination for interface names, with command
                // code 17 and a four-byte input. A thrown exception or a nonzero return code
                // leaves interfaces empty, and the IPC checks below are then skipped.
                Command cmd = new Command(17L);
                cmd.SetDestinationAddress("NetMgr");
                byte inputParm[] = new byte[4];
                IntelByteBuffer.WriteLONG(inputParm, 1, 0);
                cmd.AttachInputParm(inputParm);
                TWGServerServiceNode.GetServiceNode().SendCommand(cmd);
                if (cmd.ReturnCode() == 0)
            {
                    // Output parameter 0 holds the interface count as an unsigned short at offset
                    // 0. Parameters 1 through that count each hold one name.
                    num_interfaces = IntelByteBuffer.ReadUSHORT(cmd.OutputParm(0),0);
                    for (int ifaceIndex=0;ifaceIndex<num_interfaces;ifaceIndex++)
                {
                        String intname = IntelByteBuffer.ReadCompUnicode(cmd.OutputParm(1+ifaceIndex),0);
                        interfaces.add(intname);
                    }
                }
            }
                catch(ServiceNodeException snx)
        {
            if (TWGRas.isTraceTIER)
                        TWGRas.debug(72057594037927936L, "Tier1: addNewObject: ServiceNodeException : " + snx) ;
            }
                catch(InterruptedException ix)
        {
            if (TWGRas.isTraceTIER)
                        TWGRas.debug(72057594037927936L, "Tier1: addNewObject: InterruptedException : " + ix) ;
                }
            // End of Special check for the IPC netmgr commands.

            //  Contact each protocol module to see if the given host is available with that protocol
            TierConnectionListener connectionListener = new TierConnectionListener(interfaces.size() + protocolModules.length, attributeHintList);

                // Special case for IPC
                for (int i = 0; i < interfaces.size(); i++)
        {
                    // One IPC check runs per reported interface, each with its own list. Its
                    // NativeMO.path is the trimmed interface name, then two colons, then the
                    // address as the caller wrote it, not the resolved form.
                    String iface = (String)interfaces.elementAt(i);

                    if (TWGRas.isTraceTIER)
                        TWGRas.debug(72057594037927936L, "Tier1: addNewObject: Special case IPC check with protocol : " + iface + " Address  : " + address);

                    AttributeHintList tempAttributeHintList = new AttributeHintList(attrIds, attrTypes, hintStrings);

            TWGStringArray tempIpAddresses = new TWGStringArray();
            tempIpAddresses.appendValue(destAddress.getHostAddress());	//	Always have an address.

            tempAttributeHintList.setAttributeValue("MO.IPaddrs", tempIpAddresses);
                    tempAttributeHintList.setAttributeValue("NativeMO.path", new TWGString(iface.trim() + "::" + address));

                    // A new TierModuleIPC is made for each interface and is not part of the static
                    // module array.
                    TierModuleIPC tierModuleIPC = new TierModuleIPC();
                    // The listener was sized as interfaces.size() plus protocolModules.length,
                    // which is one per manualCreateCheck issued here and in the next loop.
                    // waitForAllResponses depends on that count, so adding or removing a check
                    // must change the size too.
                    tierModuleIPC.manualCreateCheck(new InetSocketAddress(destAddress, tierModuleIPC.getDefaultPort()), tempAttributeHintList, connectionListener);
                }
            // End of Special case for IPC.

                for (int i = 0; i < protocolModules.length; i++)
        {
                    // Each module gets its own fresh list with no MO.IPaddrs set, unlike the IPC
                    // lists, and is probed at its own default port.
                    AttributeHintList tempAttributeHintListCim = new AttributeHintList(attrIds, attrTypes, hintStrings);
                    protocolModules[i].manualCreateCheck(new InetSocketAddress(destAddress, protocolModules[i].getDefaultPort()), tempAttributeHintListCim, connectionListener);
                }
            // Blocks until every issued check has reported, so addNewObject takes as long as the
            // slowest check.
            connectionListener.waitForAllResponses();

            //  See if any modules found the host.
            byte protoFlags = connectionListener.getProtocols();

                // Bit 8 is tested first, and the trace text calls it IPC. When it is set, bit 4 is
                // never looked at.
                if ((protoFlags&8) != 0) {

                    TWGRas.debug(72057594037927936L, "Tier1: IPC found : " + address);

                    DataValue uidDataValue = attributeHintList.getAttributeValue("NativeMO.uniqueid");

                    if (uidDataValue != null) {
                // The unique id is cast to TWGLong and looked up among native managed objects; any
                // match means the host is already known and the result is 2.
                long uniqueId = ((TWGLong)uidDataValue).getValue();
                List moList = TWGManagedObject.FindByAttributeValue("com.syrerio.twg.engine.TWGNativeManagedObject", "NativeMO.uniqueid", new TWGLong(uniqueId));
                if (moList != null && moList.size() > 0) {
                    if (TWGRas.isTraceTIER)
                        TWGRas.debug(72057594037927936L, "Tier1: IPC Found : NMO Already exist. " + address) ;

                    result = 2;
                } else {
                    // Make an NM object
                    TWGStringArray addresses = (TWGStringArray)attributeHintList.getAttributeValue("MO.IPaddrs");

                    if (TWGRas.isTraceTIER)
                        TWGRas.debug(72057594037927936L, "Tier1: IPC Found : NMO does not exist. adding " + address) ;

                    // A native add command goes out for every interface paired with every address
                    // in MO.IPaddrs, and each command overwrites result. The value returned
                    // therefore reflects the last command. For 2 interfaces and 1 address, two
                    // commands are sent, and the second one's return code decides the result.
                    for (int i = 0; i < interfaces.size(); i++) {
                        for (int j = 0; j < addresses.getLength(); j++) {
                            NativeManagedObjectAddObject addcmd = null;
                            // A null name is sent as an empty string.
                            if (name == null) {
                                addcmd = new NativeManagedObjectAddObject("",(String)interfaces.get(i), addresses.getValueAt(j), 0L);
                            } else {
                                addcmd = new NativeManagedObjectAddObject(name,(String)interfaces.get(i), addresses.getValueAt(j), 0L);
                            }

                            // A thrown exception is logged as an error and leaves result as the
                            // previous command set it, or 3 if no earlier command returned.
                            try {
                                TWGServerServiceNode.GetServiceNode().SendCommand(addcmd);
                                // Return code 0 gives result 0, 1 gives 1, and any other code
                                // gives 3.
                                if (addcmd.ReturnCode() == 0L) {
                                    if (TWGRas.isTraceTIER)
                                        TWGRas.debug(72057594037927936L, "Tier1: IPC found : add success. " + address) ;

                                    result = 0;
                                } else if (addcmd.ReturnCode() == 1L) {
                                    result = 1;

                                    if (TWGRas.isTraceTIER)
                                        TWGRas.debug(72057594037927936L, "Tier1: IPC found : invalid address. " + address) ;

                                } else {

                                    if (TWGRas.isTraceTIER)
                                        TWGRas.debug(72057594037927936L, "Tier1: IPC found : no protocols " + address) ;

                                    result = 3;
                                }
                            } catch (com.syrerio.twg.libs.ServiceNodeException sne) {
                                TWGRas.error(72057594037927936L, "Tier1: ServiceNodeException sending NativeManagedObjectAddObject", sne);
                            } catch (InterruptedException ie) {
                                TWGRas.error(72057594037927936L, "Tier1: InterruptedException sending NativeManagedObjectAddObject", ie);
                            }
                        }
                    }
                }
            }
                } else if ((protoFlags&4) != 0) {
                    //  Final checks - have we seen this guy before?  If so, exit with a duplicate result.
                    long moid = Tier0ManagedObjectFactory.findByAttributeHintList(attributeHintList);
                    // A lookup answer of 0 is treated as no existing object, so a
                    // TieredManagedObject is constructed from name, destAddress, protoFlags and
                    // attributeHintList, without keeping the reference.
                    if (moid == 0) {
                        //  OK - We have a net whacking new node to publish to the world.  Let's do it!
                        new TieredManagedObject(name, destAddress, protoFlags, attributeHintList);

                    // This will create the new Filter ...
                    if ((protoFlags&4) != 0)
            		{
                    	TierFilterGenerator.makeTier1FilterIfNeeded();
            		}
            	else
            	   {
                    	TierFilterGenerator.makeTier0FilterIfNeeded();
            	   }

                        result = 0;
                    } else {
                        //  Bummer.  We've seen this node.  Find the managed object (node).  Then,
                        //  if the IP address coming in from the user isn't currently in the node's address
                        //  list, add it to the list.  Make the new address be the default.
                        TWGManagedObject managedObject = TWGManagedObject.getManagedObjectByID(TWGPersistentObject.toPersistID(moid));
                        // If no object comes back for the id, nothing is changed, but the result
                        // is still 2.
                        if (managedObject != null) {
                            // Rebuilds the address list with the entered address first and the old
                            // ones after it, skipping the old copy of the entered one. With old
                            // list [A, B] and entered B, the new list is [B, A]; with entered C,
                            // it is [C, A, B].
                            TWGStringArray newIpAddresses = new TWGStringArray();
                            newIpAddresses.appendValue(destAddress.getHostAddress());	//	New becomes default

                            TWGStringArray oldAddresses  = (TWGStringArray)managedObject.getAttributeValue("MO.IPaddrs",null);
                            for (int i = 0; i < oldAddresses.getLength(); i++) {
                                if (!oldAddresses.getValueAt(i).equals(destAddress.getHostAddress()))
                                    newIpAddresses.appendValue(oldAddresses.getValueAt(i));
                            }

                            managedObject.setAttributeValue("MO.IPaddrs", newIpAddresses);

                            //  Assumes immediate ping will make status changes noticeable in the GUI.
                            managedObject.startPing();
                        }

                        result = 2;
                    }
                }
            }
        // Outcomes as set above: 0 after a successful add, 1 after an unresolved host or a native
        // add answering 1, 2 when the host is already known, and 3 otherwise.
        return result;
    }

    /**
     * Returns the AttributeHintList used to create new handles.  This list is
     * equivalent to the one used when adding a new object.
     */
    public static AttributeHintList getAttributesForDiscovery () {
        // Builds a new list on every call from the same sixteen attributes, types and hints that
        // addNewObject uses, so the two definitions must be changed together.
        final String[] attrIds = {
            "MO.IPaddrs",
            "MO.IPhosts",
            "MO.OpSys",
            "MO.OpSysMajVer",
            "MO.OpSysMinVer",
            "NativeMO.path",
            "NativeMO.uniqueid",
            "MO.UUID",
            "MO.MachineTypeModel",
            "MO.SerialNumber",
            "MO.SSHVersion",
            "MO.SSHFingerprint",
            "MO.LparID",
            "MO.URL",
            "MO.WBEMPort",
            "slp-service-type"
        };
        final int[] attrTypes = {
            1,
            1,
            0,
            2,
            2,
            0,
            2,
            9,
            0,
            0,
            0,
            0,
            0,
            0,
            4,
            0
        };
        final String[] hintStrings = {
            "slp:ip-address",
            "",
            "",
            "",
            "",
            "",
            "slp:uid",
            "slp:uuid",
            "slp:machinetype-model",
            "slp:serial-number",
            "",
            "",
            "slp:lparid",
            "slp:web-url",
            "slp:wbem-port",
            "service:management-software.IBM:director-agent"
        };

        return new AttributeHintList(attrIds, attrTypes, hintStrings);
    }

	/**
	 * Returns the CLASSNAME constant, whose text is this class's fully qualified name.
	 */
	public String getManageableComponentType() {
		return CLASSNAME;
	}
}
