package com.ibm.usmi.systems;

import com.syrerio.twg.engine.ProtocolModule;

/**
 * Constants of the systems managed endpoints.
 */
public interface ISystemsMEPConstants
{
    /** The OS type names of the endpoints, by number: the engine's. */
    public static final String[] osTypeCodes = ProtocolModule.osTypeCodes;
}
