package com.ibm.usmi.services.manageablecomponent;

import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.relationship.IRelationship;

import java.util.List;

/**
 *  Top interface on which to build the object model.
 *  Note: Subclasses must implement the hashCode() and equals() methods
 *  so that a unique cache location can be determined.
 *
 */
public interface IManageableComponent extends IManageableElement
{
    
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Systems\n\n(C) Copyright Northwind Systems 2008, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems.\n\n\n";

    /**
     * The element type string equals the fully qualified name of this interface, so it must be
     * kept in step if the interface is renamed or moved.
     */
    public static final String MC_ELEMENT_TYPE = "com.ibm.usmi.services.manageablecomponent.IManageableComponent";

    /**
     * Property holding the component type that getManageableComponentType reports. Its type code 1
     * is the same code the live data service uses for string properties.
     */
    public static final String PROPID_MC_TYPE = "MCType";
    public static final int PROPTYPE_MC_TYPE = 1;

    /**
     * Get the type of this manageable component.
     */
    public String getManageableComponentType();

    /**
     * Get all the relationships that this component is involved in.
     * 
     * @return A list of all the IRelationship objects in which this object is a source or target.
     * 
     */
    public List<IRelationship> getAllRelationships();
    
    /**
     * Get the relationships that are of the specified relationship types that this component is involved in.
     * <p>If relationshipTypes is null or empty this method will return all the relationships that
     * this element is involved in.
     * 
     * @param relationshipTypes A list of relationship types for which the relationships are requested.  Supports
     *      using wild cards (*) at the end of the string.
     * @return A list of IRelationship objects that this component is the SourceElement or TargetElement for.
     * 
     */
    public List<IRelationship> getRelationships(List<String> relationshipTypes);
    
    /**
     * Get the alternate/related components that this component has the specified
     * relationship types <b>with</b> this Element and that are of the specified Element types.
     * <p>If relationshipTypes is null or empty this method will return all the components
     * related by any relationship type.
     * <p>If componentTypes is null or empty this method will return this component of all the types
     * related by the <b>relationshipTypes</b> parameter given.
     * 
     * @param relationshipTypes The types of relationships that this method will return.  Supports
     *      using wild cards (*) at the end of the string.
     * @param componentTypes
     *      The list of resource types of the IManageableComponents that this method will return
     *      for matching relationship types.  Supports using wild cards (*) 
     *      at the end of the string.
     * @return The alternate/related components 
     */
    public List<IManageableComponent> getRelatedComponents(List<String> relationshipTypes, List<String> componentTypes);
    
    /**
     * Get the factory for this component
     * @return the factory that built this component
     * 
     */
    public IManageableComponentFactory getFactory();
}
