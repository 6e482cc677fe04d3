package com.supersonic.mediationsdk.events;

public class EventsFormatterFactory {

    /**
     * @param formatterType the formatter's name, such as "ironbeast" or "outcome".
     * @param adUnit        the ad unit stamped on every event (2 for interstitial, 1 for rewarded video).
     */
    public static AbstractEventsFormatter getFormatter(String formatterType, int adUnit) {
        // The class is abstract, so an empty anonymous subclass is used. Every type gets the same
        // body layout, and only the "type" field differs.
        return new AbstractEventsFormatter(formatterType, adUnit) {
        };
    }
}
