/*
 * Stand-in for the engine's base event: an event of the management server.
 */
package com.syrerio.twg.alertmgr;

import com.ibm.usmi.services.events.IEvent;

public abstract class TWGBaseEvent implements IEvent {
}
