/*
 * Stand-in for the server's factory of systems managed endpoints: an engine factory of its managed
 * object class and a manageable component factory; it has no properties of its own.
 */
package com.ibm.usmi.systems.endpoint;

import java.util.Locale;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.usmi.services.manageablecomponent.IManageableComponentFactory;
import com.syrerio.twg.engine.TWGManagedObjectFactory;

public class SystemsManageableEndpointFactory extends TWGManagedObjectFactory implements IManageableComponentFactory {

    public static final String CLASSNAME = "com.ibm.usmi.systems.endpoint.SystemsManageableEndpointFactory";

    public SystemsManageableEndpointFactory(String managedObjectClassName) throws ClassNotFoundException {
        super(managedObjectClassName);
    }

    public Property getProperty(String propertyID, Locale locale) {
        return null;
    }
}
