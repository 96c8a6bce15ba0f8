/*
 * Finds and creates tiered managed objects. A discovery pass runs on its own thread. It queries
 * through ProtocolModule.slpDiscovery, keeps each result's first IP once, and splits the addresses
 * into queue elements that call addNewObject per address. Server commands 5 and 9 reach the same
 * method. addNewObject resolves the address, asks NetMgr for interface names, and starts IPC
 * checks plus one check per protocol module against a shared TierConnectionListener. It then acts
 * on the first of the IPC, CAS or CIM flags that answered. The static factory and protocolModules
 * fields are shared by all instances and reset by each constructor.
 */
package com.syrerio.twg.tier;

import com.syrerio.twg.engine.AttributeHintList;
import com.syrerio.twg.engine.CASModule;
import com.syrerio.twg.engine.CIMModule;
import com.syrerio.twg.engine.ManagedObjectFactoryDiscoverException;
import com.syrerio.twg.engine.NativeManagedObjectAddObject;
import com.syrerio.twg.engine.ProtocolModule;
import com.syrerio.twg.engine.TWGManagedObject;
import com.syrerio.twg.engine.TWGManagedObjectFactory;
import com.syrerio.twg.engine.TWGMofInstanceOf;
import com.syrerio.twg.engine.TWGPersistentObject;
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
 * Extends the engine factory base with discovery switched on. Every instance shares the static
 * module array, so constructing a second instance replaces the modules the first one uses.
 */
public class Tier2ManagedObjectFactory extends TWGManagedObjectFactory
{
  /**
   * Managed object classname that the no-argument constructor hands to the base constructor.
   */
  public static final String MO_CLASS         = "com.syrerio.twg.tier.DummyTieredManagedObject";
  
  private static final String CLASSNAME       = "com.syrerio.twg.tier.Tier2ManagedObjectFactory";
  
  private static final int CLASS_VERSION      = 1;


  private static final String ADDRESSSHADOWCLASS = "com.syrerio.twg.tier.TieredManagedObjectAddressEntryShadow";
  private static final String ADDRESSNLSCLASS = "com.syrerio.twg.tier.TieredResources";

  /**
   * Resource key for the factory name, resolved against ADDRESSNLSCLASS in the constructor.
   */
  private static final String MONAME = "tier2mof.name";
  
  /**
   * Holds the most recently constructed instance; getFactory returns null until some constructor
   * has run.
   */
  private static Tier2ManagedObjectFactory factory;
  
  /**
   * Shared by all instances and rebuilt on every construction; addNewObject iterates it, and its
   * length is part of the count given to the connection listener.
   */
  private static ProtocolModule[] protocolModules;

  private static final int UNICODE_TEXT_DATA  = 1;
  /**
   * Number of queue elements built when there are at least this many addresses; with fewer, one
   * element per address is used instead.
   */
  private static final int MAX_THREADS_PER_DISCOVERY  = 5;
  
  /**
   * Current discovery thread, null until the first StartDiscoveryPass; stopDiscovery calls through
   * it directly, so a pass must have been started first.
   */
  private DiscoveryThread discoveryThread;

  /**
   * Default constructor.
   */
  public Tier2ManagedObjectFactory() throws ClassNotFoundException
  {
    this(MO_CLASS);
  }
  
  /**
   * Constructor which takes the managed object classname.
   * @param moClassName the managed object classname.
   */
  public Tier2ManagedObjectFactory(String moClassName) throws ClassNotFoundException
  {
    super(moClassName);
    // Recorded statically so getFactory can return this instance to code that has no reference to
    // it.
    factory = this;
    // Configures the base factory: discovery on, create filter off, ping type zero, then the
    // add-object title key and the display name taken from the resource class.
    SetDiscoverySupported(true);
    setCreateFilterEnabled(false);
    setPingType(0);
    setAddObjectClassname("add.object.title", null);
    setName(MONAME, ADDRESSNLSCLASS);

    // Four modules in fixed order: Windows and SSH tier modules, then CIM and CAS. addNewObject
    // picks the hint list each one gets by its protocol type, not by its index.
    protocolModules = new ProtocolModule[4];
    protocolModules[0] = new TierModuleWindows();
    protocolModules[1] = new TierModuleSSH();
    protocolModules[2] = new CIMModule();
    protocolModules[3] = new CASModule();
    
  }

