/*
 * Lazily creates one started HandlerThread and posts runnables to it. Posted work runs one task at
 * a time, in the order it was posted, off the calling thread.
 */
package com.supersonic.mediationsdk.events;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread with a looper, shared by the SDK's background work.
 */
public class SuperLooper {
    private static SuperLooper sInstance;
    private final Handler mHandler;

    private SuperLooper() {
        HandlerThread thread = new HandlerThread("SuperLooper");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    /**
     * Synchronized so that concurrent first calls still create only one thread.
     */
    public static synchronized SuperLooper getLooper() {
        if (sInstance == null) {
            sInstance = new SuperLooper();
        }
        return sInstance;
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
