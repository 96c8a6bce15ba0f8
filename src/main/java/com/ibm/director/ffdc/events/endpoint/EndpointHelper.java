package com.ibm.director.ffdc.events.endpoint;

import com.ibm.director.ffdc.events.FfdcEventsActivator;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipFilter;
import com.ibm.sysmgmt.resource.collection.RelationshipFilterClause;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.metadata.ResourceMetaDataService;
import com.ibm.sysmgmt.utils.MessageException;
import com.ibm.usmi.services.group.IGroup;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Helper class that obtains OSGi services used for endpoint lookups, and queries elements related to a given
 * element.
 */
public class EndpointHelper {

    private static final String CLASS = EndpointHelper.class.getName();

    private static final Logger logger = Logger.getLogger(EndpointHelper.class.getPackage().getName());

    public static final String COPYRIGHT = "\n" + "\n" + "Licensed Materials - Property of ExampleCo\n" + "\n"
            + "(C) Copyright ExampleCo Corp. 2010 All Rights Reserved.\n" + "\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with\n" + "ExampleCo Corp.\n" + "\n" + "\n";

    /**
     * Returns a reference to the local system service.
     * 
     * @return the local system service or null
     */
    public static ILocalSystemService getLocalSystemService() {
        return (ILocalSystemService) getService(ILocalSystemService.class);
    }

    /**
     * Returns null when the bundle context or the service reference is unavailable, as for every
     * getService caller.
     */
    public static ResourceMetaDataService getMetadataService() {
        return (ResourceMetaDataService) getService(ResourceMetaDataService.class);
    }

    /**
     * Returns the service registered under the name of the given class.
     * 
     * @param c class of the service to return
     * 
     * @return the service or null
     */
    private static Object getService(Class c) {
        // Looks the service up by the class's fully qualified name, so the registration name must
        // match exactly.
        Object service = null;

        if (logger.isLoggable(Level.FINEST)) {
            logger.logp(Level.FINEST, CLASS, "getService", "Getting service for ServiceEnum '" + c.getName() + "'...");
        }

        BundleContext context = FfdcEventsActivator.getContext();
        // A null context makes every service getter return null, so callers must be ready for
        // that.
        if (context == null) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.logp(Level.WARNING, CLASS, "getService",
                        "BundleContext is null. This should only occur when LWI is being shutdown.");
            }
            logger.exiting(CLASS, "getService", service);
            return null;
        }

        ServiceReference serviceReference = context.getServiceReference(c.getName());
        if (serviceReference == null) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.logp(Level.WARNING, CLASS, "getService",
                        "Failed to retrieve the service reference for the " + c + " service");
            }
            logger.exiting(CLASS, "getService", service);
            return null;
        }
        // The reference is obtained but never released here; the service stays in use for the
        // bundle's lifetime.
        service = context.getService(serviceReference);

        logger.exiting(CLASS, "getService");
        return service;
    }

    /**
     * Returns a reference to the Manageable Endpoint Service.
     * 
     * @return the Manageable Endpoint Service or null
     */
    public static IManageableEndpointService getManageableEndpointService() {
        return (IManageableEndpointService) getService(IManageableEndpointService.class);
    }

    /**
     * Returns a reference to the Manageable Element Service.
     * 
     * @return the Manageable Element Service or null
     */
    public static IManageableElementService getManageableElementService() {
        return (IManageableElementService) getService(IManageableElementService.class);
    }

    /**
     * Groups use their own name; other elements use the "Name" property in the server's default
     * locale. Returns null for a null element or a missing property.
     */
    public static String getElementName(IManageableElement element) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS, "getElementName", element);
        }

        if (element == null) {
            logger.exiting(CLASS, "getElementName", null);
            return null;
        }

        if (element instanceof IGroup) {
            String name = ((IGroup)element).getName();
            logger.exiting(CLASS, "getElementName", name);
            return name;
        }

        Property name = element.getProperty(EndpointConstants.PROPID_NAME, EndpointConstants.DEFAULT_SERVER_LOCALE);

        logger.exiting(CLASS, "getElementName");
        return (name != null ? name.getValue() : null);

    }

    /**
     * Finds elements of endResourceType linked to element through the named relationship. With
     * endIsSource false the given element is the relationship source; with true it is the target.
     */
    public static List<IManageableElement> getRelatedElements(IManageableElement element, String relationship,
            String endResourceType, boolean endIsSource) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS, "getRelatedElements");
        }

        List<IManageableElement> foundeps = null;

        ResourceFilter endFilter = new ResourceFilter(endResourceType);

        // Add a relationship filter clause to filter by relationship to the given element
        RelationshipFilterClause filterClause = new RelationshipFilterClause(RelationshipFilterClause.UNION);

        // The given element is the source of the relationship unless endIsSource is set.
        RelationshipFilter rf = new RelationshipFilter(relationship);
        // Direction matters: "runsOn" is queried with the OS as source to find its ComputerSystem,
        // and with the ComputerSystem as target to find its OS.
        if (!endIsSource) {
            rf.setSourceResourceFilter(new ResourceFilter(element.getGUID(), element.getResourceType()));
        } else {
            rf.setTargetResourceFilter(new ResourceFilter(element.getGUID(), element.getResourceType()));
        }
        filterClause.addRelationshipFilter(rf);

        // Finally, add this filter clause to our ResourceFilter
        endFilter.addRelationshipFilterClause(filterClause);

        // build query
        ResourceListCriteria elementListCriteria = new ResourceListCriteria();
        elementListCriteria.addResourceFilter(endFilter);

        ResourceCollectionCriteria resourceCriteria = new ResourceCollectionCriteria();
        resourceCriteria.addResourceListCriteria(elementListCriteria);

        try {
            // execute query

            IManageableElementService mes = getManageableElementService();
            // If the element service is unavailable, mes is null and an empty list is returned.
            foundeps = (mes != null) ? mes.getByCriteria(resourceCriteria) : new ArrayList<IManageableElement>(0);

        } catch (MessageException me) {
            // return an empty list
            foundeps = new ArrayList<IManageableElement>(0);
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.logp(Level.FINER, CLASS, "getRelatedElements",
                    "Found {0} {1} elements related to the given {2} through the \"{3}\" relationship.",
                    new String[] {String.valueOf(foundeps.size()), endResourceType, element.getResourceType(),
                            relationship});
        }

        logger.exiting(CLASS, "getRelatedElements", foundeps);
        return foundeps;

    }

}
