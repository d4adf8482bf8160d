package com.ixbetix.library.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.novoda.downloadmanager.lib.DownloadManager;
import com.novoda.downloadmanager.lib.Query;
import com.novoda.downloadmanager.lib.Request;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Maintains a list of download references and polls the status of their current operations
 */
public class DownloadQueue {

    /** Store a preference containing the current downloads in the queue on disk, in case of death */
    private final SharedPreferences preferences;
    /** The list of download operations to complete */
    private final List<DownloadOperation> operations;
    /** The task currently polling a download operation */
    private AsyncTask<DownloadOperation, Void, DownloadOperation> currentTask;

    /** A manager that handles the actual downloading of these files, asynchronously */
    private final DownloadManager downloadManager;
    private final EventBus eventBus;
    private boolean running;
    /** Runs the delayed re-polls, so that stop() can drop those still waiting */
    private final Handler handler = new Handler();

    public DownloadQueue(Context context, DownloadManager downloadManager, EventBus eventBus) {
        // Holds two string sets. key_current_downloads has entries of the form
        // "operationId/downloadId/startTime". key_downloaded has finished operationIds.
        preferences = context.getSharedPreferences("filedownloader_preferences", Context.MODE_PRIVATE);
        this.downloadManager = downloadManager;
        this.eventBus = eventBus;

        operations = new ArrayList<>();
        // Runs asynchronously, so operations may still lack restored entries when the constructor
        // returns.
        restoreFromDatabase();
    }

    /**
     * Starts the next download operations in the queue, if not already running
     * @return true if the queue is empty, false if operations are still pending
     */
    public boolean startNext() {
        // Merges persisted entries that are not yet tracked. Only the head is polled, when no poll
        // runs yet, and it posts no events.
        loadPersisted();
        if(operations.size() > 0 && !running) {
            /* This will call pollStatus to initialze currenTask */
            running = true;
            pollStatus(operations.get(0), false);
        }
        return operations.size() < 1;
    }

    /**
     * Calls enqueue on the batch operation and then allows for caching and immediate downloading
     * @param request the request that initializes the batch operation
     * @param operationId the operation id of this download
     * @param startTime the start time of this download in seconds
     * @return true if the request was enqueued, false if other operations are still pending
     */
    public boolean enqueue(@NonNull Request request, @NonNull String operationId,
                           @Nullable String totalSize, long startTime) {
        boolean downloadNow;

        /* Only enqueue if no other operation is pending */
        if (startNext()) {
            downloadNow = true;
            long downloadId = downloadManager.enqueue(request);
            DownloadOperation operation = new DownloadOperation(operationId,
                    downloadId, startTime, totalSize, -1);
            Log.d("Download", operation.toString());
            operations.add(operation);
            saveOperation(operation);
        } else {
            downloadNow = false;
        }

        return downloadNow;
    }

    /**
     * Enqueues a request into the download manager without tracking it in the queue
     * @param request the request to enqueue
     */
    public void enqueueRequest(Request request) {
        // Not tracked, persisted or polled, so it produces no events.
        downloadManager.enqueue(request);
    }

    /**
     * Drops the operation from memory and disk before handing its download id to the manager.
     * Unknown ids do nothing.
     */
    public void remove(@NonNull String operationId) {
        DownloadOperation operation = getOperation(operationId);
        if(operation != null) {
            removeOperation(operation.operationId);
            downloadManager.removeDownloads(operation.downloadId);
            if(running) {
                currentTask.cancel(true);
                running = false;
            }
        }
    }

    public boolean restart(@NonNull String operationId) {
        DownloadOperation operation = findOperation(operationId);
        if(operation != null) {
            // Runs after findOperation, cancelling any non-reporting poll it started, so only the
            // reporting poll below continues.
            stop();
            running = true;
            pollStatus(operation, true);
            return true;
        }

        return false;
    }

    public void stop() {
        // Drops the delayed re-polls still waiting, so none comes back when polling starts again.
        // pollStatus also does nothing for an operation no longer listed.
        running = false;
        if(currentTask != null) currentTask.cancel(true);
        handler.removeCallbacksAndMessages(null);
    }

