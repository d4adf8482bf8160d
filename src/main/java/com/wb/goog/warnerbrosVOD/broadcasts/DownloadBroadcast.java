/*
 * Reacts to download manager broadcasts for movie downloads. Completion and batch broadcasts find
 * the download through its batch, read the movie id kept in the download's extra data, clean up or
 * mark the movie in the app's file downloader, and post a DownloadStatusEvent on the default
 * EventBus. A notification click looks up the clicked download and opens the home screen for that
 * movie in a fresh task. The extra data is the only link between a download row and a movie.
 */
package com.wb.goog.warnerbrosVOD.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.ixbetix.library.downloader.DownloadStatusEvent;
import com.novoda.downloadmanager.DownloadManagerBuilder;
import com.novoda.downloadmanager.lib.BatchQuery;
import com.novoda.downloadmanager.lib.DownloadManager;
import com.novoda.downloadmanager.lib.Query;
import com.wb.goog.warnerbrosVOD.HomeActivity;
import com.wb.goog.warnerbrosVOD.WarnerVodApp;
import com.wb.goog.warnerbrosVOD.api.models.Movie;
import com.wb.goog.warnerbrosVOD.util.ContentFileType;
import com.wb.goog.warnerbrosVOD.util.FileUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class DownloadBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager manager = DownloadManagerBuilder.from(context).build();
        if ("com.novoda.downloadmanager.DOWNLOAD_COMPLETE".equals(intent.getAction()) ||
                "com.novoda.downloadmanager.action.BATCH_COMPLETE".equals(intent.getAction()) ||
                "com.novoda.downloadmanager.action.BATCH_FAILED".equals(intent.getAction())) {

            // -1 marks a missing extra; without a batch id nothing is queried or posted.
            long batchId = intent.getLongExtra("com.novoda.downloadmanager.extra.BATCH_ID", -1);
            if (batchId != -1) {
                Cursor cursor = manager.queryBatches(new BatchQuery.Builder().withId(batchId).build());
                if (cursor.moveToFirst()) {
                    // The batch row's _id is then used as the download id filter, and only the
                    // first matching download row is examined.
                    long downloadId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    Cursor itemsCursor = manager.query(new Query().setFilterById(downloadId));

                    if (itemsCursor.moveToFirst()) {
                        String movieId = itemsCursor.getString(
                                itemsCursor.getColumnIndexOrThrow("extra_data")
                        );

                        // Downloads without extra data have no movie to update, so both cursors
                        // are closed here, because the early return skips the closes further down.
                        if (null == movieId) {
                            itemsCursor.close();
                            cursor.close();
                            return;
                        }

                        int batchStatus = itemsCursor.getInt(itemsCursor.getColumnIndexOrThrow("batch_status"));
                        // A failed batch, or status 32, deletes every stored file for the movie so
                        // no partial set of files is left, then drops the movie from the
                        // downloader.
                        if (batchStatus == DownloadManager.STATUS_FAILED || batchStatus == 32) {
                            // remove every stored file of this movie
                            File directory = new File(context.getFilesDir().getAbsolutePath(), "warnervod");

                            // File names come from FileUtils per content type and movie id, all
                            // inside the warnervod folder under the app's private files directory.
                            File movie = new File(directory, FileUtils.getFileName(ContentFileType.MOVIE, movieId));
                            File license = new File(directory, FileUtils.getFileName(ContentFileType.LICENSE, movieId));
                            File subtitlesFr = new File(directory, FileUtils.getFileName(ContentFileType.SUBTITLE_FR, movieId));
                            File subtitlesEn = new File(directory, FileUtils.getFileName(ContentFileType.SUBTITLE_EN, movieId));
                            File subtitlesNl = new File(directory, FileUtils.getFileName(ContentFileType.SUBTITLE_NL, movieId));
                            File audioTracks = new File(directory, FileUtils.getFileName(ContentFileType.AUDIO_TRACKS, movieId));

                            FileUtils.deleteFile(movie);
                            FileUtils.deleteFile(license);
                            FileUtils.deleteFile(subtitlesFr);
                            FileUtils.deleteFile(subtitlesEn);
                            FileUtils.deleteFile(subtitlesNl);
                            FileUtils.deleteFile(audioTracks);

                            WarnerVodApp.getFileDownloader().remove(movieId);
                        }

                        if (batchStatus == DownloadManager.STATUS_SUCCESSFUL) {
                            WarnerVodApp.getFileDownloader().markDownloaded(movieId);
                        }

                        // This runs for every status, so the pending operation is cleared whether
                        // the batch succeeded, failed or ended in any other state.
                        WarnerVodApp.getFileDownloader().removeOperation(movieId);

                        EventBus.getDefault().post(new DownloadStatusEvent(batchStatus, -1));
                    }
                    itemsCursor.close();
                }
                cursor.close();
            }
        } else if ("com.novoda.downloadmanager.DOWNLOAD_NOTIFICATION_CLICKED".equals(intent.getAction())) {
            // The clicked ids may cover several downloads; only the first row returned picks the
            // movie.
            long[] longArray = intent.getLongArrayExtra("extra_click_download_ids");
            if (longArray != null && longArray.length > 0) {
                Cursor cursor = manager.query(new Query().setFilterById(longArray));

                if (cursor.moveToFirst()) {
                    String movieId = cursor.getString(
                            cursor.getColumnIndexOrThrow("extra_data")
                    );

                    // Only the id is set; every other field of this Movie stays at its default.
                    Movie movie = new Movie();
                    movie.id = movieId;

                    Intent newIntent = HomeActivity.createHome(context, movie);
                    // NEW_TASK is required to start an activity from a receiver's context, and
                    // CLEAR_TASK replaces any existing task so the home screen starts fresh.
                    newIntent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    );
                    context.startActivity(newIntent);
                }
                cursor.close();
            }
        }
    }
}
