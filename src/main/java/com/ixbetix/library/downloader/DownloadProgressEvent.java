package com.ixbetix.library.downloader;

/** Progress of a download operation, broadcast while it is being polled */
public class DownloadProgressEvent {
    /**
     * bytesSoFar and totalSize are bytes. remainingTime is seconds, and 0 when it cannot be
     * estimated.
     */
    public final long bytesSoFar, remainingTime, totalSize;
    public final int percent;

    public DownloadProgressEvent(long bytesSoFar, int percent, long remainingTime,
                          long totalSize) {
        this.bytesSoFar = bytesSoFar;
        this.percent = percent;
        this.remainingTime = remainingTime;
        this.totalSize = totalSize;
    }
}
