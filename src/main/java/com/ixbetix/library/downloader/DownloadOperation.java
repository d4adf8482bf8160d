package com.ixbetix.library.downloader;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Only operationId, downloadId, batchId, startTime and totalSize are parceled. The speeds samples
 * are not written.
 */
public class DownloadOperation implements Parcelable {

    /** The id into the download manager's downloads */
    public long downloadId;
    /** The unique id of this file */
    public String operationId;
    /** buffer of past speeds measured in MB/s */
    public List<Long> speeds;

    /** The download manager batch id of this batch operation */
    public long batchId;

    /** Start time in seconds to calculate remaining download time */
    public long startTime;

    /** The total size of this download */
    public String totalSize;

    /**
     * Initialize a download operation that may be bootstrapped for use later
     */
    public DownloadOperation() {
        // Keeps speeds non-null so that polling can append samples without a check.
        speeds = new ArrayList<>();
    }

    /**
     * Initialize an operation
     * @param operationId the id the operation
     * @param downloadId the id of the download into the download manager
     * @param totalSize the total size of the download
     * @param batchId the id of the batch into the download manager
     * @param startTime the start time of the download in seconds
     */
    public DownloadOperation(String operationId, long downloadId, long startTime, String totalSize,
                                long batchId) {
        this.downloadId = downloadId;
        this.operationId = operationId;
        this.startTime = startTime;
        // totalSize may be null or "-1". The queue's poll then fills it from the download's
        // total_size column.
        this.totalSize = totalSize;
        speeds = new ArrayList<>();
        this.batchId = batchId;
    }

    @Override
    public String toString() {
        return "DownloadOperation{" +
            "id='" + operationId + '\'' +
            ", downloadId=" + downloadId +
            ", batchId=" + batchId +
            ", startTime=" + startTime +
            ", size='" + totalSize + '\'' +
            '}';
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Changing only one side
     * shifts every later value.
     */
    protected DownloadOperation(Parcel in) {
        operationId = in.readString();
        downloadId = in.readLong();
        batchId = in.readLong();
        startTime = in.readLong();
        totalSize = in.readString();
        speeds = new ArrayList<>();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(operationId);
        dest.writeLong(downloadId);
        dest.writeLong(batchId);
        dest.writeLong(startTime);
        dest.writeString(totalSize);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public static final Creator<DownloadOperation> CREATOR = new Creator<DownloadOperation>() {
        @Override
        public DownloadOperation createFromParcel(Parcel in) {
            return new DownloadOperation(in);
        }

        @Override
        public DownloadOperation[] newArray(int size) {
            return new DownloadOperation[size];
        }
    };
}