  /**
   * Returns the factory.
   * @return the factory.
   */
  public static Tier2ManagedObjectFactory getFactory()
  {
    return factory;
  }

  /**
   * Starts a fresh discovery pass. If the previous thread is still alive, it is told to stop (flag
   * set, thread interrupted) and replaced without waiting for it to end, so its elements may still
   * be finishing while the new pass begins.
   */
  public void StartDiscoveryPass() throws ManagedObjectFactoryDiscoverException
  {
    TWGRas.debug(4L,"StartDiscoveryPass Tier2 corwin");
    if (discoveryThread==null || !discoveryThread.isAlive())
      {
      if (TWGRas.isTraceTIER) TWGRas.debugH(72057594037927936L, "Creating new Tier 2 discovery");
      }
    else
      {
      if (TWGRas.isTraceTIER) TWGRas.debugH(72057594037927936L, "Aborting last Tier 2 discovery");
      stopDiscovery();
      discoveryThread = null;
      }
      
    discoveryThread = new DiscoveryThread(this);
    discoveryThread.startThread();
  }
  
  public void stopDiscovery()
  {
    discoveryThread.stopThread();
  }
  
  /**
   * Runs one discovery pass on a named thread. Its stopThread flag is also read by the
   * DiscoveryElement instances it queues, which check it before each address.
   */
  private static class DiscoveryThread extends Thread
  {
    private Tier2ManagedObjectFactory tierMof;
    private boolean stopThread;
  
    public DiscoveryThread(Tier2ManagedObjectFactory tierMof)
    {
      super("Tier2 Discovery");
      this.tierMof = tierMof;
    }
    
    public void startThread()
    {
      // Cleared before start so the elements of this pass keep processing addresses until
      // stopThread is called or the pass completes.
      stopThread = false;
      super.start();
    }
    
    public void stopThread()
    {
      stopThread = true;
      interrupt();
    }
    
