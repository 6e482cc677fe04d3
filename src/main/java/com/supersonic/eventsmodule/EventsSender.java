package com.supersonic.eventsmodule;

import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the formatted events (params[0]) to the server URL (params[1]) in the background and hands
 * true on HTTP 200, false on any failure, to the listener on the main thread.
 */
public class EventsSender extends AsyncTask<String, Void, Boolean> {
    private final IEventsSenderResultListener mListener;

    public EventsSender(IEventsSenderResultListener listener) {
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Any exception, including a malformed URL, a timeout or a write failure, becomes false.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[1]).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            // The 15000 ms limits apply separately to connecting and to each read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(params[0].getBytes("UTF-8"));
            out.close();
            // Only exactly 200 counts as success. A 204 or other 2xx result gives false.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread. The listener must not be null.
        mListener.onEventsSenderResult(result);
    }
}
