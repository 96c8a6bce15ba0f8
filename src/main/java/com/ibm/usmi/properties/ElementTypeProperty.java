/*
 * Builds a hidden ElementType property from an element-type string. The string is both the stored
 * value and the display value, while the display name and description are looked up through
 * PropUtil for the given locale. The three-argument constructor runs the two-argument one first
 * and only then calls setQualifiers, so qualifiers are attached to an already populated property.
 */
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.Map;

@Copyright(value = {
		"\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n"
})
public class ElementTypeProperty extends Property {
	
    public static final String PROPID_ELEMENT_TYPE = "ElementType";
    public static final int PROPTYPE_ELEMENT_TYPE = 1;

    public ElementTypeProperty(String elemType, Locale loc, Map qualifiers) 
    	throws ResourceCollectionException 
    {
    	this(elemType, loc);
    	setQualifiers(qualifiers);
    }
    
    public ElementTypeProperty(String elemType, Locale loc) throws ResourceCollectionException
    {
        super(PROPID_ELEMENT_TYPE, elemType, PROPTYPE_ELEMENT_TYPE);
        setDisplayName(PropUtil.getString("Prop.ElementType.DisplayName.Key", loc));
        // The element type is shown exactly as passed, with no locale lookup, unlike the display
        // name and description.
        setDisplayValue(elemType);
        setDescription(PropUtil.getString("Prop.ElementType.Description.Key", loc));
        setReadOnly(1);
        setHidden(true);
    }

}
