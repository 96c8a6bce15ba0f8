package com.ibm.usmi.services.discovery;

import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceListStatus;
import com.ibm.usmi.services.manageableelement.IManageableElement;

import java.util.List;

/**
 * Interface definition for the Extended Discovery Service. This service is used find the element(s) that can be
 * discovered as well as request that elements be discovered. Also, this interface can be used to cancel a
 * previously submitted request, as well as register listeners to be notified when an element is discovered. <br>
 * <p/>
 * 
 * @see com.ibm.usmi.services.discovery.ExtendedDiscoveryModuleAttributes
 * @see com.ibm.usmi.services.discovery.ExtendedDiscoveryModuleConfiguration
 * @see com.ibm.usmi.services.discovery.ExtendedDiscoveryModuleDefinition
 * @see com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener
 * 
 * @ibm-spi
 */
public interface IExtendedDiscoveryService {
	
    /** Copyright notice. */
    String             COPYRIGHT    = "\n\nLicensed Materials - Property of IBM\n\n"
                                             + "(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\n"
                                             + "US Government Users Restricted Rights - Use, duplication or\n"
                                             + "disclosure restricted by GSA ADP Schedule Contract with\n"
                                             + "IBM Corp.\n\n\n";

	/** The service name used to identify this service to the service registry. */
	public final static String SERVICE_NAME = IExtendedDiscoveryService.class
			.getName();

	/**
	 * Returns information about all of the discovery manager plug-ins loaded by
	 * this service.
	 * <p>
	 * This method should not return <code>null</code>. If no modules are found,
	 * the method should return an empty array.
	 * 
	 * @return ExtendedDiscoveryModuleDefinition[] - list of discovery manager
	 *         definitions.
	 */
	public ExtendedDiscoveryModuleDefinition[] getExtendedDiscoveryModules();

	/**
	 * Returns information about the discovery manager plug-ins loaded by
	 * this service.
	 * <p>
	 * This method should not return <code>null</code>. If no modules are found,
	 * the method should return an empty array.
	 * 
	 * @param filter
	 *            - array of module definition identifiers: if <code>null</code>
	 *            , then information about all of the modules are returned. If
	 *            an empty array, then <b>no</b> information is returned.
	 * 
	 * @return ExtendedDiscoveryModuleDefinition[] - list of discovery manager
	 *         definitions.
	 */
	public ExtendedDiscoveryModuleDefinition[] getExtendedDiscoveryModules(
			String[] filter);

	/**
	 * Returns the discovery configurations for the specified modules. The
	 * <i>ids</i> parameter specifies the discovery module IDs from which the
	 * configurations will be returned. When <i>ids</i> is null, all discovery
	 * configurations for each discovery definition will be returned.
	 * 
	 * @param ids
	 *            - an array of module definition IDs from which the <i>discovery
	 *            configurations</i> will be returned or <code>null</code> (to
	 *            return information for all discovery modules).
	 * 
	 * @return ExtendedDiscoveryModuleConfiguration[] - a list of discovery
	 *         configurations.
	 */
	public ExtendedDiscoveryModuleConfiguration[] getExtendedDiscoveryModuleConfigurations(
			String[] ids);

