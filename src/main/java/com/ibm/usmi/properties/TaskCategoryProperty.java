/*
 * Wraps a task category string as a visible property with id "CATEGORY" and type code 1. The
 * category itself is the display value, and the display name and description come from
 * PropUtil.getString for the locale. The qualifier-taking constructor delegates to the
 * two-argument one and then sets the qualifiers, so base setup always happens first.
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
public class TaskCategoryProperty extends Property {
	private static final long serialVersionUID = -660096015545873278L;

	// name constants
	public static final String PROPID_TASKCATEGORY = "CATEGORY";

	// type constants
	public static final int PROPTYPE_TASKCATEGORY = 0x00000001;

	public TaskCategoryProperty(String category, Locale loc,
			Map<String, String> qualifiers) throws ResourceCollectionException
    {
        this(category, loc);
        this.setQualifiers(qualifiers);
    }

    public TaskCategoryProperty(String category, Locale loc)
        throws ResourceCollectionException
    {
        super(PROPID_TASKCATEGORY,category,PROPTYPE_TASKCATEGORY);

        this.setDisplayName(PropUtil
                        .getString("Prop.TaskCategory.DisplayName.Key", loc));
        this.setDisplayValue(category);
        this.setDescription(PropUtil
                .getString("Prop.TaskCategory.Description.Key", loc));
        // Read-only code 2, shared with the task ID and context chooser properties; the weight,
        // type and system name properties use 1.
        this.setReadOnly(2);
        this.setHidden(false);
    }
}