    /**
     * Queries through slpDiscovery, keeps the first non-blank IP of each result with duplicates
     * dropped, spreads the addresses over queue elements, and waits on the batch before marking
     * itself stopped.
     */
    public void run()
    {
      if (TWGRas.isTraceTIER) TWGRas.debug(72057594037927936L, "Tier2ManagedObjectFactory:DiscoveryThread: Tier 2 discovery thread started");
      // The three arrays are parallel: entry i of each one names, types and hints the same
      // attribute, so all three must keep the same length (sixteen) and order.
      // getAttributesForDiscovery builds an identical set.
      String attrIds [] =     {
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
                              "MO.CASPort",
                              "slp-mo"
      };
      
      int attrTypes [] =      {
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
                              4,
                              0
      };
      
      String hintStrings [] = {
                              "",
                              "",
                              "",
                              "slp:ip-address",
                              "",
                              "service:management-software.IBM:usma",
                              "",
                              "slp:uid",
                              "slp:uuid",
                              "slp:machinetype-model",
                              "slp:serial-number",
                              "slp:lparid",
                              "slp:web-url",
                              "slp:wbem-port",
                              "slp:cas-port",
                              "com.syrerio.twg.tier.TieredManagedObject"
      };
      
      AttributeHintList attributeHintList = new AttributeHintList(attrIds, attrTypes, hintStrings);

      // A null result means nothing was found; no objects are added and the thread only marks
      // itself stopped.
      AttributeHintList [] ahintlists = ProtocolModule.slpDiscovery(attributeHintList);
      
      if (ahintlists != null)
      {
        
        if (TWGRas.isTraceTIER) TWGRas.debug(72057594037927936L, "Tier2ManagedObjectFactory:DiscoveryThread: Processing results of slpDiscovery " + ahintlists);
        // Keeps order of first appearance; the contains check stores each address once, so two
        // results reporting the same first IP yield a single addNewObject call.
        ArrayList addresses = new ArrayList(256);
        
        for (int i=0; i<ahintlists.length; i++)
        {
          AttributeHintList ahl = ahintlists[i];
          TWGStringArray ips = (TWGStringArray)ahl.getAttributeValue("MO.IPaddrs");
          String ipaddr = null;
          
          // Only the first IP of each result is used; results with no IP or a blank one are
          // skipped.
          if (ips != null && ips.getLength() > 0)
            ipaddr = (String)ips.getValueAt(0);

          if (ipaddr == null)
          {
            if (TWGRas.isTraceTIER) TWGRas.debug(72057594037927936L, "Tier2ManagedObjectFactory:DiscoveryThread: Invalid ip address received : " + ipaddr);
            continue;
          }
          else if (ipaddr.trim().length() == 0)
          {
            if (TWGRas.isTraceTIER) TWGRas.debug(72057594037927936L, "Tier2ManagedObjectFactory:DiscoveryThread: Zero length ip address : " + ipaddr);
            continue;
          }
          
          if (! addresses.contains(ipaddr))
            addresses.add(ipaddr);
          
        }
        
        // Integer division. Example: 12 addresses give 2 per element, so the elements cover [0,2),
        // [2,4), [4,6), [6,8), and the last takes the remainder [8,12). With 3 addresses the
        // quotient is 0, so the branch below makes one element per address.
        int addrPerThread = addresses.size()/MAX_THREADS_PER_DISCOVERY;
        
        if (TWGRas.isTraceTIER) TWGRas.debugH(72057594037927936L,"Tier 1 addrPerThread = "+addrPerThread);
        
        QueueBatch discQueueBatch = null;
        
        if (addrPerThread > 0)
          {
          discQueueBatch = new QueueBatch( "Tier1 Discovery", MAX_THREADS_PER_DISCOVERY, false, 0);
          for (int i = 0; i < MAX_THREADS_PER_DISCOVERY; i++)
            {
            QueueElement discoveryElement;
            // The last element runs from its start to the end of the list, absorbing the remainder
            // of the division.
            if ( i == (MAX_THREADS_PER_DISCOVERY-1))
              {
              if (TWGRas.isTraceTIER) TWGRas.debugH(72057594037927936L,"Tier 1 Discovery element from " +(i*addrPerThread)+" to "+addresses.size());
              // subList returns views backed by the addresses list, which is not modified after
              // this point.
              discoveryElement = new DiscoveryElement( this, addresses.subList((i*addrPerThread), addresses.size()));
              }
            else
              {
              if (TWGRas.isTraceTIER) TWGRas.debugH(72057594037927936L,"Tier 1 Discovery element from " +(i*addrPerThread)+" to "+((i+1)*addrPerThread));
              discoveryElement = new DiscoveryElement( this, addresses.subList( (i*addrPerThread),((i+1)*addrPerThread)));
              }
            discQueueBatch.enqueue(discoveryElement);
            }
          }
        else if (addresses.size() >0)
          {
          // Batch sized to the address count, with one single-address element each; zero addresses
          // create no batch at all.
          discQueueBatch = new QueueBatch("Tier1 Discovery", addresses.size(),true);
          
          for (int i = 0; i < addresses.size(); i++)
            {
            if (TWGRas.isTraceTIER) TWGRas.debugH(72057594037927936L,"Tier 1 Discovery element from " +(i)+" to "+(i+1));
            QueueElement discoveryElement;
            discoveryElement = new DiscoveryElement(this,addresses.subList(i, i+1));
            discQueueBatch.enqueue(discoveryElement);
            }
          }
        
        // Called on this thread, so the pass stays alive, and isAlive stays true for
        // StartDiscoveryPass, for as long as waitForIdle blocks.
        if (discQueueBatch != null)
          discQueueBatch.waitForIdle();
      }
      
      // Set on normal completion too, which also makes any element still running stop before its
      // next address.
      stopThread = true;
      
      if (TWGRas.isTraceTIER) TWGRas.debug(72057594037927936L, "Tier2ManagedObjectFactory:DiscoveryThread: Tier 2 discovery thread finished");
    }
  }
  
