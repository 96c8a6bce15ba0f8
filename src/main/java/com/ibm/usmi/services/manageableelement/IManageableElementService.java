package com.ibm.usmi.services.manageableelement;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.MessageException;

import java.util.List;

/**
 * <code>IManageableElementService</code> is a Service that provides <code>IManageableElements</code> and
 *  registered <code>IManageableElementListeners</code> to an MEP or MC.
 * <p>
 *
 */
public interface IManageableElementService 
{

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Systems\n\n(C) Copyright Northwind Systems 2006, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems.\n\n\n";
    
    /**
     * The name of this service.
     */
    public static final String SERVICE_NAME = IManageableElementService.class.getName();
    
    /**
     * The id of a new object that does not have an entry yet in the database.
     */
    public static final long NEW_OBJECT_ID = Long.MIN_VALUE;
    
    /**
     * Get a list of IManageableElement objects of the specified resource type.
     * 
     * @param resourceType
     * The resource type to be retrieved. Supports wild card characters (*) at the end of string.
     * 
     * @return A list of IManageableElements
     */
    public List<IManageableElement> getByType(String resourceType);
    
    /**
     * Is the resource Type associated with an object with the objectId the same as the supplied
     * resource Type.
     * 
     * @param objectID ObjectID of the object to be checked
     * @param resourceType Type to be checked against the resource type for the object with the supplied objectID
     * @return true if the resource type is the same as the resource type for the object id.
     */
    public boolean isOfType(long objectID, String resourceType);
    
    /**
     * Get a list of IManageableElement ojbects representing the specified flint object ids.    
     * 
     * @return A list of IManageableElements 
     */
    public List<IManageableElement> getByID(List<Long> objectIDs);

    /**
     * Get the IManageableElement object from the supplied flint object id.
     * 
     * @return The IManageableElements if found otherwise null.
     */
    public IManageableElement getByID(long objectID);
    
    /**
     * Get a list of IManageableElement objects with the supplied guid
     * 
     * @param guid The guid to be searched on
     * @return A list of IManageableElement which includes this guid
     */
    public List<IManageableElement> getByGUID(String guid);    
    
    /**
     * Get all of the resources of the specified resource type.
     * 
     * @param resourceType
     *          The type of resources to get.  If the resource type has
     *          any wild card(*) in it, then this method will do a 'String startsWith' 
     *          search on the resource types returned for a match.
     * 
     * @param includeDisabled
     *          true to include any <code>IManageableElements</code> the current user does
     *          not have appropriate access to.  Otherwise, only elements that the user has
     *          appropriate access to will be returned within the <code>List</code>.
     */
    public List<IManageableElement> getByResourceType(String resourceType, boolean includeDisabled);

    
    /**
     * Get a list of the managed objects with the supplied guid
     * 
     * @param guid The guid to be searched on
     * @return A list of ObjectIDs which includes this guid
     */
    public List<Long> mapGUIDtoOIDs(String guid); 

    /**
     * Takes a list of object ids and returns a list of the MEs registered for the objects
     */
    public List<Long> hasRegisteredMEs(List<Long> objectIds);
    
    /**
     * Get a list of all the ManageableElements that have the specified property.
     * 
     * @param property The property that will be searched for.  This property can have
     * just the property name or it can have the property name and the value.
     * Currently only exact value matches are supported.  Wild cards are not.
     * 
     */
    public List<IManageableElement> getByProperty(Property property);
    
    /**
     * Get a list of all IManageableElements that match the criteria.
     * 
     * @param collectionCriteria criteria limiting IManageableElements to return
     * @return IManageableElements that match criteria.
     */
    public List<IManageableElement> getByCriteria(ResourceCollectionCriteria collectionCriteria) throws MessageException;
    
    /**
     * Get a list of all IManageableElements that match the criteria.
     * 
     * @param criteria criteria limiting IManageableElements to return
     * @return IManageableElements that match criteria.
     */
    public List<IManageableElement> getByCriteria(String criteria) throws MessageException;
    
    /**
     * Get a list of all ManageableElementReferences that matches the criteria.
     * 
     * @param criteria ResourceCollectionCriteria
     * @param maxDepth maximum depth
     * @return list of ManageableElementReferences that matches the criteria.
     */     
    public List<ManageableElementReference> getManageableElementReferences(ResourceCollectionCriteria criteria, Integer maxDepth) throws MessageException;    
    
    /**
     * Get a list of all ManageableElementReferences that match the criteria.
     * 
     * @param criteria String
     * @param maxDepth maximum depth
     * @return list of ManageableElementReferences  that match the criteria.
     */           
    public List<ManageableElementReference> getManageableElementReferences(String criteria, Integer maxDepth) throws MessageException;    
          
