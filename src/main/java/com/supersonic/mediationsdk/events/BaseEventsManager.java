package com.supersonic.mediationsdk.events;

import com.supersonic.eventsmodule.EventData;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEventsManager {

    /**
     * @return the "provider" of the event's additional data, or "" when it has none.
     */
    protected String getProviderNameForEvent(EventData event) {
        try {
            // optString gives "" when there is no "provider". Data that is not JSON object text
            // also gives "".
            return new JSONObject(event.getAdditionalData()).optString("provider");
        } catch (JSONException e) {
            return "";
        }
    }
}
