package com.minozo.android.sdk;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends page tags to the collection domain. The application initialises it once; callers then
 * use the shared instance.
 */
public class Tracker {
    /** Overrides the collection address, e.g. to point runs at a local server. */
    static final String COLLECTOR_URL_PROPERTY = "minozo.collector.url";

    /** One thread, so tags leave in the order they were tracked and never on the caller's thread. */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private static Tracker sInstance;

    private final Context mContext;
    private final String mDomain;

    private Tracker(Context context, String domain) {
        mContext = context.getApplicationContext();
        mDomain = domain;
    }

    /** A later call replaces the instance, so a new application gets its own context. */
    public static synchronized void init(Context context, String domain, boolean debug) {
        SdkLog.debugEnabled = debug;
        sInstance = new Tracker(context, domain);
        SdkLog.logDebug("initialised for " + domain);
    }

    public static synchronized Tracker getInstance() {
        SdkLog.checkState(sInstance != null, "Tracker.init must be called before getInstance");
        return sInstance;
    }

    /** Sends the tag in the background; a failure is only logged. */
    public void track(Tag tag) {
        final JSONObject payload = JsonHelper.merge(sdkValues(), tag.getJson());
        SdkLog.logDebug("track " + payload);
        sExecutor.execute(() -> post(payload.toString()));
    }

    /** Values the SDK adds to every tag; the tag's own values win on a clash. */
    private JSONObject sdkValues() {
        JSONObject values = new JSONObject();
        JsonHelper.putString(values, "app_package", mContext.getPackageName());
        JsonHelper.putString(values, "os", "android " + Build.VERSION.RELEASE);
        JsonHelper.putString(values, "language", Locale.getDefault().getLanguage());
        return values;
    }

    /** Read at each post, so the address can change after init. */
    private String collectorUrl() {
        return System.getProperty(COLLECTOR_URL_PROPERTY, "https://" + mDomain + "/collect");
    }

    private void post(String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(collectorUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                SdkLog.logWarning("collector answered " + code);
            }
        } catch (IOException | RuntimeException e) {
            SdkLog.logError("tag not sent: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
