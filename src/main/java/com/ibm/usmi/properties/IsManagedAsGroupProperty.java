/*
 * Wraps a primitive boolean as a visible ManagedAsGroup property with a localized display name and
 * description. No display value is set here. The qualifier constructor delegates to the
 * two-argument one and then applies qualifiers.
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
public class IsManagedAsGroupProperty extends Property
{
  public static final String PROPID_MANAGED_AS_GROUP = "ManagedAsGroup";
  public static final int PROPTYPE_MANAGED_AS_GROUP = 15;

  public IsManagedAsGroupProperty(boolean isManagedAsGroup, Locale locale, Map qualifiers) throws ResourceCollectionException
  {
    this(isManagedAsGroup, locale);
    setQualifiers(qualifiers);
  }

  public IsManagedAsGroupProperty(boolean isManagedAsGroup, Locale locale) throws ResourceCollectionException
  {
    // The literals equal PROPID_MANAGED_AS_GROUP and PROPTYPE_MANAGED_AS_GROUP but do not
    // reference them, so editing those constants will not change this call. Boolean.valueOf boxes
    // the primitive, so the stored value is never null.
    super("ManagedAsGroup", Boolean.valueOf(isManagedAsGroup), 15);
    setDisplayName(PropUtil.getString("Prop.IsManagedAsGroup.DisplayName.Key", locale));

    setDescription(PropUtil.getString("Prop.IsManagedAsGroup.Description.Key", locale));

    setReadOnly(1);
    // Unlike the flag properties with Boolean values, this one calls setHidden(false).
    setHidden(false);
  }
}
