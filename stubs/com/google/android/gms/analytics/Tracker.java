// Stands in for Google Analytics v4's Tracker: keeps and logs the hits it is sent, sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private final List<Map<String, String>> mSentHits = new ArrayList<>();
    private String mScreenName;
    private boolean mExceptionReporting;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    /** Kept only; this stand-in reports nothing. */
    public void enableExceptionReporting(boolean enable) {
        mExceptionReporting = enable;
    }

    /** Applies to the hits sent after it, as in the real tracker. */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /** Keeps the hit with the tracker's id and current screen; the hit's own fields win. */
    public void send(Map<String, String> hit) {
        Map<String, String> fields = new HashMap<>();
        fields.put("&tid", mTrackingId);
        if (mScreenName != null) {
            fields.put("&cd", mScreenName);
        }
        fields.putAll(hit);
        mSentHits.add(fields);
        Log.i("GoogleAnalytics", "hit " + fields);
    }

    /** The hits sent so far, oldest first, so runs can check what was tracked. */
    public List<Map<String, String>> getSentHits() {
        return mSentHits;
    }
}
