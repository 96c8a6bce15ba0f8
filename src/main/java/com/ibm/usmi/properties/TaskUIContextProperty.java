/*
 * Holds an array of UI context names as the hidden "UICONTEXT" property with type code 20 and
 * read-only code 1. Its display value is the names joined with ", ". Both constructors end in the
 * two-argument one, and the qualifier form sets qualifiers after the labels and display value are
 * in place.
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

public class TaskUIContextProperty extends Property {
	private static final long serialVersionUID = 8968162410302593596L;

	// name constants
	public static final String PROPID_UICONTEXT = "UICONTEXT";

	// type string array
	public static final int PROPTYPE_UICONTEXT = 20;

	public TaskUIContextProperty(String[] uiContext, Locale loc,
			Map<String, String> qualifiers) throws ResourceCollectionException
    {
        this(uiContext, loc);
        this.setQualifiers(qualifiers);
    }

    public TaskUIContextProperty(String[] uiContext, Locale loc)
        throws ResourceCollectionException
    {
		super(PROPID_UICONTEXT, uiContext, PROPTYPE_UICONTEXT);

		this.setDisplayName(PropUtil.getString("Prop.UIContext.DisplayName.Key", loc));

        // A null array gives a null display value; an empty array gives "", because the buffer
        // stays empty.
        if ( uiContext != null ) {
            StringBuffer uiContextString = new StringBuffer();
            if ( uiContext.length > 0 )
			{
			    // The loop starts at index 1 so the separator only goes between names:
			    // {"Console","Wizard"} becomes "Console, Wizard". A null element shows up as
			    // "null".
			    uiContextString.append(uiContext[0]);
			    for (int i = 1; i < uiContext.length; i++)
			    {
			        uiContextString.append(", ");
			        uiContextString.append(uiContext[i]);
			    }
			}
			this.setDisplayValue(uiContextString.toString());
		}
		else
			this.setDisplayValue(null);
		this.setDescription(PropUtil.getString("Prop.UIContext.Description.Key", loc));
		this.setReadOnly(1);
		// Hidden, like the weight and map entry properties, unlike the task type property, which
		// builds its display value the same way.
		this.setHidden(true);
    }
}
