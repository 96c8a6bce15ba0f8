/*
 * Wraps an Integer sort weight as the hidden "SORTWEIGHT" property with type code 7 and read-only
 * code 1. The number's decimal text is the display value, shown beside a name and description
 * fetched through PropUtil.getString. The qualifier constructor applies qualifiers after this base
 * setup.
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
public class TaskSortWeightProperty extends Property {
	private static final long serialVersionUID = 2169941753535581526L;

	// name constants
	public static final String PROPID_SORTWEIGHT = "SORTWEIGHT";

	// type constants
	public static final int PROPTYPE_SORTWEIGHT = 0x00000007;

	public TaskSortWeightProperty(Integer sortWeight, Locale loc,
			Map<String, String> qualifiers) throws ResourceCollectionException
    {
        this(sortWeight, loc);
        this.setQualifiers(qualifiers);
    }

    public TaskSortWeightProperty(Integer sortWeight, Locale loc)
        throws ResourceCollectionException
    {
        super(PROPID_SORTWEIGHT,sortWeight,PROPTYPE_SORTWEIGHT);

        this.setDisplayName(PropUtil.getString("Prop.SortWeight.DisplayName.Key", loc));
        // Integer.toString turns 32 into "32". A null weight throws NullPointerException here,
        // after the base constructor has already run.
        this.setDisplayValue(sortWeight.toString());
        this.setDescription(PropUtil.getString("Prop.SortWeight.Description.Key", loc));
        this.setReadOnly(1);
        this.setHidden(true);
    }
}
