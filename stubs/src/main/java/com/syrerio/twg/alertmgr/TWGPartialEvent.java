/*
 * Stand-in for the engine's partial event: an event whose text is looked up by keyword in a
 * resource bundle (see TWGBaseEvent.setTextKeywordAndBundleName).
 */
package com.syrerio.twg.alertmgr;

public abstract class TWGPartialEvent extends TWGBaseEvent {
}
