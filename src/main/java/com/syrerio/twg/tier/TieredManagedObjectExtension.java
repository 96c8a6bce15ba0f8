package com.syrerio.twg.tier;

import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.usmi.client.cim.sblimimpl.helpers.CimSubscriptionClient;
import com.ibm.usmi.kernel.discovery.USMSDiscoveryService;
import com.ibm.usmi.kernel.scheduler.USMSSchedulerService;
import com.ibm.usmi.systems.endpoint.SystemsManageableEndpoint;
import com.ibm.usmi.systems.endpoint.SystemsManageableEndpointPromotionListener;
import com.syrerio.twg.cli.CLIMODiscoveryService;
import com.syrerio.twg.engine.CLISystemsMODiscoveryProvider;
import com.syrerio.twg.engine.TWGDatabase;
import com.syrerio.twg.engine.TWGDbException;
import com.syrerio.twg.engine.TWGDefaultTask;
import com.syrerio.twg.engine.TWGExtension;
import com.syrerio.twg.engine.TWGExtensionInitException;
import com.syrerio.twg.engine.TWGExtensionTermException;
import com.syrerio.twg.engine.TWGTask;
import com.syrerio.twg.engine.TWGTaskCreationException;
import com.syrerio.twg.log.TWGRas;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tiered managed object extension.
 * It is used for initialization of the managed object classes.
 */
public class TieredManagedObjectExtension extends TWGExtension
{
	// logger
	protected static Logger logger = Logger.getLogger("com.ibm.usmi.systems");

	/** 
	 * Registers the IPC discovery module.
	 */
	public TieredManagedObjectExtension()
	{
		// Discovery failures are only traced, so the extension still constructs and loads without
		// the IPC module.
		TWGRas.debug(72057594037927936L, "Registering IPC discovery extension");
		// The module is created and registered in the same try block, so a constructor failure
		// also skips registration.
		try
		{
			IPCDiscoveryModule systemsModule = new IPCDiscoveryModule();

			USMSDiscoveryService.getInstance().addSystemsDiscoveryModule(systemsModule);
		}
		catch (Exception e)
		{
			TWGRas.debug(72057594037927936L, "Exception systemsModule " + e.toString());
		}
	}

	/**
	 * This class defines which classes participate in the event system for this
	 * extension component.
	 * @throws TWGExtensionInitException The exception is thrown if initialization is failed.
	 */
	public void InitClassRegistration() throws TWGExtensionInitException
	{
		// c holds the class currently being registered, so the exception message names the class
		// that was not found. The first missing class stops registration of the classes after it.
		String c = "";
		try
		{
			c = "com.ibm.usmi.systems.endpoint.SystemsManageableEndpoint";
			RegisterClass(c);
			c = "com.ibm.usmi.systems.endpoint.SystemsManageableEndpointFactory";
			RegisterClass(c);

			c = "com.syrerio.twg.tier.TieredManagedObject";
			RegisterClass(c);

			c = "com.syrerio.twg.tier.Tier0ManagedObjectFactory";
			RegisterClass(c);
		}
		catch (ClassNotFoundException e) //Throws ClassNotFoundException If class is not found
		{
			throw new TWGExtensionInitException("Class '" + c + "' not found: " + e);
		}
	}

	/**
	 * This class defines which class instances participate in the event system
	 * for this extension component.
	 * @throws TWGExtensionInitException The exception is thrown if initialization is failed.
	 */
	public void InitClassInstances() throws TWGExtensionInitException
	{
		// Create the TierTasks task server object
		if (TWGTask.isTaskID("Tivoli|Tier|TierTasks") == false)
		{
			// Created only when the task ID is not already known, so running initialization again
			// never makes a second TierTasks task.
			try
			{
				// This will create and initialize the task
				new TWGDefaultTask("com/syrerio/twg/tier/TierTaskServer.properties");
			}
			catch (TWGTaskCreationException e)
			{
				throw new TWGExtensionInitException(e.toString());
			}
		}

		// Lets CLI discovery handle TieredManagedObject through the generic systems provider.
		CLIMODiscoveryService.registerProvider("com.syrerio.twg.tier.TieredManagedObject", new CLISystemsMODiscoveryProvider());
	}

	/**
	 * This class is called once all classes and instances have been initialized
	 * (though the event system is not yet generally active).
	 * @throws TWGExtensionInitException The exception is thrown if initialization is failed.
	 */
	public void InitCompletion() throws TWGExtensionInitException
	{
		// The caching listeners and the promotion job listener are registered before the database
		// synchronization, so they are in place even if synchronization fails.
		ResourceCachingService resourceCachingService = BaseResourceCachingService.getInstance();

		// register USMi caching listeners
		SystemsManageableEndpoint.registerResourceCachingListeners(resourceCachingService);

		// register SystemsManageableEndpointPromotionListener
		USMSSchedulerService.getInstance().registerJobListener(SystemsManageableEndpointPromotionListener.getInstance());
		logger.log(Level.FINEST, "TieredManagedObjectExtension.Registered agent promotion listener");

		try
		{
			// With the database disabled, no synchronization takes place and this step cannot
			// fail.
			if (TWGDatabase.isEnabled() == true)
				TieredManagedObject.synchronizedObjectWithDatabase();
		}
		catch (TWGDbException dbe) //Throws TWGDbException If an error occurs while adding table extension or revisedTableInformation to this factory
		{
			throw new TWGExtensionInitException("TieredManagedObjectExtension: exception adding tables to inventory factory", dbe);
		}
	}

	/**
	 * This class is called just before unloading this extension. All event
	 * activity is still active.
	 * @throws TWGExtensionTermException If exception occurs when shutting down thread pools.
	 */
	public void TermBegin() throws TWGExtensionTermException
	{
		boolean err = false;

		// Both pools are shut down in one try block in this order, so an exception from the IPC
		// pool means the CimSubscriptionClient pool is not reached.
		try
		{
			// Shutdown any threads in the pools that the IPCDiscoveryModule and
			// CimSubscriptionClient created to handle discovery and event indications.
			IPCDiscoveryModule.terminateThreadPool();
			CimSubscriptionClient.terminateThreadPool();
		}
		catch (Exception e)
		{
			err = true;
			logger.log(Level.SEVERE, "TieredManagedObjectExtension.TermBegin: IPCDiscoveryModule/CimSubscriptionClient error shutting down thread pools.", e);
		}

		// The failure is logged with its cause first, and the thrown TWGExtensionTermException
		// carries no detail.
		if (err)
		{
			throw new TWGExtensionTermException();
		}
	}

	/**
	 * This class is called last in the shutdown process, once the event system
	 * is no longer active.
	 * @throws TWGExtensionTermException The exception is thrown if termination is failed.
	 */
	public void TermComplete() throws TWGExtensionTermException
	{
	}
}
