/*
 * Stand-in for the alert manager's command that publishes an event type or its details; it goes
 * to the alert manager's service node.
 */
package com.syrerio.twg.alertmgr;

import com.syrerio.twg.libs.Command;

public class TWGPublishCommand extends Command {

    private final Object published;

    public TWGPublishCommand(TWGPublishEventType eventType) throws TWGPublishException {
        this((Object) eventType);
    }

    public TWGPublishCommand(TWGPublishDetail detail) throws TWGPublishException {
        this((Object) detail);
    }

    private TWGPublishCommand(Object published) throws TWGPublishException {
        super(0L);
        if (published == null) {
            throw new TWGPublishException("Nothing to publish");
        }
        this.published = published;
        SetDestinationAddress(TWGEventCommand.ALERT_MANAGER);
    }

    @Override
    public String toString() {
        return "Publish " + published;
    }
}