  /**
   * Queue work item holding one contiguous slice of the discovered address list.
   */
  private static class DiscoveryElement implements QueueElement
  {
    private DiscoveryThread discoveryThread;
    private List addresses;
    
    public DiscoveryElement(DiscoveryThread discoveryThread, List addresses)
    {
      this.discoveryThread = discoveryThread;
      this.addresses = addresses;
    }
    
    /**
     * Calls addNewObject for each address in order, with no name or protocol. It stops early once
     * the owning thread's stopThread flag is set.
     */
    public void process(int qType)
    {
      if (TWGRas.isTraceTIER) TWGRas.debugH(72057594037927936L,"Tier 1 discovery element started");
      for (int i = 0; i < addresses.size() && !discoveryThread.stopThread; i++)
        discoveryThread.tierMof.addNewObject(null, null,(String)addresses.get(i));
      if (TWGRas.isTraceTIER) TWGRas.debugH(72057594037927936L,"Tier 1 discovery element finished");
    }

  }
  
  
  /**
   * Answers 2 when the object is a TieredManagedObject and 3 for any other object.
   */
  public byte instanceOf(TWGMofInstanceOf mofInstanceOf, TWGManagedObject mo)
  {
    
    if (mo instanceof TieredManagedObject)
      return 2;
    else
      return 3;
  }
  
  /**
   * Package-level access to the shared module array; the array itself is returned, not a copy.
   */
  ProtocolModule [] getModules()
  {
    return protocolModules;
  }
  
  /**
   * Carries out the commands supported by this object factory.
   * 
   * @param command Command object.
   */
  void serverCommandReceived(Command command)
  {
    // Handles two command codes. Code 5 reads name, protocol and address; code 9 reads name and
    // address and passes a null protocol. Any other code leaves the command without an output
    // parameter.
    final long CREATE_RESOURCE = 9L;
    final long CREATE_SYSTEM_L2 = 5L;
    
    // 3 = failed
    byte result = 3;
    
    // Both handled cases reply with a single Byte holding addNewObject's code (0 created, 1 alert,
    // 2 updated, 3 failed), or 3 when the input parameters cannot be read.
    switch ((int) command.CommandCode())
    {
    case (int) CREATE_SYSTEM_L2:
      {
      if (TWGRas.isTraceTIER) TWGRas.debugH(72057594037927936L, "CREATE_SYSTEM L2");
      try
        {
        String name = (String) command.GetObjectFromInputParm(0);
        String protocol = (String) command.GetObjectFromInputParm(1);
        String address = (String) command.GetObjectFromInputParm(2);
        result = addNewObject(name, protocol, address);
        }
      catch (ObjectStreamException oe)
        {
        result = 3;
        }
        catch (ClassNotFoundException cn)
        {
        result = 3;
        }
      try
        {
        // A serialization failure here is swallowed, so the caller then receives no output
        // parameter.
        command.AddObjectAsOutputParm(new Byte(result));
        }
        catch (NotSerializableException ns)
        {
        }
      }
      break;

    case (int) CREATE_RESOURCE:
      {
      try
        {
        String name = (String) command.GetObjectFromInputParm(0);
        String address = (String) command.GetObjectFromInputParm(1);
        // Passing null as the protocol matches the discovery path, which also supplies a null
        // name.
        result = addNewObject(name, null, address);
        }
      catch (ObjectStreamException oe)
        {
        result = 3;
        }
        catch (ClassNotFoundException cn)
        {
        result = 3;
        }
      try
        {
        command.AddObjectAsOutputParm(new Byte(result));
        }
        catch (NotSerializableException ns)
        {
        }
      }
      break;

    }

  }
  
