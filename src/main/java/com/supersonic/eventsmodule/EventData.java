/*
 * Holds one event's id, its creation time in milliseconds and its extra data as JSON text. The id
 * and time never change, while the data can gain keys later.
 */
package com.supersonic.eventsmodule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event: its id, the time it was made and its additional data as JSON text.
 */
public class EventData {
    private final int mEventId;
    private final long mTimeStamp;
    private String mAdditionalData;

    public EventData(int eventId, JSONObject additionalData) {
        this(eventId, System.currentTimeMillis(), additionalData.toString());
    }

    EventData(int eventId, long timeStamp, String additionalData) {
        mEventId = eventId;
        mTimeStamp = timeStamp;
        mAdditionalData = additionalData;
    }

    public int getEventId() {
        return mEventId;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public String getAdditionalData() {
        return mAdditionalData;
    }

    /**
     * Parses the text, adds the key and writes the text back. If the text is not valid JSON, the
     * data stays unchanged and the trace is printed.
     */
    public void addToAdditionalData(String key, Object value) {
        try {
            JSONObject data = new JSONObject(mAdditionalData);
            data.put(key, value);
            mAdditionalData = data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
