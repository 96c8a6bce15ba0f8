/*
 * Wraps an Integer UI weight as the hidden "UIWEIGHT" property with type code 7 and read-only code
 * 1. Its display value is the number's decimal text, shown beside a name and description fetched
 * through PropUtil.getString. The qualifier constructor applies qualifiers after this base setup.
 */
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.Map;

@Copyright(
	"\n"+
	"\n"+
	"Licensed Materials - Property of Contoso\n"+
	"\n"+
	"(C) Copyright Contoso Ltd. 2008, 2010 All Rights Reserved.\n"+
	"\n"+
	"US Government Users Restricted Rights - Use, duplication or\n"+
	"disclosure restricted by GSA ADP Schedule Contract with\n"+
	"Contoso Ltd.\n"+
	"\n"+
	"\n")
public class TaskUIWeightProperty extends Property {
	private static final long serialVersionUID = -8353707105573241176L;

	// name constants
	public static final String PROPID_UIWEIGHT = "UIWEIGHT";

	// type constants
	public static final int PROPTYPE_UIWEIGHT = 0x00000007;

	public TaskUIWeightProperty(Integer uiWeight, Locale loc,
			Map<String, String> qualifiers) throws ResourceCollectionException
    {
        this(uiWeight, loc);
        this.setQualifiers(qualifiers);
    }

    public TaskUIWeightProperty(Integer uiWeight, Locale loc)
        throws ResourceCollectionException
    {
        super(PROPID_UIWEIGHT,uiWeight,PROPTYPE_UIWEIGHT);

        this.setDisplayName(PropUtil.getString("Prop.UIWeight.DisplayName.Key", loc));
        // For example, 5 displays as "5". A null weight throws NullPointerException here, after
        // the base constructor has run.
        this.setDisplayValue(uiWeight.toString());
        this.setDescription(PropUtil.getString("Prop.UIWeight.Description.Key", loc));
        this.setReadOnly(1);
        this.setHidden(true);
    }
}
