/*
 * Stand-in for the engine's listener of a protocol module's answer about a system.
 */
package com.syrerio.twg.engine;

public interface ConnectionListener {

    void connectionEvent(byte protocolType, int moState, AttributeHintList attributeHintList);
}