    public boolean pause(@NonNull String operationId) {
        DownloadOperation operation = getOperation(operationId);
        boolean pause = false;
        if(operation != null) {
            // Uses batchId, which stays -1 until a poll or restore has filled it. Polling stops
            // only when this returns true.
            pause = downloadManager.pauseBatch(operation.batchId);
            if(pause) {
                if(currentTask != null) currentTask.cancel(true);
                running = false;
            }
        }

        return pause;
    }

    public boolean resume(@NonNull String operationId) {
        DownloadOperation operation = getOperation(operationId);
        boolean resume = false;
        if(operation != null) {
            resume = downloadManager.resumeBatch(operation.batchId);
            stop();
            running = true;
            // Starts a reporting poll whatever the manager call returned.
            pollStatus(operation, true);
        }

        return resume;
    }

    public void removeOperation(String operationId) {
        Log.d("FileDownloader", "Remove download " + operationId);
        // Iterates a copy so that matches can be removed from the live list. Every match in memory
        // is removed.
        for(DownloadOperation operation : new ArrayList<>(operations)) {
            if(operation.operationId.equals(operationId)) {
                operations.remove(operation);
            }
        }

        List<String> remove = new ArrayList<>();
        // Copies the stored set because SharedPreferences does not allow modifying the instance it
        // returns.
        Set<String> checkSet = new HashSet<>(preferences.getStringSet("key_current_downloads",
                new HashSet<String>()));
        for(String string : checkSet) {
            String[] operation = string.split("/");
            if(operation.length > 0 && operation[0].equals(String.valueOf(operationId))) {
                remove.add(string);
                // Only the first matching disk entry is removed.
                break;
            }
        }

        for(String string : remove) {
            checkSet.remove(string);
        }

        preferences.edit().putStringSet("key_current_downloads", checkSet).apply();
        // The removed operation's polls end as it is no longer listed; the others go on while
        // any is left.
        if(operations.isEmpty()) stop();
    }

    public boolean markDownloaded(@NonNull String operationId) {
        boolean success;
        Set<String> checkSet = new HashSet<>(preferences.getStringSet("key_downloaded",
                new HashSet<String>()));

        for(String op : checkSet) {
            if(op.equals(operationId)) {
                // Returns false when the id is already marked, leaving preferences untouched.
                return false;
            }
        }

        Log.d("FileDownloader", "add downloaded file to preferences with id " + operationId);
        checkSet.add(operationId);
        // commit writes synchronously, so the return value reflects whether the write succeeded.
        success = preferences.edit().putStringSet("key_downloaded", checkSet).commit();

        return success;
    }

    /** This is used to unmark item as being downloaded */
    public boolean unmarkDownloaded(String operationId) {
        Log.d("FileDownloader", "removed downloaded file from preferences with id " + operationId);
        Set<String> checkSet = new HashSet<>(preferences.getStringSet("key_downloaded", new HashSet<String>()));
        checkSet.remove(operationId);
        return preferences.edit().putStringSet("key_downloaded", checkSet).commit();
    }

