/*
 * Builds one JSON request body from a list of events. The body is an object holding the formatter
 * type, the general properties and an events array. Each entry in the array carries the event's
 * id, its timestamp, the formatter's ad unit and its data parsed back into an object. The server
 * URL is only held here, for the code that sends the body.
 */
package com.supersonic.mediationsdk.events;

import com.supersonic.eventsmodule.EventData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns a batch of events into the JSON text that is posted to the events server URL.
 */
public abstract class AbstractEventsFormatter {
    private final String mFormatterType;
    private final int mAdUnit;
    private String mServerUrl;

    protected AbstractEventsFormatter(String formatterType, int adUnit) {
        mFormatterType = formatterType;
        mAdUnit = adUnit;
    }

    public String getFormatterType() {
        return mFormatterType;
    }

    public String getEventsServerUrl() {
        return mServerUrl;
    }

    public void setEventsServerUrl(String url) {
        mServerUrl = url;
    }

    public String format(ArrayList<EventData> events, JSONObject generalProperties) {
        JSONObject batch = new JSONObject();
        try {
            JSONArray eventsArray = new JSONArray();
            for (EventData event : events) {
                JSONObject item = new JSONObject();
                item.put("eventId", event.getEventId());
                item.put("timestamp", event.getTimeStamp());
                item.put("adUnit", mAdUnit);
                // Invalid data text throws here, so the type, properties and events keys are never
                // added and "{}" is returned.
                item.put("data", new JSONObject(event.getAdditionalData()));
                eventsArray.put(item);
            }
            batch.put("type", mFormatterType);
            batch.put("generalProperties", generalProperties);
            batch.put("events", eventsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return batch.toString();
    }
}
