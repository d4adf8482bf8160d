/* Stand-in for the download manager library (not served): the running download shown to the app. */
package com.novoda.downloadmanager;

/** What the notification customiser may read about the download it decorates. */
public class DownloadingOperation {

    public final long id;
    public final String title;
    public final long bytesSoFar;
    /** -1 while the server has not told the size. */
    public final long totalSize;

    public DownloadingOperation(long id, String title, long bytesSoFar, long totalSize) {
        this.id = id;
        this.title = title;
        this.bytesSoFar = bytesSoFar;
        this.totalSize = totalSize;
    }
}
