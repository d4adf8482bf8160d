/* Stand-in for the download manager library (not served): the app's hook on the progress notification. */
package com.novoda.downloadmanager.notifications;

import android.support.v4.app.NotificationCompat;

import com.novoda.downloadmanager.DownloadingOperation;

/** Lets the application restyle the progress notification before it is shown. */
public interface DownloadingNotificationCustomiser {

    void customiseDownloading(DownloadingOperation downloadingOperation,
                              NotificationCompat.Builder notificationBuilder);
}
