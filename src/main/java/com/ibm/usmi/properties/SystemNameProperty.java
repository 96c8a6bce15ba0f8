/*
 * Builds a property named "SystemName" whose value and display value are the given name string,
 * with display name and description fetched through PropUtil.getString for the caller's locale.
 * The three-argument constructor runs the two-argument one first and then applies the caller's
 * qualifiers. Every instance therefore goes through the same base setup: read-only code 1,
 * visible, and a SORTWEIGHT qualifier of "32".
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
"(C) Copyright Contoso Ltd. 2010 All Rights Reserved.\n"+
"\n"+
"US Government Users Restricted Rights - Use, duplication or\n"+
"disclosure restricted by GSA ADP Schedule Contract with\n"+
"Contoso Ltd.\n"+
"\n"+
"\n")

public class SystemNameProperty extends Property {  
    
    // name constants
    public static final String PROPID_SYSTEMNAME = "SystemName";
    
    // type constants
    public static final int PROPTYPE_SYSTEMNAME = 0x00000001;
    
    public SystemNameProperty( String nameString, Locale loc, Map qualifiers )
        throws ResourceCollectionException
        {
            // Base setup, including the SORTWEIGHT qualifier, finishes before the caller's
            // qualifiers are applied on the next line.
            this ( nameString, loc );
            this.setQualifiers( qualifiers );
        }
    
    public SystemNameProperty( String nameString, Locale loc )
        throws ResourceCollectionException
        {
            super( PROPID_SYSTEMNAME, nameString, PROPTYPE_SYSTEMNAME );
            
            this.setDisplayName( PropUtil.getString("Prop.SystemName.DisplayName.Key",loc ) );
            this.setDisplayValue( nameString );
            this.setDescription( PropUtil.getString("Prop.SystemName.Description.Key", loc) );
            // Read-only code 1; the task ID, category and context chooser properties use 2
            // instead.
            this.setReadOnly( 1 );
            this.setHidden( false );
            
            // let's initialize the property sort weight qualifier
            this.setQualifier("SORTWEIGHT","32");
        }
    
}
