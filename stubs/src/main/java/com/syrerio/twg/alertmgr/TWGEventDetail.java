/*
 * Stand-in for the alert manager's event detail: a named value, kept as the server's plain event
 * detail keeps it.
 */
package com.syrerio.twg.alertmgr;

import com.ibm.usmi.kernel.events.DefaultEventDetail;

public class TWGEventDetail extends DefaultEventDetail {

    public TWGEventDetail(String id, Object data) {
        super(id, data);
    }
}
