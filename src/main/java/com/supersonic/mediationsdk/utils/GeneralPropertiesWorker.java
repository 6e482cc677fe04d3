package com.supersonic.mediationsdk.utils;

import android.content.Context;

import com.supersonic.mediationsdk.sdk.GeneralProperties;

/**
 * Collects the general properties in the background and keeps them in GeneralProperties.
 */
public class GeneralPropertiesWorker implements Runnable {
    private final Context mContext;

    public GeneralPropertiesWorker(Context context) {
        // Only the application context is kept, so an Activity passed in is not held while the
        // worker waits on a background thread.
        mContext = context.getApplicationContext();
    }

    @Override
    public void run() {
        // Replaces the whole object rather than merging into it.
        GeneralProperties.getProperties().setProperties(SupersonicUtils.getGeneralProperties(mContext));
    }
}
