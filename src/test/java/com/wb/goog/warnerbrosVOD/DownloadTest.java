/*
 * Drives the movie panel's download button under Robolectric. Each test goes through openPanel
 * (free space registered, logIn, link, Home built and the movie's row clicked), then taps the
 * button and the dialogs while checking the panel's texts, the files under warnervod in the files
 * directory, and the download manager's rows. Waiting goes through poll, which advances the main
 * looper's clock by two seconds per try so the queue's timed polls run. The downloadmanager.rate
 * property slows transfers enough for partial states to be seen.
 */
package com.wb.goog.warnerbrosVOD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixbetix.library.downloader.DownloadProgressEvent;
import com.novoda.downloadmanager.DownloadManagerBuilder;
import com.novoda.downloadmanager.lib.DownloadManager;
import com.novoda.downloadmanager.lib.Query;
import com.wb.goog.warnerbrosVOD.api.ApiConfig;
import com.wb.goog.warnerbrosVOD.util.ContentFileType;
import com.wb.goog.warnerbrosVOD.util.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Downloads from the movie panel against the stand-in server, its media
 * paced by the stand-in download manager so that the queue's polls see them run.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends ServerTest {

    /**
     * Size text with a non-zero leading digit over the movie's full size; 1.5 Mo is 1572864 bytes
     * (1.5 × 1024 × 1024), the length checked once r104 is done.
     */
    private static final String PARTLY = "[1-9].*/1.5 Mo";

    private ActivityController<HomeActivity> mScreen;
    private HomeActivity mHome;

    @BeforeClass
    public static void slowLink() {
        // Applied to the whole class before any test and cleared after the last one;
        // reopenedPanelPollsOnce lowers it for its own run.
        System.setProperty("downloadmanager.rate", "400000");
    }

    @AfterClass
    public static void fullSpeed() {
        System.clearProperty("downloadmanager.rate");
    }

    /** Leaves no screen, poll or transfer of this test behind to reach the next one. */
    @After
    public void stopDownloads() {
        // The downloader is stopped before the screen is torn down and the rows are removed.
        WarnerVodApp.getFileDownloader().stop();
        mScreen.pause().stop().destroy();
        DownloadManager manager = DownloadManagerBuilder.from(mHome).build();
        // Every row of the manager is removed by the id read from its first column, finished rows
        // included.
        try (Cursor rows = manager.query(new Query())) {
            while (rows.moveToNext()) {
                manager.removeDownloads(rows.getLong(0));
            }
        }
    }

    @Test
    public void downloadFromPanel() throws Exception {
        openPanel("r101", "PORT-101");
        // Waits until ApiConfig.GA_ID has a value before the tap; the tracker hit is checked at
        // the end.
        waitFor(() -> !ApiConfig.GA_ID.isEmpty());
        tap(R.id.movie_button_download);
        // 512.0 Ko is 524288 bytes (512 × 1024), the file length asserted once the download is
        // done.
        poll(() -> text(R.id.text_download_size).matches("[1-9].*/512.0 Ko"));
        assertEquals("Pause", text(R.id.text_download_movie));
        poll(() -> text(R.id.text_download_movie).equals("Téléchargé"));
        assertEquals(524288, file(ContentFileType.MOVIE, "r101").length());
        File licence = file(ContentFileType.LICENSE, "r101");
        assertEquals("lic-r101-9c2e", new String(Files.readAllBytes(licence.toPath())));
        assertTrue(file(ContentFileType.SUBTITLE_NL, "r101").exists());
        assertTrue(file(ContentFileType.AUDIO_TRACKS, "r101").exists());
        assertEquals(View.VISIBLE, syncIcon("r101"));
        WarnerVodApp app = (WarnerVodApp) mHome.getApplication();
        List<Map<String, String>> hits = app.getTracker(WarnerVodApp.TrackerName.APP_TRACKER).getSentHits();
        // Only the most recent hit is checked, and its &ea value must be the end-of-download text.
        assertEquals("Fin du téléchargement", hits.get(hits.size() - 1).get("&ea"));
    }

    @Test
    public void pauseResumeAndDelete() throws Exception {
        openPanel("r104", "NUIT-104");
        tap(R.id.movie_button_download);
        poll(() -> text(R.id.text_download_size).matches(PARTLY));
        // A tap during a download opens a dialog, and its positive button pauses, which turns the
        // label to Reprendre.
        tap(R.id.movie_button_download);
        click(AlertDialog.BUTTON_POSITIVE);
        File movie = file(ContentFileType.MOVIE, "r104");
        long paused = movie.length();
        assertEquals("Reprendre", text(R.id.text_download_movie));
        // Expected text is formatted by FileUtils.formatSize from the paused length and the
        // 1572864-byte total.
        assertEquals(FileUtils.formatSize(paused, 1572864), text(R.id.text_download_size));
        // 600 ms of real time with no growth shows that the transfer really stopped, not just the
        // label.
        Thread.sleep(600);
        assertEquals(paused, movie.length());

        tap(R.id.movie_button_download);
        poll(() -> text(R.id.text_download_movie).equals("Téléchargé"));
        assertEquals(1572864, movie.length());

        // A tap on a finished movie opens another dialog, and its positive button deletes the
        // movie and its licence.
        tap(R.id.movie_button_download);
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(movie.exists() || file(ContentFileType.LICENSE, "r104").exists());
        assertEquals(View.GONE, syncIcon("r104"));
        assertEquals("Télécharger", text(R.id.text_download_movie));
    }

    @Test
    public void batchCompleteAndNotificationTap() throws Exception {
        openPanel("r101", "PORT-101");
        tap(R.id.movie_button_download);
        poll(() -> text(R.id.text_download_movie).equals("Pause"));
        // Closing the panel stops the queue's polls: only the manager's broadcast is left.
        mHome.onBackPressed();
        // Checked with waitFor instead of poll, so this check adds no two-second clock advances of
        // its own.
        waitFor(() -> syncIcon("r101") == View.VISIBLE);

        // The movie's download is the fourth, after its three subtitles.
        mHome.sendBroadcast(new Intent("com.novoda.downloadmanager.DOWNLOAD_NOTIFICATION_CLICKED")
                .setPackage(mHome.getPackageName()).putExtra("extra_click_download_ids", new long[]{4}));
        // Runs the main looper so the receiver handles the click broadcast and starts an activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(mHome.getApplication()).getNextStartedActivity();
        // The old Home is destroyed, and a new one is built from the intent that the broadcast
        // started.
        mScreen.pause().stop().destroy();
        mScreen = Robolectric.buildActivity(HomeActivity.class, next).setup();
        mHome = mScreen.get();
        // Waits for the fragment tagged MOVIE_FRAGMENT before its views are read.
        waitFor(() -> mHome.getFragmentManager().findFragmentByTag("MOVIE_FRAGMENT") != null);
        assertEquals("Les Ombres du Port", text(R.id.movie_title));
        assertEquals("Téléchargé", text(R.id.text_download_movie));
    }

    /** After a restart, the queue rebuilt from its preferences and the manager follows it again. */
    @Test
    public void downloadFollowedAfterRestart() throws Exception {
        openPanel("r104", "NUIT-104");
        tap(R.id.movie_button_download);
        poll(() -> text(R.id.text_download_size).matches(PARTLY));
        // The old queue stops polling, as with its process; the application builds a new one.
        mHome.onBackPressed();
        mScreen.pause().stop().destroy();
        mHome.getApplication().onCreate();
        open("r104");
        // Pause must show first, which proves the rebuilt queue follows the running download
        // before it completes.
        poll(() -> text(R.id.text_download_movie).equals("Pause"));
        poll(() -> text(R.id.text_download_movie).equals("Téléchargé"));
        assertEquals(View.VISIBLE, syncIcon("r104"));
    }

    /** The panel closed and opened again while a download runs: one poll follows it, not two. */
    @Test
    public void reopenedPanelPollsOnce() throws Exception {
        // A slower rate than the class's keeps r104 downloading across all the polls below, and
        // the finally block restores the class value.
        System.setProperty("downloadmanager.rate", "100000");
        ProgressCount progress = new ProgressCount();
        // Registered on the default bus and always unregistered in finally, so later tests do not
        // receive its events.
        EventBus.getDefault().register(progress);
        try {
            openPanel("r104", "NUIT-104");
            tap(R.id.movie_button_download);
            poll(() -> progress.count > 0);
            // A poll has just reported, so its next one waits on the clock.
            int reported = progress.count;
            // Advancing two seconds of looper time lets the next timed poll fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            waitFor(() -> progress.count > reported);
            mHome.onBackPressed();
            // Reopens the panel by clicking the movie's row again while the download still runs.
            row(mHome, "r104").findViewById(R.id.button_movie_item).performClick();
            int reopened = progress.count;
            waitFor(() -> progress.count > reopened);

            int before = progress.count;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            waitFor(() -> progress.count > before);
            // 300 ms of real time plus an idle give a duplicate poll the chance to report; with
            // two polls following the download, the count would reach before + 2.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(before + 1, progress.count);
        } finally {
            EventBus.getDefault().unregister(progress);
            System.setProperty("downloadmanager.rate", "400000");
        }
    }

    /** A folder where the movie goes fails the manager's write; the batch's broadcast removes all. */
    @Test
    public void failedBatchDeletesFiles() throws Exception {
        openPanel("r101", "PORT-101");
        File movie = file(ContentFileType.MOVIE, "r101");
        assertTrue(movie.mkdirs());
        tap(R.id.movie_button_download);
        // Waits for three manager rows before polling for the batch's cleanup.
        waitFor(() -> rows() >= 3);
        // The licence disappearing marks that the failed batch's cleanup has run.
        poll(() -> !file(ContentFileType.LICENSE, "r101").exists());
        assertFalse(movie.exists() || file(ContentFileType.SUBTITLE_FR, "r101").exists());
        assertEquals("Télécharger", text(R.id.text_download_movie));
    }

    /** A cancel leaves nothing behind: the next download is tracked as it runs. */
    @Test
    public void cancelThenDownloadAgain() throws Exception {
        openPanel("r104", "NUIT-104");
        tap(R.id.movie_button_download);
        poll(() -> text(R.id.text_download_size).matches(PARTLY));
        tap(R.id.movie_button_download);
        // The negative button cancels, and unlike a pause it deletes the movie and the licence at
        // once.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(file(ContentFileType.MOVIE, "r104").exists());
        assertFalse(file(ContentFileType.LICENSE, "r104").exists());
        assertEquals("Télécharger", text(R.id.text_download_movie));

        tap(R.id.movie_button_download);
        // Pause shows right after the tap and the size text moves again, so the new download is
        // followed from the start.
        waitFor(() -> text(R.id.text_download_movie).equals("Pause"));
        poll(() -> text(R.id.text_download_size).matches(PARTLY));
    }

    /** While one movie downloads, another's panel refuses a download, and stays as it was after. */
    @Test
    public void otherMovieDuringDownload() throws Exception {
        openPanel("r104", "NUIT-104", "PORT-101");
        tap(R.id.movie_button_download);
        poll(() -> text(R.id.text_download_movie).equals("Pause"));
        // Opens r101's panel while r104 still downloads.
        row(mHome, "r101").findViewById(R.id.button_movie_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.movie_button_download);
        String limit = mHome.getString(R.string.toast_download_limit_reached);
        assertEquals(limit, ShadowToast.getTextOfLatestToast());
        // Once r104 finishes, r101's panel must still offer Télécharger with its button enabled.
        poll(() -> WarnerVodApp.getFileDownloader().isDownloaded("r104"));
        assertEquals("Télécharger", text(R.id.text_download_movie));
        assertTrue(mHome.findViewById(R.id.movie_button_download).isEnabled());
    }

    /** Too little space cancels each download, the first and any next one. */
    @Test
    public void tooLittleSpaceCancelsEachTry() throws Exception {
        openPanel("r104", "NUIT-104");
        // Overrides openPanel's stats with 10 available blocks for the data directory, too few for
        // the movie.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
        for (int attempt = 1; attempt <= 2; attempt++) {
            // Subtitle rows are never removed, so they pile up: 2 after the first try and 4 after
            // the second.
            int subtitles = 2 * attempt;
            tap(R.id.movie_button_download);
            // Waits for this try's subtitle rows, then polls until the count settles at exactly
            // that number, so no movie row was added.
            waitFor(() -> rows() >= subtitles);
            poll(() -> rows() == subtitles);
            assertEquals("Télécharger", text(R.id.text_download_movie));
            assertFalse(file(ContentFileType.MOVIE, "r104").exists());
        }
    }

    /** Counts the queue's progress events, as Home receives them. */
    public static class ProgressCount {
        /**
         * volatile so that the waiting thread reads increments made wherever the bus delivers
         * events.
         */
        volatile int count;

        @Subscribe
        public void onProgress(DownloadProgressEvent event) {
            count++;
        }
    }

    /** Logs in, links the movies, opens Home and the movie's panel, with 400 MB free. */
    private void openPanel(String id, String... codes) throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        logIn();
        link(codes);
        open(id);
    }

    private void open(String id) throws Exception {
        mScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        mHome = mScreen.get();
        // Waits until the movie's row has appeared in Home's list before clicking it.
        waitFor(() -> row(mHome, id) != null);
        row(mHome, id).findViewById(R.id.button_movie_item).performClick();
        // Runs the main looper so the panel opened by the click is shown before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }
    /** The manager's downloads; those of subtitles are never removed. */
    private int rows() {
        try (Cursor rows = DownloadManagerBuilder.from(mHome).build().query(new Query())) {
            // Counts every row the manager holds, whatever its status.
            return rows.getCount();
        }
    }

    private int syncIcon(String id) {
        return row(mHome, id).findViewById(R.id.movie_item_sync).getVisibility();
    }

    private String text(int id) {
        return ((TextView) mHome.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        mHome.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(int button) {
        // Clicks a button of the most recently shown dialog, then runs the looper so the button's
        // effects land.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File file(ContentFileType type, String id) {
        // Downloads live in warnervod under the app's files directory, named by FileUtils from the
        // type and the movie id.
        return new File(mHome.getFilesDir(), "warnervod/" + FileUtils.getFileName(type, id));
    }

    /** Waits while the queue's two-second polls come round. */
    private static void poll(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // Each try first advances the looper by two seconds of clock time, so a queue poll
            // gets to run before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return condition.call();
        });
    }
}
