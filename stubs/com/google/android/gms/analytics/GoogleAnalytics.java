// Stands in for Google Analytics for Android v4 (Google Play services): the entry point that
// makes trackers. Plain: nothing is dispatched.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

/** One per process, as in the real service. */
public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private final Logger mLogger = new Logger();
    private int mDispatchPeriod;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** Kept only; this stand-in never dispatches. */
    public void setLocalDispatchPeriod(int seconds) {
        mDispatchPeriod = seconds;
        Log.d("GoogleAnalytics", "dispatch period " + seconds + " s");
    }

    public Logger getLogger() {
        return mLogger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