    public boolean isDownloaded(String operationId) {
        Set<String> checkSet = new HashSet<>(preferences.getStringSet("key_downloaded",
                new HashSet<String>()));

        for(String operation : checkSet) {
            if(operation.equals(operationId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks the manager for the current operation and then posts a runnable on the handler
     * to continue polling.
     * @param operation the current download operation that needs to be polled
     * @param report whether progress and status events are posted
     */
    private void pollStatus(final DownloadOperation operation, final boolean report) {
        if(running && operations.contains(operation)) {
            currentTask = new AsyncTask<DownloadOperation, Void, DownloadOperation>() {

                // -42 stays when the cursor has no row. These fields are written in doInBackground
                // and read in onPostExecute.
                int status = -42;
                int reason;
                long bytesSoFar;
                long remainingTime;
                int percent;

                @Override
                protected DownloadOperation doInBackground(DownloadOperation... params) {
                    return queryProgress(params);
                }

                @Override
                protected void onPostExecute(DownloadOperation operation) {
                    handleResult(operation);
                }

                protected DownloadOperation queryProgress(DownloadOperation... params) {
                    DownloadOperation operation = params[0];
                    Cursor cursor = downloadManager.query(new Query().setFilterById(operation.downloadId));
                    while (cursor.moveToNext()) {
                        status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                        bytesSoFar = cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far"));
                        // Refreshed on every poll so that pause and resume use the manager's
                        // current batch.
                        operation.batchId = cursor.getInt(cursor.getColumnIndexOrThrow("batch_id"));

                        int reasonColumn  = cursor.getColumnIndex("reason");
                        reason = reasonColumn >= 0 ? cursor.getInt(reasonColumn) : -1;

                        if (operation.totalSize == null || operation.totalSize.equals("-1")) {
                            operation.totalSize = String.valueOf(cursor.getLong(cursor
                                    .getColumnIndexOrThrow("total_size")));
                        }

                        // Uses seconds to match startTime.
                        long now = System.currentTimeMillis() / 1000;
                        long total = Long.valueOf(operation.totalSize);
                        // Example: total 52,428,800 B, 10,485,760 B after 100 s. That gives 40,960
                        // KB left, 20 percent, 102 KB/s and 401 s remaining.
                        long remainingBytes = (total - bytesSoFar) / 1024;
                        percent = total > 0 ? (int) (bytesSoFar * 100 / total) : 0;

                        long elapsed = now - operation.startTime;
                        // Skips the rate math in the first second, leaving remainingTime at 0 and
                        // adding no speed sample.
                        if (elapsed > 0) {
                            long speedBytes = bytesSoFar / elapsed;
                            long speedKb = speedBytes / 1024;
                            remainingTime = 0;
                            if (remainingBytes > 0 && speedKb > 0) {
                                remainingTime = remainingBytes / speedKb;
                            }

                            // Integer MB/s, so in the example above the sample is 0.
                            operation.speeds.add(bytesSoFar / elapsed / (1024 * 1024));
                        }
                    }
                    cursor.close();
                    return operation;
                }

                protected void handleResult(final DownloadOperation operation) {
                    super.onPostExecute(operation);

                    /* No row found for this download */
                    if(status == -42) {
                        removeOperation(operation.operationId);
                    }
                    /* Pending or running: keep polling */
                    if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING) {
                        // Posted from onPostExecute, so the re-poll runs on the main thread after
                        // 2000 ms. Each re-poll replaces currentTask.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pollStatus(operation, report);
                            }
                        }, 2000);
                        if(report) eventBus.post(new DownloadProgressEvent(bytesSoFar, percent,
                                remainingTime, Long.valueOf(operation.totalSize)));
                    }

                    // Either status ends tracking without marking the file downloaded.
                    if(status == 32 || status == DownloadManager.STATUS_FAILED) {
                        removeOperation(operation.operationId);
                    }

                    /* Finished successfully */
                    if(status == DownloadManager.STATUS_SUCCESSFUL) {
                        // removeOperation unlists it, so its polling ends before the id is
                        // recorded as downloaded.
                        removeOperation(operation.operationId);
                        markDownloaded(operation.operationId);
                    }

                    // Posted after every poll, including for -42 and for the running statuses.
                    if(report) eventBus.post(new DownloadStatusEvent(status, reason));
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, operation);
        }
    }

    /**
     * Stores the operation on disk so it can be retrieved if it dies
     * @param operation the download operation to persist
     */
    private void saveOperation(@NonNull DownloadOperation operation) {
        // A different instance with the same id replaces the stored one. findOperation may start a
        // poll as a side effect.
        if(findOperation(operation.operationId) != null && !operations.contains(operation)) {
            removeOperation(operation.operationId);
        }

        Set<String> checkSet = new HashSet<>(preferences.getStringSet("key_current_downloads",
                new HashSet<String>()));
        // The set keys on the whole string, so the same id with another downloadId or startTime
        // adds a second entry.
        checkSet.add(operation.operationId + "/" + operation.downloadId + "/" + operation.startTime);
        preferences.edit().putStringSet("key_current_downloads", checkSet).apply();
    }

    private DownloadOperation findOperation(@NonNull String operationId) {
        DownloadOperation tempOperation;

        if(isTracked(operationId)) {
            tempOperation = getOperation(operationId);
        } else {
            tempOperation = null;

            // When the id is untracked, every untracked persisted entry is loaded, not only the
            // match. Only the match starts a non-reporting poll.
            Set<String> checkSet = new HashSet<>(preferences.getStringSet("key_current_downloads",
                    new HashSet<String>()));
            for(String op : checkSet) {
                String[] opinfo = op.split("/");

                if(opinfo.length == 3 && !isTracked(opinfo[0])) {
                    @SuppressWarnings("ConstantConditions")
                    String opid = opinfo[0];
                    // A non-numeric part throws NumberFormatException. Entries without exactly
                    // three parts are skipped.
                    long downloadid = Long.valueOf(opinfo[1]);
                    long start = Long.valueOf(opinfo[2]);
                    DownloadOperation operation = new DownloadOperation(opid, downloadid, start,
                            null, -1);
                    operations.add(operation);

                    if(opid.equals(operationId)) {
                        tempOperation =  operation;
                        running = true;
                        pollStatus(operation, false);
                    }
                }
            }
        }

        return tempOperation;
    }

    private void loadPersisted() {
        Set<String> checkSet = new HashSet<>(preferences.getStringSet("key_current_downloads",
                new HashSet<String>()));
        for(String op : checkSet) {
            String[] opinfo = op.split("/");
            // Adds untracked ids only and starts no polling.
            if(opinfo.length == 3 && !(isTracked(opinfo[0]))) {
                String opid = opinfo[0];
                long downloadid = Long.valueOf(opinfo[1]);
                operations.add(new DownloadOperation(opid, downloadid, Long.valueOf(opinfo[2]), null, -1));
            }
        }
    }

    private boolean isTracked(@NonNull String operationId) {
        boolean isTracked = false;
        for(DownloadOperation operation : operations) {
            if(operation.operationId.equals(operationId)) {
                isTracked = true;
            }
        }

        return isTracked;
    }

    private DownloadOperation getOperation(@NonNull String operationId) {
        DownloadOperation operation = null;
        for(DownloadOperation op : operations) {
            // Returns the first match in list order.
            if(op.operationId.equals(operationId)) {
                operation =  op;
                break;
            }
        }

        return operation;
    }

    private void resumeAll() {
        loadPersisted();

        if(operations.size() > 0) {
            running = true;
            // Every operation is polled, but currentTask refers only to the last task started.
            for(DownloadOperation operation : operations) {
                pollStatus(operation, false);
            }
        }
    }

    private void restoreFromDatabase() {
        new AsyncTask<Void, Void, DownloadOperation>() {

            @Override
            protected DownloadOperation doInBackground(Void... params) {
                return queryBatch(params);
            }

            @Override
            protected void onPostExecute(DownloadOperation operation) {
                onBatchLoaded(operation);
            }

            protected DownloadOperation queryBatch(Void... params) {
                Cursor fileOperations = downloadManager.query(new Query().setFilterById());
                DownloadOperation operation = null;

                while (fileOperations.moveToNext()) {
                    try {
                        long totalSize = fileOperations.getLong(fileOperations.getColumnIndexOrThrow("total_size"));
                        int id = fileOperations.getInt(fileOperations.getColumnIndexOrThrow("_id"));
                        int batchId = fileOperations.getInt(fileOperations.getColumnIndexOrThrow("batch_id"));
                        // extra_data must split on "-" into four parts. Part 0 is the operationId
                        // and part 3 the start time in seconds.
                        String tag = fileOperations.getString(fileOperations.getColumnIndexOrThrow("extra_data"));

                        String[] tagInfo = null;
                        if (!TextUtils.isEmpty(tag)) {
                            tagInfo = tag.split("-");
                        }
                        if (tagInfo != null && tagInfo.length == 4) {
                            // Restore the operation from the data stored in the download manager
                            operation = new DownloadOperation();
                            operation.totalSize = String.valueOf(totalSize);
                            operation.downloadId = id;
                            operation.operationId = tagInfo[0];
                            // Parsed as int, so a start time beyond the int range throws.
                            operation.startTime = Integer.valueOf(tagInfo[3]);
                            operation.batchId = batchId;
                        }
                    } catch (Exception e) {
                        Log.w("FileDownloader", "Failed to retrieve a column for batch query download", e);
                    }
                }
                fileOperations.close();

                // Only the last matching row is kept.
                return operation;
            }

            protected void onBatchLoaded(DownloadOperation operation) {
                super.onPostExecute(operation);

                // Already-downloaded ids are never restored. resumeAll runs whether or not
                // anything was restored.
                if (operation != null && !isDownloaded(operation.operationId)) {
                    // Add the operation if there is no other operation tracked
                    if (findOperation(operation.operationId) == null) {
                        operations.add(operation);
                        saveOperation(operation);
                    }
                }
                resumeAll();
            }
        }.execute();
    }

}
