/*
 * Status and reason of a polled download; status -42 means no row was found.
 */
package com.ixbetix.library.downloader;

public class DownloadStatusEvent {

    public final int status, reason;

    public DownloadStatusEvent(int status, int reason) {
        this.status = status;
        this.reason = reason;
    }

}
