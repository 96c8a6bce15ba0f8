package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;

import java.util.Locale;

/**
 * Indicates whether a type of manageable element is abstract, so that no element of the type
 * itself is created.
 *
 * <PRE>
 * Read Only: yes
 * Display: no
 * </PRE>
 */
public class AbstractProperty extends Property
{
    private static final long serialVersionUID = 1L;

    public static final String PROPID_IS_ABSTRACT = "isAbstract";

    public static final int PROPTYPE_IS_ABSTRACT = 15;

    /**
     * A null isAbstract is accepted and gives a null display value.
     */
    public AbstractProperty(Boolean isAbstract, Locale loc)
            throws ResourceCollectionException
    {
        super(PROPID_IS_ABSTRACT, isAbstract, PROPTYPE_IS_ABSTRACT);

        setDisplayName(PropUtil.getString("Prop.IsAbstract.DisplayName.Key", loc));
        // PingableString gives the true/false text that every Boolean property of this package shows.
        setDisplayValue(isAbstract == null ? null : PingableProperty.PingableString(isAbstract, loc));
        setDescription(PropUtil.getString("Prop.IsAbstract.Description.Key", loc));
        setReadOnly(1);
        // Read-only and hidden, matching the table in the class comment.
        setHidden(true);
    }
}
