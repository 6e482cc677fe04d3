package com.supersonic.mediationsdk.sdk;

import org.json.JSONObject;

/**
 * The general properties of the device and app that are sent with every batch of events.
 */
public class GeneralProperties {
    private static final GeneralProperties sInstance = new GeneralProperties();
    /**
     * Empty until setProperties is called, so batches formatted earlier send empty
     * generalProperties.
     */
    private JSONObject mProperties = new JSONObject();

    public static GeneralProperties getProperties() {
        return sInstance;
    }

    public synchronized void setProperties(JSONObject properties) {
        mProperties = properties;
    }

    /**
     * Returns the held object itself, so a caller's changes show up in every later batch.
     */
    public synchronized JSONObject toJSON() {
        return mProperties;
    }
}