	/**
	 * Runs discovery on a set of element(s) using default attributes for each
	 * specified <i>discovery manager</i>. This method will return immediately.
	 * <p>
	 * To receive the status of the discovery, a listener must be provided for
	 * the discovery.
	 * <p>
	 * To stop discovering the managed elements, use the
	 * {@link #cancel(String)} method.
	 *
	 * @param elements
	 *            - an array of managed elements.
	 * @param discoveryModules
	 *            - an array of IDs of discovery modules that are to be run.
	 * @param listener
	 *            - a <i>discovery status listener</i> to notify with discovery
	 *            progress information or <code>null</code>. If
	 *            <code>null</code>, the
	 *            {@link IExtendedDiscoveryService#registerGlobalListener(IExtendedDiscoveryStatusListener)}
	 *            listener will be used.
	 * 
	 * @return String - the unique identifier for this discovery run, which can
	 *         be used to reference the discovery.
	 * 
	 * @see #discover(IManageableElement[], ResourceCollectionCriteria, IExtendedDiscoveryStatusListener)
	 * @see #discover(IManageableElement[], ExtendedDiscoveryModuleAttributes[], IExtendedDiscoveryStatusListener)
	 * @see #discover(IManageableElement[], ResourceCollectionCriteria, ExtendedDiscoveryModuleAttributes[], IExtendedDiscoveryStatusListener)
	 * @see #cancel
	 * @see IExtendedDiscoveryStatusListener
	 */
	public String discover(IManageableElement[] elements,
			String[] discoveryModules,
			IExtendedDiscoveryStatusListener listener);

	/**
	 * Runs discovery on a set of element(s) using the provided criteria for
	 * each <i>discovery manager</i>. This method will return immediately.
	 * <p>
	 * To receive the status of the discovery, a listener must be provided for
	 * the discovery.
	 * <p>
	 * To stop discovering the managed elements, use the
	 * {@link #cancel(String)} method.
	 *
	 * @param elements
	 *            - an array of managed elements.
	 * @param criteria
	 *            - the criteria that must exist on the target resource for the
	 *            collectors to query for data. A <code>null</code> value means
	 *            all resources
	 *            
	 * @param listener
	 *            - a <i>discovery status listener</i> to notify with collection
	 *            progress information or <code>null</code>. If
	 *            <code>null</code>, the
	 *            {@link IExtendedDiscoveryService#registerGlobalListener(IExtendedDiscoveryStatusListener)}
	 *            listener will be used.
	 * 
	 * @return String - the unique identifier for this discovery run, which can
	 *         be used to reference the discovery.
	 * 
	 * @see #discover(IManageableElement[], String[], IExtendedDiscoveryStatusListener)
	 * @see #discover(IManageableElement[], ExtendedDiscoveryModuleAttributes[], IExtendedDiscoveryStatusListener)
	 * @see #discover(IManageableElement[], ResourceCollectionCriteria, ExtendedDiscoveryModuleAttributes[], IExtendedDiscoveryStatusListener)
	 * @see #cancel
	 * @see IExtendedDiscoveryStatusListener
	 */
	public String discover(IManageableElement[] elements,
			ResourceCollectionCriteria criteria,
			IExtendedDiscoveryStatusListener listener);

	/**
	 * Runs discovery on a set of element(s) using the provided criteria and
	 * the given attributes for each specified discovery module. This method
	 * will return immediately.
	 * <p>
	 * To stop discovery, use the {@link #cancel(String)} method.
	 * 
	 * @param elements
	 *            - an array of managed elements.
	 * @param criteria
	 *            - the criteria that must exist on the target resource for the
	 *            collectors to query for data. A <code>null</code> value means
	 *            all resources.
	 * @param moduleAttributes
	 *            - an array of ExtendedDiscoveryModuleAttributes where each
	 *            array element defines discovery attributes for a specific
	 *            discovery module.
	 * @param listener
	 *            - the {@link IExtendedDiscoveryStatusListener} the discovery
	 *            status and events will be posted to.
	 * 
	 * @return String - the unique identifier for this discovery run, which can
	 *         be used to reference the discovery run.
	 * 
	 * @see #cancel
	 * @see IExtendedDiscoveryStatusListener
	 */

	public String discover(IManageableElement[] elements,
			ResourceCollectionCriteria criteria,
			ExtendedDiscoveryModuleAttributes[] moduleAttributes,IExtendedDiscoveryStatusListener listener);

