/*
 * Stand-in for the engine's command that asks the native managed object factory to add a system
 * by name, protocol and address; it goes to the service node of that factory.
 */
package com.syrerio.twg.engine;

import com.syrerio.twg.libs.Command;

public class NativeManagedObjectAddObject extends Command {

    static final String FACTORY = "com.syrerio.twg.engine.TWGNativeManagedObjectFactory";

    private final String name;
    final String protocol;
    final String address;
    private final long flags;

    public NativeManagedObjectAddObject(String name, String protocol, String address, long flags) {
        super(0L);
        this.name = name;
        this.protocol = protocol;
        this.address = address;
        this.flags = flags;
        SetDestinationAddress(FACTORY);
    }

    @Override
    public String toString() {
        return super.toString() + " (add " + name + " at " + protocol + "::" + address + ", flags " + flags + ")";
    }
}
