/*
 * Stand-in for the management server's event: what it tells of, with its details.
 */
package com.ibm.usmi.services.events;

import java.util.List;

public interface IEvent {

    List<IEventDetail> getDetails();
}
