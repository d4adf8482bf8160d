/* Stand-in for the download manager library (not served): builds the application's manager. */
package com.novoda.downloadmanager;

import android.content.Context;

import com.novoda.downloadmanager.lib.DownloadManager;

/** Hands out one manager per application, so the app and its receiver see the same table. */
public class DownloadManagerBuilder {

    private static DownloadManager sharedManager;

    private final Context appContext;

    private DownloadManagerBuilder(Context context) {
        appContext = context.getApplicationContext();
    }

    public static DownloadManagerBuilder from(Context context) {
        return new DownloadManagerBuilder(context);
    }

    /** Reuses the manager while the application stays the same (a new one per test run). */
    public DownloadManager build() {
        synchronized (DownloadManagerBuilder.class) {
            if (sharedManager == null || sharedManager.getContext() != appContext) {
                sharedManager = new DownloadManager(appContext);
            }
            return sharedManager;
        }
    }
}
