/*
 * Stand-in for the ad service's RAmanager, which is not to be had here: it shows no ads. It sets
 * the layout that the app asks for and logs each interstitial that is asked for.
 */
package com.supersonicstats.ra45;

import android.app.Activity;
import android.util.Log;

public class RAmanager {
    private static final String TAG = "RAmanager";

    public static void setContentView(Activity activity, int layoutResId, boolean withAds) {
        activity.setContentView(layoutResId);
    }

    public static void showInterstitial(Activity activity, Object listener) {
        Log.i(TAG, "Interstitial asked for by " + activity.getClass().getSimpleName() + "; the stand-in shows none");
    }
}
