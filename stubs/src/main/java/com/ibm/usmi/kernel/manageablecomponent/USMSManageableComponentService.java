/*
 * Stand-in for the server kernel's manageable component service: no manageable component factory
 * is registered with it here, so it finds none for any resource type.
 */
package com.ibm.usmi.kernel.manageablecomponent;

import java.util.ArrayList;
import java.util.List;

import com.ibm.usmi.services.manageablecomponent.IManageableComponentFactory;

public class USMSManageableComponentService {

    private static final USMSManageableComponentService INSTANCE = new USMSManageableComponentService();

    public static USMSManageableComponentService getInstance() {
        return INSTANCE;
    }

    public List<IManageableComponentFactory> getManageableComponentFactories(List<String> resourceTypes) {
        return new ArrayList<IManageableComponentFactory>();
    }
}
