/*
 * Drives the watch paths through Home. open logs in, links rental codes on the test server, waits
 * for the movie's row and taps it to show its panel. watch then taps the button, accepts the
 * play-policy dialog when it appears, and returns the intent that would start the player.
 * Downloaded copies are faked by writing files under the app's warnervod folder and marking them
 * in the shared downloader. Offline cases null the active network, and the player's private fields
 * are read through reflection.
 */
package com.wb.goog.warnerbrosVOD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.obrilio.vod.player.WarnerPlayerActivity;
import com.obrilio.vod.player.models.Caption;
import com.obrilio.vod.player.models.Language;
import com.obrilio.vod.player.utils.PlayerUtils;
import com.wb.goog.warnerbrosVOD.api.models.Movie;
import com.wb.goog.warnerbrosVOD.api.models.Movies;
import com.wb.goog.warnerbrosVOD.fragments.MovieFragment;
import com.wb.goog.warnerbrosVOD.util.ContentFileType;
import com.wb.goog.warnerbrosVOD.util.FileUtils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;



/**
 * Watching: streaming, the downloaded copy, the player screen and the
 * trailer, on the stand-in server's rentals as linked by the account's own link-page call.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTest extends ServerTest {

    /**
     * Set by open; every test calls open first, and the helpers that read mHome rely on that
     * order.
     */
    private HomeActivity mHome;

    /** Links the movies as the link page does, opens Home and the panel of movie id. */
    private void open(String id, String... codes) throws Exception {
        logIn();
        link(codes);
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Clearing the starts made during setup means the next started activity a test reads is
        // one the test itself caused.
        shadowOf(mHome).clearNextStartedActivities();
        // Home fills its list asynchronously, and row returns null until the movie is shown.
        waitFor(() -> row(mHome, id) != null);
        click(row(mHome, id).findViewById(R.id.button_movie_item));
    }

    private static void click(View view) {
        view.performClick();
        // Idling after the click runs what the click posted to the main looper, so toasts and
        // dialogs are in place when the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return mHome.findViewById(id);
    }

    private DialogFragment policy() {
        return (DialogFragment) mHome.getFragmentManager().findFragmentByTag("fragment_play_policy");
    }

    /** Taps watch, and Play when the play-policy dialog asks; returns the player's intent. */
    private Intent watch() throws Exception {
        click(view(R.id.movie_button_watch));
        // The dialog does not appear for every play, so Play is tapped only when it is present.
        if (policy() != null) {
            click(policy().getDialog().findViewById(R.id.button_play));
        }
        // The player may start only after a network answer, so the helper waits for the start
        // before taking it.
        waitFor(() -> shadowOf(mHome).peekNextStartedActivity() != null);
        return shadowOf(mHome).getNextStartedActivity();
    }

    private void offline() {
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) mHome.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private String toast(int id) {
        // Resolves the string resource, so it can be compared with the latest toast text.
        return mHome.getString(id);
    }

    private static File write(File dir, ContentFileType type, String id, String text) throws Exception {
        // The name comes from FileUtils, so the file lands where the app looks for that content
        // type and movie id.
        File file = new File(dir, FileUtils.getFileName(type, id));
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the owner's own class and not its superclasses, so the
        // field must be declared on the concrete class.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Test
    public void firstStreamAsksThenPlaysPingsAndMovesExpiry() throws Exception {
        open("r101", "PORT-101");
        click(view(R.id.movie_button_watch));
        // Later closes the dialog without playing: the button stays enabled and no activity is
        // started.
        click(policy().getDialog().findViewById(R.id.button_later));
        assertTrue(view(R.id.movie_button_watch).isEnabled());
        assertNull(shadowOf(mHome).getNextStartedActivity());

        Intent player = watch();
        assertEquals(sServer.baseUrl() + "/media/r101.mlv", player.getStringExtra("url"));
        assertEquals("Les Ombres du Port", player.getStringExtra("title"));
        ArrayList<Caption> subtitles = player.getParcelableArrayListExtra("subtitles");
        // The second caption entry is the Dutch subtitle served from /media.
        assertEquals(sServer.baseUrl() + "/media/r101_nl.srt", subtitles.get(1).url);
        ArrayList<Language> audios = player.getParcelableArrayListExtra("audios");
        assertEquals("en", audios.get(1).tag);
        // The 48-hour notice is toasted after the stream is granted, so the test waits for it.
        waitFor(() -> toast(R.string.toast_48h_to_watch).equals(ShadowToast.getTextOfLatestToast()));

        long firstPlay = PreferenceManager.getDefaultSharedPreferences(mHome).getLong("first_play_r101", 0);
        // The first_play_ preference for the movie holds the first play time; the 60-second
        // tolerance covers the test's own run time.
        assertEquals(System.currentTimeMillis(), firstPlay, 60000);
        Movies cached = new Gson().fromJson(FileUtils.getFileFromCache(mHome, "cached_movies"), Movies.class);
        for (Movie movie : cached.movieList) {
            if (movie.id.equals("r101")) {
                long expiry = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ssZ").parseDateTime(movie.expires).getMillis();
                // The cached expiry is moved to first play plus 48 hours: 48 × 3600000 ms =
                // 172800000 ms. The one-second tolerance covers the seconds-only date format.
                assertEquals(firstPlay + 48 * 3600000L, expiry, 1000);
            }
        }
    }

    @Test
    public void streamErrorsShowTheirToasts() throws Exception {
        open("r102", "ETE-102");
        Movie notRented = new Movie();
        notRented.id = "r999";
        notRented.expires = DateTime.now().plusHours(10).toString("yyyy-MM-dd HH:mm:ssZ");
        // This movie is built here and is not among the linked rentals; the refusal arrives as
        // literal French text rather than a string resource, so it is checked verbatim.
        mHome.onWatchMovie(notRented);
        waitFor(() -> "Ce film ne fait pas partie de vos locations.".equals(ShadowToast.getTextOfLatestToast()));

        offline();
        click(view(R.id.movie_button_watch));
        // With no network the toast is shown at once, without a wait, and the button is left
        // enabled.
        assertEquals(toast(R.string.toast_stream_offline), ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.movie_button_watch).isEnabled());
    }

    @Test
    public void expiredMovieIsRefusedAndLosesItsFiles() throws Exception {
        open("r103", "MAREE-103");
        click(view(R.id.movie_button_watch));
        assertEquals(toast(R.string.toast_expired_movie), ShadowToast.getTextOfLatestToast());

        // Never played: its 48 hours cannot be running either.
        File movie = write(new File(mHome.getFilesDir(), "warnervod"), ContentFileType.MOVIE, "r103", "x");
        // Marking the movie as downloaded makes the play go through the local copy instead of the
        // stream.
        WarnerVodApp.getFileDownloader().markDownloaded("r103");
        // The panel's movie is passed in directly instead of tapping the button. The app refuses
        // with play-time expired, then deletes the file and the download mark.
        mHome.onWatchMovie(((MovieFragment) mHome.getFragmentManager().findFragmentByTag("MOVIE_FRAGMENT")).mMovie);
        assertEquals(toast(R.string.toast_play_time_expired), ShadowToast.getTextOfLatestToast());
        assertFalse(movie.exists());
        assertFalse(WarnerVodApp.getFileDownloader().isDownloaded("r103"));
    }

    @Test
    public void downloadedMoviePlaysFromItsFiles() throws Exception {
        open("r105", "JARDIN-105");
        File dir = new File(mHome.getFilesDir(), "warnervod");
        File movie = write(dir, ContentFileType.MOVIE, "r105", "movie bytes");
        File licence = write(dir, ContentFileType.LICENSE, "r105", "lic-r105-3a6c");
        write(dir, ContentFileType.SUBTITLE_FR, "r105", "1\n00:00:01,000 --> 00:00:02,000\nBonjour\n");
        File nl = write(dir, ContentFileType.SUBTITLE_NL, "r105", "1\n00:00:01,000 --> 00:00:02,000\nHallo\n");
        write(dir, ContentFileType.AUDIO_TRACKS, "r105",
                "{\"Français\":{\"index\":0,\"code\":\"fr\"},\"Nederlands\":{\"index\":1,\"code\":\"nl\"}}");
        // Without this mark, watch would stream from the server instead of using the written
        // files.
        WarnerVodApp.getFileDownloader().markDownloaded("r105");

        Intent intent = watch();
        assertEquals(movie.getAbsolutePath(), intent.getStringExtra("url"));
        // The licence file travels in the intent as the certificate extra.
        assertEquals(licence.getAbsolutePath(), intent.getStringExtra("certificate"));
        ArrayList<Caption> subtitles = intent.getParcelableArrayListExtra("subtitles");
        assertEquals(nl.getAbsolutePath(), subtitles.get(1).url);
        ArrayList<Language> audios = intent.getParcelableArrayListExtra("audios");
        assertEquals("nl", audios.get(1).tag);

        // Clearing the log first means index 1 counts only the DRM messages of this activity.
        ShadowLog.clear();
        WarnerPlayerActivity player = Robolectric.buildActivity(WarnerPlayerActivity.class, intent).setup().get();
        // The second DrmTransactionListener message reports that the token step ended with result
        // 0.
        assertEquals("Transaction ended: PROCESS_SERVICE_TOKEN, result 0",
                ShadowLog.getLogsForTag("DrmTransactionListener").get(1).msg);
        TextView time = player.findViewById(R.id.player_time);
        // The time text is filled only once the player has prepared its sources.
        waitFor(() -> time.getText().length() > 0);
        // The device speaks neither French nor Dutch: the stream's own tracks stay.
        assertNull(((MappingTrackSelector) field(player, "mTrackSelector")).getSelectionOverride(1, null));
    }

    @Test
    @Config(qualifiers = "en")
    public void playerShowsTitleTimeTracksReportsAndReleases() throws Exception {
        open("r104", "NUIT-104");
        WarnerVodApp app = (WarnerVodApp) mHome.getApplication();
        // The tracker must exist before the player opens, or the /player screen checked below
        // would not be sent.
        waitFor(() -> app.getTracker(WarnerVodApp.TrackerName.APP_TRACKER) != null);
        ActivityController<WarnerPlayerActivity> controller =
                Robolectric.buildActivity(WarnerPlayerActivity.class, watch()).setup();
        WarnerPlayerActivity player = controller.get();
        assertEquals("Brigade Nocturne", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
        TextView time = player.findViewById(R.id.player_time);
        // Shown once the stream and its subtitles were read from the server.
        waitFor(() -> time.getText().length() > 0);
        // Moving the clock 65 s past ready gives a position near 65000 ms, shown as 01:05. The
        // pattern accepts 01:00 to 01:09, and the right side reads 00:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertTrue(time.getText().toString().matches("01:0\\d / 00:00"));

        MappingTrackSelector selector = field(player, "mTrackSelector");
        // With the en qualifier, both the audio renderer (index 1) and the text renderer (index 2)
        // are overridden to their second track group, unlike the downloaded case, where no
        // override was set.
        assertEquals(1, selector.getSelectionOverride(1, null).groupIndex);
        assertEquals(1, selector.getSelectionOverride(2, null).groupIndex);
        Tracker tracker = app.getTracker(WarnerVodApp.TrackerName.APP_TRACKER);
        assertEquals("/player", tracker.getSentHits().get(tracker.getSentHits().size() - 1).get("&cd"));

        // Stopping and destroying the activity must release the player, which puts its state back
        // to idle.
        controller.pause().stop().destroy();
        assertEquals(ExoPlayer.STATE_IDLE, ((SimpleExoPlayer) field(player, "mPlayer")).getPlaybackState());
    }

    @Test
    public void trailerOpensYouTubeOrToasts() throws Exception {
        // r102 is linked as well, so its row can be tapped later in this test.
        open("r103", "ETE-102", "MAREE-103");
        click(view(R.id.movie_button_trailer));
        // r103 has no trailer, so the app only shows a toast.
        assertEquals(toast(R.string.toast_no_trailers), ShadowToast.getTextOfLatestToast());

        click(row(mHome, "r102").findViewById(R.id.button_movie_item));
        click(view(R.id.movie_button_trailer));
        // A movie with a trailer starts an activity that carries its YouTube video id.
        assertEquals("Kp9LmN2oQrS", shadowOf(mHome).getNextStartedActivity().getStringExtra("video_id"));

        offline();
        click(view(R.id.movie_button_trailer));
        // Offline, even a movie that has a trailer starts nothing and shows the no-trailers toast.
        assertNull(shadowOf(mHome).getNextStartedActivity());
        assertEquals(toast(R.string.toast_no_trailers), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerUtilsFindTracksByLanguageAndFormatTime() {
        ArrayList<Caption> captions = new ArrayList<>(Arrays.asList(
                new Caption("a.srt", "Français", "fr"), new Caption("b.srt", "Nederlands", "nl")));
        // The upper-case tag still matches, so the language lookup ignores case.
        assertTrue(PlayerUtils.containsClosedCaption(captions, "NL"));
        assertEquals(1, PlayerUtils.getClosedCaptionIndex(captions, "nl"));
        assertFalse(PlayerUtils.containsClosedCaption(captions, "en"));
        // A null caption list gives false instead of throwing.
        assertFalse(PlayerUtils.containsClosedCaption(null, "fr"));
        ArrayList<Language> audios = new ArrayList<>(Arrays.asList(
                new Language("Français", "fr", null, 0), new Language("English", "en", null, 1)));
        assertTrue(PlayerUtils.containsLanguage(audios, "en"));
        assertEquals(1, PlayerUtils.getLanguageIndex(audios, "en"));
        assertFalse(PlayerUtils.containsLanguage(audios, "nl"));
        // 59999 ms shows 00:59, with the part-second dropped. 3723000 ms is 1 h 2 min 3 s, which
        // adds an hour field that is not zero-padded.
        assertEquals("00:59", PlayerUtils.stringForTime(59999));
        assertEquals("1:02:03", PlayerUtils.stringForTime(3723000));
    }
}
