/* Stand-in for the download manager library (not served): the status table and the HTTP transfers. */
package com.novoda.downloadmanager.lib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.novoda.downloadmanager.DownloadingOperation;
import com.novoda.downloadmanager.notifications.DownloadingNotificationCustomiser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Keeps downloads in a SQLite table that outlives the process and runs their transfers one at a
 * time on a background thread. Each download is its own batch, whose id is the download's id.
 */
public class DownloadManager {

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    private static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;
    /** The reason when input/output fails rather than HTTP. */
    private static final int REASON_IO = 1000;
    private static final int VISIBILITY_HIDDEN = 2;
    private static final long PROGRESS_INTERVAL_MS = 500;
    private static final String CHANNEL_ID = "downloads";
    private static final String SELECT =
            "SELECT *, _id AS batch_id, status AS batch_status FROM downloads";

    private final Context context;
    private final SQLiteDatabase database;
    private final DownloadingNotificationCustomiser customiser;
    private final NotificationManager notifications;
    /** Notifications and broadcasts go through the main thread, as on a device. */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** One transfer at a time, so a resumed transfer never writes beside its paused one. */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /** The live transfer of each download; one no longer here must not write its row. */
    private final Map<Long, Transfer> transfers = new HashMap<>();

    /** Use DownloadManagerBuilder, which shares one per application. */
    public DownloadManager(Context context) {
        this.context = context.getApplicationContext();
        // The table lives in a downloads.db file opened straight through SQLiteOpenHelper, unlike
        // the library, which keeps its table behind its own content provider. The schema has a
        // single version, and onUpgrade is empty.
        database = new SQLiteOpenHelper(this.context, "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, status,"
                        + " reason, bytes_so_far, total_size, extra_data, uri, title, destination,"
                        + " visibility, resumable)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        customiser = this.context instanceof DownloadManagerModules.Provider
                ? ((DownloadManagerModules.Provider) this.context)
                        .provideDownloadManagerModules().downloadingCustomiser
                : null;
        notifications = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public Context getContext() {
        return context;
    }

    public synchronized long enqueue(Request request) {
        ContentValues values = new ContentValues();
        values.put("status", STATUS_PENDING);
        values.put("reason", 0);
        values.put("bytes_so_far", 0);
        values.put("total_size", -1);
        values.put("extra_data", request.extraData);
        values.put("uri", request.uri.toString());
        values.put("title", request.title);
        File folder = new File(context.getFilesDir(), request.folder);
        values.put("destination", new File(folder, request.fileName).getAbsolutePath());
        values.put("visibility", request.notificationVisibility);
        values.put("resumable", request.resumable ? 1 : 0);
        long downloadId = database.insert("downloads", null, values);
        start(downloadId, false);
        return downloadId;
    }

    public Cursor query(Query query) {
        return select(query.ids);
    }

    public Cursor queryBatches(BatchQuery query) {
        return select(query.batchId < 0 ? new long[0] : new long[]{query.batchId});
    }

    /** Keeps the partial file, so a resume can continue from it. */
    public synchronized boolean pauseBatch(long batchId) {
        ContentValues row = readRow(batchId);
        int status = statusOf(row);
        if (status != STATUS_PENDING && status != STATUS_RUNNING) {
            return false;
        }
        stopTransfer(batchId);
        ContentValues values = new ContentValues();
        values.put("status", STATUS_PAUSED);
        values.put("bytes_so_far", new File(row.getAsString("destination")).length());
        update(batchId, values);
        return true;
    }

    /** Failed downloads may be retried the same way as paused ones. */
    public synchronized boolean resumeBatch(long batchId) {
        int status = statusOf(readRow(batchId));
        if (status != STATUS_PAUSED && status != STATUS_FAILED) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("status", STATUS_PENDING);
        values.put("reason", 0);
        update(batchId, values);
        start(batchId, true);
        return true;
    }

    public synchronized void removeDownloads(long... ids) {
        for (long downloadId : ids) {
            ContentValues row = readRow(downloadId);
            stopTransfer(downloadId);
            if (row != null) {
                new File(row.getAsString("destination")).delete();
            }
            database.delete("downloads", "_id = ?", new String[]{String.valueOf(downloadId)});
        }
    }

    private Cursor select(long[] ids) {
        StringBuilder where = new StringBuilder();
        String[] args = new String[ids.length];
        for (int index = 0; index < ids.length; index++) {
            where.append(index == 0 ? " WHERE _id IN (?" : ", ?");
            args[index] = String.valueOf(ids[index]);
        }
        if (ids.length > 0) {
            where.append(')');
        }
        return database.rawQuery(SELECT + where + " ORDER BY _id", args);
    }

    private ContentValues readRow(long downloadId) {
        try (Cursor cursor = select(new long[]{downloadId})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, row);
            return row;
        }
    }

    private static int statusOf(ContentValues row) {
        return row == null ? 0 : row.getAsInteger("status");
    }

    private void update(long downloadId, ContentValues values) {
        database.update("downloads", values, "_id = ?", new String[]{String.valueOf(downloadId)});
    }

    private void start(long downloadId, boolean fromDisk) {
        Transfer transfer = new Transfer(downloadId, fromDisk);
        transfers.put(downloadId, transfer);
        executor.execute(transfer);
    }

    private void stopTransfer(long downloadId) {
        Transfer transfer = transfers.remove(downloadId);
        if (transfer != null) {
            transfer.stopped = true;
        }
        hideNotification(downloadId);
    }

    /** Writes a transfer's row only while it is still the live one (not paused or removed). */
    private synchronized boolean write(Transfer transfer, ContentValues values, boolean last) {
        if (transfers.get(transfer.downloadId) != transfer) {
            return false;
        }
        if (last) {
            transfers.remove(transfer.downloadId);
        }
        update(transfer.downloadId, values);
        return true;
    }

    private void hideNotification(long downloadId) {
        mainHandler.post(() -> notifications.cancel((int) downloadId));
    }

    /** Posted from the transfer thread; skipped if the download was stopped meanwhile. */
    private void showProgress(Transfer transfer, String title, long bytesSoFar, long totalSize) {
        mainHandler.post(() -> {
            if (transfer.stopped) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 26) {
                notifications.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        "Téléchargements", NotificationManager.IMPORTANCE_LOW));
            }
            Intent click = new Intent("com.novoda.downloadmanager.DOWNLOAD_NOTIFICATION_CLICKED")
                    .setPackage(context.getPackageName())
                    .putExtra("extra_click_download_ids", new long[]{transfer.downloadId});
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(title)
                    .setOngoing(true)
                    .setProgress(100, totalSize > 0 ? (int) (bytesSoFar * 100 / totalSize) : 0,
                            totalSize <= 0)
                    .setContentIntent(PendingIntent.getBroadcast(context,
                            (int) transfer.downloadId, click, flags));
            if (customiser != null) {
                customiser.customiseDownloading(new DownloadingOperation(transfer.downloadId,
                        title, bytesSoFar, totalSize), builder);
            }
            notifications.notify((int) transfer.downloadId, builder.build());
        });
    }

    /** One HTTP transfer into the destination file, stopped through its flag. */
    private final class Transfer implements Runnable {

        final long downloadId;
        /** Whether to continue from the bytes on disk (when the request allows it). */
        final boolean fromDisk;
        volatile boolean stopped;
        private boolean showNotification;

        Transfer(long downloadId, boolean fromDisk) {
            this.downloadId = downloadId;
            this.fromDisk = fromDisk;
        }

        @Override
        public void run() {
            ContentValues row = readRow(downloadId);
            if (stopped || row == null) {
                return;
            }
            File file = new File(row.getAsString("destination"));
            String title = row.getAsString("title");
            showNotification = row.getAsInteger("visibility") != VISIBILITY_HIDDEN;
            long bytesSoFar = fromDisk && row.getAsInteger("resumable") == 1 ? file.length() : 0;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(row.getAsString("uri")).openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                if (bytesSoFar > 0) {
                    connection.setRequestProperty("Range", "bytes=" + bytesSoFar + "-");
                }
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    end(STATUS_FAILED, code, bytesSoFar);
                    return;
                }
                // Anything but a partial answer to our Range request starts the file over.
                boolean append = bytesSoFar > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                if (!append) {
                    bytesSoFar = 0;
                }
                long length = connection.getContentLengthLong();
                long totalSize = length < 0 ? -1 : bytesSoFar + length;
                String range = connection.getHeaderField("Content-Range");
                if (append && range != null && range.matches(".*/\\d+")) {
                    totalSize = Long.parseLong(range.substring(range.lastIndexOf('/') + 1));
                }
                file.getParentFile().mkdirs();
                if (!progress(title, bytesSoFar, totalSize)) {
                    return;
                }
                try (InputStream input = connection.getInputStream();
                     OutputStream output = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[8192];
                    long lastReport = System.currentTimeMillis();
                    long begin = lastReport, from = bytesSoFar;
                    int count;
                    while (!stopped && (count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                        bytesSoFar += count;
                        pace(begin, bytesSoFar - from);
                        if (System.currentTimeMillis() - lastReport >= PROGRESS_INTERVAL_MS) {
                            lastReport = System.currentTimeMillis();
                            progress(title, bytesSoFar, totalSize);
                        }
                    }
                }
                if (stopped) {
                    return;
                }
                // A body cut short ends without an exception: count it as an input/output failure.
                boolean complete = totalSize < 0 || bytesSoFar == totalSize;
                end(complete ? STATUS_SUCCESSFUL : STATUS_FAILED, complete ? 0 : REASON_IO, bytesSoFar);
            } catch (IOException error) {
                end(STATUS_FAILED, REASON_IO, file.length());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /** Keeps to the "downloadmanager.rate" setting in bytes a second (unset: full speed). */
        private void pace(long begin, long bytes) {
            // The downloadmanager.rate system property is this stub's own throttle, read again on
            // each chunk; the library has nothing like it. With a rate of 1000 bytes a second and
            // 2000 bytes read since begin, the chunk should end at begin plus 2000 ms, so the
            // thread sleeps for whatever part of that is still ahead of the clock. It does not
            // sleep at all when the property is unset or 0.
            long rate = Long.getLong("downloadmanager.rate", 0);
            long wait = rate > 0 ? begin + bytes * 1000 / rate - System.currentTimeMillis() : 0;
            try {
                if (wait > 0) {
                    Thread.sleep(wait);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        private boolean progress(String title, long bytesSoFar, long totalSize) {
            ContentValues values = new ContentValues();
            values.put("status", STATUS_RUNNING);
            values.put("bytes_so_far", bytesSoFar);
            values.put("total_size", totalSize);
            boolean written = write(this, values, false);
            if (written && showNotification) {
                showProgress(this, title, bytesSoFar, totalSize);
            }
            return written;
        }

        /** Records the outcome and tells the app, unless a pause or removal took the row over. */
        private void end(int status, int reason, long bytesSoFar) {
            ContentValues values = new ContentValues();
            values.put("status", status);
            values.put("reason", reason);
            values.put("bytes_so_far", bytesSoFar);
            if (!write(this, values, true)) {
                return;
            }
            hideNotification(downloadId);
            Intent intent = new Intent(status == STATUS_SUCCESSFUL
                    ? "com.novoda.downloadmanager.action.BATCH_COMPLETE"
                    : "com.novoda.downloadmanager.action.BATCH_FAILED")
                    .setPackage(context.getPackageName())
                    .putExtra("com.novoda.downloadmanager.extra.BATCH_ID", downloadId);
            mainHandler.post(() -> context.sendBroadcast(intent));
        }
    }
}
