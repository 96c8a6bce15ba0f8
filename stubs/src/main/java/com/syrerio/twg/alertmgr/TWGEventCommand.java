/*
 * Stand-in for the alert manager's command that raises an event; it goes to the alert manager's
 * service node, which hands the event to the server's event router.
 */
package com.syrerio.twg.alertmgr;

import com.syrerio.twg.libs.Command;

public class TWGEventCommand extends Command {

    /** The name of the alert manager's service node. */
    public static final String ALERT_MANAGER = "AlertMgr";

    private final TWGBaseEvent event;

    public TWGEventCommand(TWGBaseEvent event) {
        super(1L);
        this.event = event;
        SetDestinationAddress(ALERT_MANAGER);
    }

    public TWGBaseEvent getEvent() {
        return event;
    }
}