    /**
     * Register a listener for updates to ManageableElements.
     * 
     * @param listener The IManageableElementListener to be registered.  
     * @param criteria The criteria that is used to return only the ManageableElements in which the listener is
     *      interested.
     * 
     */
    public void registerNotificationListener(IManageableElementListener listener, 
                                            ResourceCollectionCriteria criteria);
    
    /**
     * Register a listener for updates to ManageableElements.
     * 
     * @param listener The IManageableElementListener to be registered.  
     * @param criteria The criteria that is used to return only the ManageableElements in which the listener is
     *      interested.
     * 
     */
    public void registerNotificationListener(IManageableElementListener listener, String criteria) throws MessageException;    
    
    /**
     * Unregister a listener.
     *
     * @param listener The IManageableElementListener that is being removed
     */
    public void unregisterNotificationListener(IManageableElementListener listener);
    
    /**
     * Notify the listeners that the specified properties on the specified 
     * IManageableElement have changed.
     * 
     * @param me The IManageableElement that has changed.
     * @param properties The properties that have changed value.
     */
    public void notifyPropertiesChanged(IManageableElement me, String[] properties);
    
    /**
     * Given this resource list criteria evaluate if the supplied object satisfies it 
     * 
     * @param me The ME to run the criteria against
     * @param criteria The criteria to be run
     * 
     * @return True if the object satisfies the criteria otherwise false
     */
    public boolean satisfiesCriteria(IManageableElement me, ResourceListCriteria criteria) throws MessageException;
    
    /**
     * Returns the IManageableElements in the collection that satisfies the criteria
     * 
     * @param mes The list of IManageableElements to run the criteria against
     * @param criteria The criteria to be run
     * 
     * @return list of IManageableElements that satisfies the criteria
     */    
    public List<IManageableElement> satisfiesCriteria(List<IManageableElement> mes, ResourceListCriteria criteria) throws MessageException;    
    
    /**
     * Given this relationship collection criteria evaluate if the supplied object satisfies it 
     * 
     * @param me The ME to run the criteria against
     * @param criteria The criteria to be run
     * 
     * @return True if the object satisfies the criteria otherwise false
     */
    public boolean satisfiesCriteria(IManageableElement me, RelationshipListCriteria criteria) throws MessageException;

    /**
     * Given this collection criteria evaluate if the supplied object satisfies it 
     * 
     * @param me The ME to run the criteria against
     * @param criteria The criteria to be run
     * 
     * @return True if the object satisfies the criteria otherwise false.
     */
    public boolean satisfiesCriteria(IManageableElement me, ResourceCollectionCriteria criteria) throws MessageException;

    /**
     * Given this resource list criteria evaluate if the supplied object could 
     * potentially satisfy this criteria using the specified properties.  If any 
     * of these properties have remotely been set to a value that would fail the test 
     * then the ME cannot satisfy the criteria.  If, however, no property is set 
     * to fail the test and none (excluding those that are controlled) pass the test, 
     * determine that the ME could possibly satisfy the criteria later.
     * 
     * @param me The ME to run the criteria against
     * @param criteria The criteria to be run
     * 
     * @return True if the object has not been set in a way that would cause it to fail the criteria
     * otherwise false
     */
    public boolean couldSatisfy(IManageableElement me, ResourceListCriteria criteria) throws MessageException;
    
    /**
     * Given this collection criteria evaluate if the supplied object could potentially satisfy 
     * this criteria.  This method compares all of the relationships based on the source and target
     * types then begins rules search with the other relationship criteria component.
     * 
     * @param me The ME to run the criteria against
     * @param criteria The criteria to be run
     * 
     * @return True if the object has not been set in a way that would cause it to fail the criteria
     * otherwise false.
     */
    public boolean couldSatisfy(IManageableElement me, RelationshipListCriteria criteria) throws MessageException;

    /**
     * Given this collection criteria evaluate if the supplied object could potentially satisfy this criteria.
     * 
     * @param me The ME to run the criteria against
     * @param criteria The criteria to be run
     * 
     * @return True if the object has not been set in a way that would cause it to fail the criteria
     * otherwise false.
     */
    public boolean couldSatisfy(IManageableElement me, ResourceCollectionCriteria criteria) throws MessageException;
    
    /**
     * Given this objectID determine if or not it belongs to a reference MEP   
     * 
     * @param objectID to check
     *            
     * @return True if the object id maps to a reference MEP, False otherwise
     */    
    public boolean isReferenceMep(long objectID);
    
    /**
     * Checks if the given mep is a domain server mep  
     * 
     * @param mep
     *            
     * @return True if it is a domain server mep
     */
    public boolean isDomainMep(IManageableElement mep);
    
    /**
     * Get a list of all the known domain servers.
     * 
     * @param none
     *                  
     * @return List<IManageableElement> representing domain servers that this MS has a relationship with
     */
    public List<IManageableElement> getDomainServers();        

}