	/**
	 * Runs discovery on a set of element(s) using the given attributes for each
	 * specified discovery module. For all discovery modules with a null
	 * moduleAttributes element defined, the default discovery for the module
	 * will be used. To receive the status of the discovery, a
	 * {@link IExtendedDiscoveryStatusListener} will be notified.
	 * <p>
	 * The valid module identifiers are obtained through the
	 * {@link IExtendedDiscoveryService#getExtendedDiscoveryModules(String[])}
	 * method.
	 * <p>
	 * To stop discovery, use the {@link #cancel(String)} method.
	 *
	 * @param elements
	 *            - an array of managed elements.
	 * 
	 * @param moduleAttributes
	 *            - an array of ExtendedDiscoveryModuleAttributes where each
	 *            array element defines discovery attributes for a specific
	 *            discovery module. A <code>null</code> value means default
	 *            attributes (module identifier and default configuration will
	 *            be used) and a <code>null</code> entry in the moduleAttributes
	 *            array means default discovery attributes for tha module will
	 *            be used.
	 *            
	 * @param listener
	 *            - the {@link IExtendedDiscoveryStatusListener} the discovery
	 *            status and events will be posted to or <code>null</code>.
	 * 
	 * @return String - the unique identifier for this discovery run, which can
	 *         be used to reference the discovery.
	 * 
	 * @see #discover(IManageableElement[], String[], IExtendedDiscoveryStatusListener)
	 * @see #discover(IManageableElement[], ResourceCollectionCriteria, IExtendedDiscoveryStatusListener)
	 * @see #discover(IManageableElement[], ResourceCollectionCriteria, ExtendedDiscoveryModuleAttributes[], IExtendedDiscoveryStatusListener)
	 * @see #cancel
	 * @see IExtendedDiscoveryStatusListener
	 */
	public String discover(IManageableElement[] elements,
			ExtendedDiscoveryModuleAttributes[] moduleAttributes,
			IExtendedDiscoveryStatusListener listener);


	/**
	 * Cancels the discovery running or queued with the given ID.
	 * 
	 * @param discoveryId
	 *            The ID of the discovery to cancel.
	 */
	public void cancel(String discoveryId);

	/**
	 * Returns when the managed element was last collected.
	 * 
	 *
	 * @param element
	 *            -- the element to look for
	 * @param moduleIDs
	 *            -- the module ids of the collectors to check. May be null to
	 *            check all collectors
	 * 
	 * @return the collection status wrapped in ResourceListStatus objects.
	 *            
	 */
	public ResourceListStatus[] getLastCollectedDate(IManageableElement element,
			String moduleIDs[]);

	/**
	 * Register a listener to track the discovery status for any managed 
	 * element(s) that do not provide a specific listener.
	 * <p>
	 * A listener may be removed using the deregisterGlobalListener method.
	 *
	 * @param listener
	 *            - the IExtendedDiscoveryStatusListener to notify with the
	 *            discovery status and events.
	 */
	public void registerGlobalListener(IExtendedDiscoveryStatusListener listener);

	/**
	 * De-register an IExtendedDiscoveryStatusListener in order to remove it as
	 * a global listener for discovery status (it was registered with the
	 * registerGlobalListener method).
	 * 
	 * @param listener
	 *            - the IExtendedDiscoveryStatusListener to de-register.
	 * 
	 * @see #registerGlobalListener(IExtendedDiscoveryStatusListener)
	 */
	public void deregisterGlobalListener(IExtendedDiscoveryStatusListener listener);

	/**
	 * Returns when the managed element was last collected.
	 * 
	 *
	 * @param element
	 *            -- the element to look for
	 * 
	 * @return the collection status wrapped in ResourceListStatus objects.
	 *            
	 */
	public ResourceListStatus[] getLastCollectedDate(IManageableElement element);

	/**
	 * Returns which of the given managed elements have been collected.
	 * 
	 *
	 * @param elements
	 *            - the elements to check.
	 * 
	 * @return List<IManageableElement> - the elements that have been collected.
	 *           
	 */
	public List<IManageableElement> hasBeenCollected(List<IManageableElement> elements);
	
}
