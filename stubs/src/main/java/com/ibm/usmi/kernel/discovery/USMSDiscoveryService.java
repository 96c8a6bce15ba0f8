/*
 * Stand-in for the server kernel's discovery service: it keeps the systems discovery modules added
 * to it and gives them back.
 */
package com.ibm.usmi.kernel.discovery;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.ibm.usmi.services.discovery.IDiscoveryModule;

public class USMSDiscoveryService {

    private static final USMSDiscoveryService INSTANCE = new USMSDiscoveryService();

    private final List<IDiscoveryModule> systemsModules = new CopyOnWriteArrayList<IDiscoveryModule>();

    public static USMSDiscoveryService getInstance() {
        return INSTANCE;
    }

    public void addSystemsDiscoveryModule(IDiscoveryModule module) {
        systemsModules.add(module);
    }

    public List<IDiscoveryModule> getSystemsDiscoveryModules() {
        return List.copyOf(systemsModules);
    }
}