  /**
   * Checks which protocols the given address answers and creates or updates the matching object.
   * @return 0 created, 1 alert, 2 updated, 3 failed.
   */
  private byte addNewObject(String name, String protocol, String address)
  {
    // Starts as failed; only an unresolvable host (1) or a matching branch further down changes
    // it.
    byte result = 3;
    if (TWGRas.isTraceTIER) TWGRas.debug(72057594037927936L, "Tier2: addNewObject name = " + name + ", protocol = " + protocol + ", address = " + address );
    InetAddress destAddress = null;

    try
    {
      // Accepts a host name or a numeric address. On failure destAddress stays null and everything
      // below is skipped, leaving result at 1.
      destAddress = InetAddress.getByName(address);
    }
    catch (UnknownHostException he)
    {
      if (TWGRas.isTraceTIER) TWGRas.debug(72057594037927936L, "Tier2: Can't resolve IP address for host \"" + address + "\"");
      result = 1;
    }
    
    if (destAddress != null)
      {
      // Builds three hint lists, one per tier's attribute set, each seeded with the single
      // resolved address. Each protocol check below is handed the list that matches its type.
      AttributeHintList richAttributes = getAttributesForDiscovery();
      AttributeHintList liteAttributes = Tier1ManagedObjectFactory.getAttributesForDiscovery();
      AttributeHintList ipcAttributes = Tier0ManagedObjectFactory.getAttributesForDiscovery();
      TWGStringArray ipAddresses = new TWGStringArray();
  
      ipAddresses.appendValue(destAddress.getHostAddress());
      richAttributes.setAttributeValue("MO.IPaddrs", ipAddresses);
      liteAttributes.setAttributeValue("MO.IPaddrs", ipAddresses);
      ipcAttributes.setAttributeValue("MO.IPaddrs", ipAddresses);
  
      // Adds a host name only when reverse lookup produced one. getCanonicalHostName falls back to
      // the numeric form otherwise, the two strings are then equal, and the branch is skipped.
      if ( ! destAddress.getHostAddress().equals(destAddress.getCanonicalHostName()) )
        {
        TWGStringArray hostnames = new TWGStringArray();
  
        hostnames.appendValue(destAddress.getCanonicalHostName());
        richAttributes.setAttributeValue("MO.IPhosts", hostnames);
        liteAttributes.setAttributeValue("MO.IPhosts", hostnames);
        ipcAttributes.setAttributeValue("MO.IPhosts", hostnames);
        }
  
      TWGRas.debug(72057594037927936L, "Tier2: addNewObject: Attribute Hint Rich corwin\n" + richAttributes.toString());
      TWGRas.debug(72057594037927936L, "Tier2: addNewObject: Attribute Hint Lite corwin\n" + liteAttributes.toString());
      TWGRas.debug(72057594037927936L, "Tier2: addNewObject: Attribute Hint IPC corwin\n" + ipcAttributes.toString());
  
      // Get the interfaces available on this host before checking the protocols.
      int num_interfaces = 0;
      Vector interfaces = new Vector();
      try
      {
        /*
         * Send command to Network Mgr to find the interfaces
         */
        Command cmd = new Command(17L);
        // Command 17 to NetMgr returns the interface count as an unsigned short in output
        // parameter 0, followed by one name per further output parameter.
        cmd.SetDestinationAddress("NetMgr");
        TWGRas.debug(72057594037927936L, "Tier2: addNewObject: Command corwin "+cmd);

        byte[] inputParm = new byte[4];
        IntelByteBuffer.WriteLONG(inputParm, 1, 0);
        cmd.AttachInputParm(inputParm);
        // On a nonzero return code or either exception the interface list stays empty, so no IPC
        // checks are started and the IPC branch adds nothing.
        TWGServerServiceNode.GetServiceNode().SendCommand(cmd);

        // Get back the response
        if (cmd.ReturnCode() == 0L)
        {
          // get number of interfaces
          num_interfaces = IntelByteBuffer.ReadUSHORT( cmd.OutputParm(0), 0 );
          // get interface names
          for (int interfaceIndex = 0; interfaceIndex < num_interfaces; ++interfaceIndex )
          {
            String intname = IntelByteBuffer.ReadCompUnicode( cmd.OutputParm(1 + interfaceIndex), 0 );
            interfaces.add( intname );
            TWGRas.debug(72057594037927936L, "Tier2: addNewObject: interface " + intname);
          }
        }
      }
      catch( ServiceNodeException snx )
      {
        if (TWGRas.isTraceTIER) TWGRas.debug(72057594037927936L, "Tier2: addNewObject: ServiceNodeException : " + snx);
      }
      catch( InterruptedException ix )
      {
        if (TWGRas.isTraceTIER) TWGRas.debug(72057594037927936L, "Tier2: addNewObject: InterruptedException : " + ix);
      }
      
      // The count given to the listener covers every check started below: one per interface plus
      // one per protocol module. Example: two interfaces and four modules give six.
      TierConnectionListener connectionListener = new TierConnectionListener(interfaces.size() + protocolModules.length, Tier0ManagedObjectFactory.getAttributesForDiscovery());
  
      
      for( int i = 0; i < interfaces.size(); i++ )
      {
        String iface = (String)interfaces.elementAt(i);
        if (TWGRas.isTraceTIER) TWGRas.debug(72057594037927936L, "Tier2: addNewObject: Special case IPC check with protocol : "+iface+" Address  : "+address);
        // Each interface gets a fresh Tier0 list whose path is iface::address. After the loop,
        // ipcAttributes refers to the last interface's list, and that is the list the IPC branch
        // reads NativeMO.uniqueid from.
        ipcAttributes = Tier0ManagedObjectFactory.getAttributesForDiscovery();
        TWGStringArray tempIpAddresses = new TWGStringArray();
        tempIpAddresses.appendValue(destAddress.getHostAddress());
        ipcAttributes.setAttributeValue("MO.IPaddrs", tempIpAddresses);
        ipcAttributes.setAttributeValue("NativeMO.path", new TWGString(iface.trim()+"::"+address));
        TierModuleIPC tierModuleIPC = new TierModuleIPC();
        tierModuleIPC.manualCreateCheck(new InetSocketAddress(destAddress, tierModuleIPC.getDefaultPort()), ipcAttributes, connectionListener);
      }

      // Find out which protocols work on this host.
      for (int i=0; i < protocolModules.length; i++)
        {
        // Protocol type 32 (CAS, per the trace text) gets the rich list and type 4 (CIM) gets the
        // lite list. Any other module gets a new Tier0 list.
        if ( protocolModules[i].getProtocolType() == 32 )
          {
          TWGRas.debug(72057594037927936L, "Protocol type is CAS, using CAS corwin");
          protocolModules[i].manualCreateCheck(new InetSocketAddress(destAddress, protocolModules[i].getDefaultPort()), richAttributes, connectionListener);
          }
        else if ( protocolModules[i].getProtocolType() == 4 )
          {
          TWGRas.debug(72057594037927936L, "Protocol type is not, using CIM corwin");
          protocolModules[i].manualCreateCheck(new InetSocketAddress(destAddress, protocolModules[i].getDefaultPort()), liteAttributes, connectionListener);
          }
        else
          {
          TWGRas.debug(72057594037927936L, "Protocol type is not CIM or CAS, using L0 corwin");
          protocolModules[i].manualCreateCheck(new InetSocketAddress(destAddress, protocolModules[i].getDefaultPort()), Tier0ManagedObjectFactory.getAttributesForDiscovery(), connectionListener);
          }
        }
  
      // Wait until we hear from everyone we need to wait for
      TWGRas.debug(72057594037927936L, "Waiting for protocols corwin");

      // Blocks until the listener reports all responses, then reads the combined protocol bits.
      connectionListener.waitForAllResponses();
      byte protoFlags = connectionListener.getProtocols();
      
      TWGRas.debug(72057594037927936L, "Done Waiting for protocols corwin: " + protoFlags);

      // Figure out what to do.
      if ( (protoFlags & 8) != 0) // found IPC
      {
        // Flags are tested in priority order IPC, CAS, CIM, and only the first match acts; with
        // none of these bits set, result stays 3.
        TWGRas.debug(72057594037927936L, "Tier2: IPC found : "+address);

        // check if it already exist
        DataValue uidDataValue = ipcAttributes.getAttributeValue("NativeMO.uniqueid");
        // Without a unique id this branch does nothing and result stays 3. If a native object with
        // that id already exists, result is 2.
        if (uidDataValue != null)
        {
          // found the uid
          long uniqueId = ((TWGLong)uidDataValue).getValue();
          List moList = TWGManagedObject.FindByAttributeValue("com.syrerio.twg.engine.TWGNativeManagedObject", "NativeMO.uniqueid", new TWGLong(uniqueId) );
          // check if already exist
          if( moList != null && moList.size() > 0 )
          {
            if (TWGRas.isTraceTIER) TWGRas.debug(72057594037927936L, "Tier2: IPC Found : NMO Already exist. "+address);
            result = 2;
          }
          else
          {
            // Adds one native object per interface and address pair; example: two interfaces and
            // one address send two commands. Each reply overwrites result, so the last pair
            // decides it, and a pair that throws keeps the previous value.
            TWGStringArray addresses = (TWGStringArray)ipcAttributes.getAttributeValue("MO.IPaddrs");

            if (TWGRas.isTraceTIER) TWGRas.debug(72057594037927936L, "Tier2: IPC Found : NMO does not exist. adding "+address);
            // Add an NMO for each interface and IP address

            for (int i=0; i<interfaces.size(); ++i)
            {
              for (int j=0; j<addresses.getLength(); ++j)
              {
                NativeManagedObjectAddObject addcmd;
                // A null name is sent as an empty string.
                if (name != null)
                  {
                  addcmd = new NativeManagedObjectAddObject(name, (String)interfaces.get(i), addresses.getValueAt(j), 0L);
                  }
                else
                  {
                  addcmd = new NativeManagedObjectAddObject("", (String)interfaces.get(i), addresses.getValueAt(j), 0L);
                  }
                
                try 
                {
                  // add a NMO for the user.
                  TWGServerServiceNode.GetServiceNode().SendCommand( addcmd );
                  if( addcmd.ReturnCode() == 0L )
                  {
                    if (TWGRas.isTraceTIER) TWGRas.debug(72057594037927936L, "Tier2: IPC found : add success. "+address);
                    result = 0;
                  }                
                  else if( addcmd.ReturnCode() == 1L )
                  {
                    result = 1;
                    if (TWGRas.isTraceTIER) TWGRas.debug(72057594037927936L, "Tier2: IPC found : invalid address. " + address);
                  }
                  else
                  {
                    if (TWGRas.isTraceTIER) TWGRas.debug(72057594037927936L, "Tier2: IPC found : no protocols "+address);
                    result = 3;
                  }
                }
                catch( ServiceNodeException sne )
                {
                  TWGRas.error(72057594037927936L,"Tier2: ServiceNodeException sending NativeManagedObjectAddObject", sne);
                }
                catch( InterruptedException ie )
                {
                  TWGRas.error(72057594037927936L,"Tier2: InterruptedException sending NativeManagedObjectAddObject", ie);
                }
              }
            }
          }          
        }
        
      }
      else if ((protoFlags & 0x20) != 0) // found CAS
        {
        TWGRas.debug(72057594037927936L, "Tier2: CAS found");
        // Zero means no existing object matches the rich hint list; any nonzero value is that
        // object's id.
        long moid = Tier0ManagedObjectFactory.findByAttributeHintList(richAttributes);
        
        if (moid == 0)
          {
          // We now know we want to create the object.  Create it.
          TWGRas.debug(72057594037927936L, "Tier2: Object does not already exist, create it");
          new TieredManagedObject(name, destAddress, protoFlags, richAttributes);
          
          if ( (protoFlags & 0x20) != 0 )
            {
            TWGRas.debug(72057594037927936L, "Generating tier2 filter");
            TierFilterGenerator.makeTier2FilterIfNeeded();
            }
          else 
            {
            TWGRas.debug(72057594037927936L, "Generating tier0 filter");
            TierFilterGenerator.makeTier0FilterIfNeeded();
          	}
          TWGRas.debug(72057594037927936L, "Tier2: Reporting success for creating MO");
          result = 0;
          }
        else
          {
          TWGRas.debug(72057594037927936L, "Tier2: Object exists");
          TWGManagedObject managedObject = TWGManagedObject.getManagedObjectByID(TWGPersistentObject.toPersistID(moid));
          // Here: add the new address to the TWGManagedObject.
          if (managedObject != null)
            {
            TWGStringArray newIpAddresses = new TWGStringArray();
            newIpAddresses.appendValue(destAddress.getHostAddress());
            TWGStringArray oldAddresses = (TWGStringArray)managedObject.getAttributeValue("MO.IPaddrs", null);
            
            for (int i=0; i<oldAddresses.getLength(); i++)
              if (! oldAddresses.getValueAt(i).equals(destAddress.getHostAddress()))
                newIpAddresses.appendValue(oldAddresses.getValueAt(i));
            
            managedObject.setAttributeValue("MO.IPaddrs", newIpAddresses);
            
            managedObject.startPing();
            }
  
          result = 2;
          }
        }
      else if ((protoFlags & 4) != 0) // found CIM
        {
        TWGRas.debug(72057594037927936L, "Tier2: CIM found");
        // Same create-or-merge steps as the CAS branch, but the match and the new object both use
        // the lite hint list.
        long moid = Tier0ManagedObjectFactory.findByAttributeHintList(liteAttributes);
        if (moid == 0)
          {
          new TieredManagedObject(name, destAddress, protoFlags, liteAttributes);
  
          if ( (protoFlags & 4) != 0 )
            {
            TWGRas.debug(72057594037927936L, "Generating tier2 filter");
            TierFilterGenerator.makeTier2FilterIfNeeded();
            }
          else 
            {
            TWGRas.debug(72057594037927936L, "Generating tier0 filter");
            TierFilterGenerator.makeTier0FilterIfNeeded();
          	}
              
          result = 0;
          }
        else
          {
          // Merge identical to the CAS branch: the new address first, then the old ones after it
          // with any repeat dropped.
          TWGManagedObject managedObject = TWGManagedObject.getManagedObjectByID(TWGPersistentObject.toPersistID(moid));
          // Here: add the new address to the TWGManagedObject.
          if (managedObject != null)
            {
            TWGStringArray newIpAddresses = new TWGStringArray();
            newIpAddresses.appendValue(destAddress.getHostAddress());
            TWGStringArray oldAddresses = (TWGStringArray)managedObject.getAttributeValue("MO.IPaddrs", null);
            
            for (int i=0; i<oldAddresses.getLength(); i++)
              if (! oldAddresses.getValueAt(i).equals(destAddress.getHostAddress()))
                newIpAddresses.appendValue(oldAddresses.getValueAt(i));
            
            managedObject.setAttributeValue("MO.IPaddrs", newIpAddresses);
            managedObject.startPing();
            }
  
          result = 2;
          }
        }      
      }
    
    return result;
  }
  
  /**
   * Builds new arrays and a new list on every call, so callers such as addNewObject can set values
   * on the result without touching another caller's list. The arrays match the ones in
   * DiscoveryThread.run entry for entry.
   */
  public static AttributeHintList getAttributesForDiscovery()
  {
    String attrIdsCAS [] =       {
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
                              "MO.CASPort",
                              "slp-mo"
      };
      
      int attrTypesCAS [] =        {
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
                              4,
                              0
      };
      
      String hintStringsCAS [] =   {
                              "",
                              "",
                              "",
                              "slp:ip-address",
                              "",
                              "service:management-software.IBM:usma",
                              "",
                              "slp:uid",
                              "slp:uuid",
                              "slp:machinetype-model",
                              "slp:serial-number",
                              "slp:lparid",
                              "slp:web-url",
                              "slp:wbem-port",
                              "slp:cas-port",
                              "com.syrerio.twg.tier.TieredManagedObject"
      };
    return new AttributeHintList( attrIdsCAS, attrTypesCAS, hintStringsCAS);
  }
  
  /**
   * Reports this factory's fully qualified class name as its component type.
   */
  public String getManageableComponentType()
  {
    return CLASSNAME;
  }
  
}
