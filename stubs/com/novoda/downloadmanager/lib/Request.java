/* Stand-in for the download manager library (not served): what to download and where. */
package com.novoda.downloadmanager.lib;

import java.net.URI;

/** One file to fetch; enqueue copies it into the table. */
public class Request {

    final URI uri;
    String title;
    int notificationVisibility;
    String extraData;
    String folder;
    String fileName;
    boolean resumable;

    public Request(URI uri) {
        this.uri = uri;
    }

    public Request setTitle(CharSequence title) {
        this.title = title == null ? null : title.toString();
        return this;
    }

    /** 2 hides the progress notification. */
    public Request setNotificationVisibility(int visibility) {
        notificationVisibility = visibility;
        return this;
    }

    /** Kept in extra_data, for the app to find its download again. */
    public Request setExtraData(String extraData) {
        this.extraData = extraData;
        return this;
    }

    /** The file goes to getFilesDir()/folder/fileName. */
    public Request setDestinationInInternalFilesDir(String folder, String fileName) {
        this.folder = folder;
        this.fileName = fileName;
        return this;
    }

    /** Resuming then continues from the bytes on disk instead of starting over. */
    public Request alwaysAttemptResume() {
        resumable = true;
        return this;
    }
}
