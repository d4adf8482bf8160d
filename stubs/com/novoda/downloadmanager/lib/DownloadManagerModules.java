/* Stand-in for the download manager library (not served): what the application customises. */
package com.novoda.downloadmanager.lib;

import android.content.Context;

import com.novoda.downloadmanager.notifications.DownloadingNotificationCustomiser;

/** The application's customisations, asked for through its {@link Provider}. */
public class DownloadManagerModules {

    final DownloadingNotificationCustomiser downloadingCustomiser;

    private DownloadManagerModules(DownloadingNotificationCustomiser downloadingCustomiser) {
        this.downloadingCustomiser = downloadingCustomiser;
    }

    /** Implemented by the Application so the manager finds the modules from any context. */
    public interface Provider {
        DownloadManagerModules provideDownloadManagerModules();
    }

    public static class Builder {

        private DownloadingNotificationCustomiser downloadingCustomiser;

        /** The context is taken for the library's signature; nothing here needs it. */
        public static Builder from(Context context) {
            return new Builder();
        }

        public Builder withDownloadingNotificationCustomiser(DownloadingNotificationCustomiser customiser) {
            downloadingCustomiser = customiser;
            return this;
        }

        public DownloadManagerModules build() {
            return new DownloadManagerModules(downloadingCustomiser);
        }
    }
}
