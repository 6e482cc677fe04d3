/*
 * Receives whether a send of events succeeded.
 */
package com.supersonic.eventsmodule;

public interface IEventsSenderResultListener {
    void onEventsSenderResult(boolean result);
}
