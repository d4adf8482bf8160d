/*
 * Runs Home's movie list, its MovieFragment panel and the rental rules dialog against rentals that
 * the server creates for codes passed to link(). home(controller, state) builds Home, optionally
 * from saved state, and waits until loading ends. Offline runs set the active network to null, and
 * downloaded movies are faked with empty files under the app's files directory, marked through
 * WarnerVodApp's downloader. The last test checks Movie's date rules and FileUtils' size and
 * duration formats directly.
 */
package com.wb.goog.warnerbrosVOD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.wb.goog.warnerbrosVOD.api.auth.SessionManager;
import com.wb.goog.warnerbrosVOD.api.models.Movie;
import com.wb.goog.warnerbrosVOD.api.models.Movies;
import com.wb.goog.warnerbrosVOD.fragments.MovieFragment;
import com.wb.goog.warnerbrosVOD.util.ContentFileType;
import com.wb.goog.warnerbrosVOD.util.FileUtils;
import com.wb.goog.warnerbrosVOD.views.MovieItemView;
import com.wunderlist.slidinglayer.SlidingLayer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;

/**
 * The movie list, the movie panel and the rental rules dialog, run as a user runs them
 * against the server's rentals, and the date, size and saved-state rules under them.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieListTest extends ServerTest {
    /** Home as the launcher opens it, once its list has loaded (or failed). */
    private static HomeActivity home(ActivityController<HomeActivity> controller, Bundle state) throws Exception {
        // A non-null state is passed to setup, so Home restores from it as after recreation.
        HomeActivity home = (state == null ? controller.setup() : controller.setup(state)).get();
        // A finishing activity also ends the wait, which covers an ended session where Home hands
        // over to Login.
        waitFor(() -> home.findViewById(R.id.list_loading).getVisibility() == View.GONE || home.isFinishing());
        return home;
    }

    private static HomeActivity home() throws Exception {
        return home(Robolectric.buildActivity(HomeActivity.class), null);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until Picasso has put the server's picture (not the placeholder) into the view. */
    private static void waitForPicture(ImageView view) throws Exception {
        waitFor(() -> {
            // Each poll moves the main looper 250 ms ahead so Picasso's delivery can run. The
            // drawable is then compared by its simple class name.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
    }

    private static File movieFile(String id) {
        // The file sits at files/warnervod/ under the name FileUtils gives the movie. mkdirs lets
        // createNewFile succeed on a fresh directory.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "warnervod/" + FileUtils.getFileName(ContentFileType.MOVIE, id));
        file.getParentFile().mkdirs();
        return file;
    }

    private static ConnectivityManager connectivity() {
        return RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    @Test
    public void listShowsTimeLeftCachesAndDropsExpiredFiles() throws Exception {
        logIn();
        link("PORT-101", "ETE-102", "MAREE-103");
        for (String id : new String[]{"r101", "r103"}) {
            // An empty file marked as downloaded is enough to count as a downloaded movie here.
            assertTrue(movieFile(id).createNewFile());
            WarnerVodApp.getFileDownloader().markDownloaded(id);
        }

        HomeActivity home = home();
        assertEquals("30 jours restants", text(row(home, "r101"), R.id.days_left_text));
        // r101 is downloaded and still running, so its sync mark shows.
        assertEquals(View.VISIBLE, row(home, "r101").findViewById(R.id.movie_item_sync).getVisibility());
        assertEquals("29 heures restantes", text(row(home, "r102"), R.id.days_left_text));
        assertEquals("Indisponible", text(row(home, "r103"), R.id.days_left_text));
        // Expired r103 is greyed to half opacity, and its file is deleted and unmarked when the
        // list loads.
        assertEquals(0.5f, row(home, "r103").getAlpha(), 0f);
        assertFalse(movieFile("r103").exists());
        assertFalse(WarnerVodApp.getFileDownloader().isDownloaded("r103"));
        // A successful online load writes the list to cached_movies in the cache directory.
        assertTrue(new File(home.getCacheDir(), "cached_movies").exists());
        waitForPicture(row(home, "r101").findViewById(R.id.movie_item_poster));
    }

    @Test
    public void offlineShowsCachedListElseEmptyViewAndToast() throws Exception {
        logIn();
        link("JARDIN-105");
        // This first online load writes the cache that the offline load below reads.
        home();
        shadowOf(connectivity()).setActiveNetworkInfo(null);

        assertEquals("30 jours restants", text(row(home(), "r105"), R.id.days_left_text));

        // Without the cache the offline load has nothing, so Home shows the empty view and a
        // toast.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached_movies").delete());
        HomeActivity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_movies_view).getVisibility());
        assertEquals(home.getString(R.string.toast_no_cached_movies), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoadShowsEmptyViewAndEndedSessionOpensLogin() throws Exception {
        logIn();
        // Port 0 takes any free port. Every request gets a 500 with no body (length -1).
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            // A 500 answer, then no answer at all once that server is gone.
            System.setProperty(SessionManager.API_URL_SETTING, "http://127.0.0.1:" + failing.getAddress().getPort());
            // SessionManager is set up again after the property changes, and the finally block
            // does the same to return to the test server.
            SessionManager.init(RuntimeEnvironment.getApplication());
            for (int attempt = 0; attempt < 2; attempt++) {
                ShadowToast.reset();
                HomeActivity home = home();
                assertEquals(View.VISIBLE, home.findViewById(R.id.no_movies_view).getVisibility());
                assertEquals(home.getString(R.string.toast_failed_load_movies), ShadowToast.getTextOfLatestToast());
                // Stopping the server inside the loop makes the second attempt find nothing
                // listening, and it shows the same empty view and toast.
                failing.stop(0);
            }
        } finally {
            failing.stop(0);
            System.setProperty(SessionManager.API_URL_SETTING, sServer.baseUrl());
            SessionManager.init(RuntimeEnvironment.getApplication());
        }

        // The session ends on the server: the list call answers 403.
        assertEquals(200, SessionManager.get().logout().execute().code());
        // After the server-side logout the list call gets 403. Home toasts, starts Login and
        // clears the session.
        HomeActivity home = home();
        assertEquals(home.getString(R.string.toast_session_expired), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SessionManager.getInstance().isLogged());
    }

    @Test
    public void rowOpensPanelThatDarkLayerOrBackCloses() throws Exception {
        logIn();
        link("PORT-101");
        HomeActivity home = home();
        // A tap on the row's button opens the sliding layer with that movie's panel.
        click(row(home, "r101").findViewById(R.id.button_movie_item));

        View panel = ((MovieFragment) home.getFragmentManager().findFragmentByTag("MOVIE_FRAGMENT")).getView();
        assertEquals("Les Ombres du Port", text(panel, R.id.movie_title));
        assertEquals("Avec Julien Roche, Claire Besson, Malik Haddad", text(panel, R.id.movie_casting));
        assertEquals("De Hélène Marchand", text(panel, R.id.movie_director));
        // Labels put a non-breaking space before the colon.
        assertEquals("Durée\u00A0: 2h15", text(panel, R.id.movie_duration));
        assertEquals("Genre\u00A0: Thriller", text(panel, R.id.movie_type));
        assertEquals("Sortie\u00A0: 23 March 2016", text(panel, R.id.movie_release));
        assertTrue(text(panel, R.id.movie_synopsis).startsWith("Une inspectrice"));
        // The download label and the size text are joined with a space, and the size reads 512.0
        // Ko.
        assertEquals("Télécharger 512.0 Ko", text(panel, R.id.text_download_movie) + " " + text(panel, R.id.text_download_size));
        waitForPicture(panel.findViewById(R.id.movie_poster));
        waitForPicture(panel.findViewById(R.id.movie_cover));
        View dark = home.findViewById(R.id.black_layer);
        SlidingLayer layer = home.findViewById(R.id.home_sliding_layer);
        // A dark layer covers the list while the panel is open. Tapping it closes the panel and
        // hides the layer.
        assertEquals(View.VISIBLE, dark.getVisibility());

        click(dark);
        assertFalse(layer.isOpened());
        assertEquals(View.GONE, dark.getVisibility());

        click(row(home, "r101").findViewById(R.id.button_movie_item));
        assertTrue(layer.isOpened());
        // Back closes the open panel instead of leaving Home.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(layer.isOpened());
        assertEquals(View.GONE, dark.getVisibility());
        assertFalse(home.isFinishing());
    }

    @Test
    public void timeLeftShowsRentalRulesInInfoMode() throws Exception {
        logIn();
        link("ETE-102");
        HomeActivity home = home();
        // Tapping the time left opens the rules dialog in info mode. There is no poster and no
        // later button, and the play button reads OK.
        click(row(home, "r102").findViewById(R.id.days_left_text));

        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("fragment_play_policy");
        View window = dialog.getDialog().getWindow().getDecorView();
        assertEquals(View.GONE, window.findViewById(R.id.dialog_play_poster).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.button_later).getVisibility());
        assertEquals("OK", text(window, R.id.button_play));
        // Clears recorded starts so that the null check below shows OK started nothing.
        shadowOf(home).clearNextStartedActivities();
        click(window.findViewById(R.id.button_play));
        assertNull(home.getFragmentManager().findFragmentByTag("fragment_play_policy"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void savedListComesBackThroughItsParcel() throws Exception {
        logIn();
        link("PORT-101");
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class);
        home(first, null);
        Bundle saved = new Bundle();
        // The saved state goes through a real Parcel, as after the process is killed, so the
        // Movies it holds must survive parcelling. The class loader lets Movies be read back.
        first.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        restored.setClassLoader(Movies.class.getClassLoader());

        // Offline and with no cache, only the saved state can bring the rows back.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached_movies").delete());
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        HomeActivity home = home(Robolectric.buildActivity(HomeActivity.class), restored);
        assertEquals("30 jours restants", text(row(home, "r101"), R.id.days_left_text));
        click(row(home, "r101").findViewById(R.id.button_movie_item));
        View panel = home.findViewById(R.id.movie_fragment_container);
        assertEquals("Genre\u00A0: Thriller", text(panel, R.id.movie_type));
        assertEquals("Sortie\u00A0: 23 March 2016", text(panel, R.id.movie_release));
    }

    @Test
    public void expiryAndSizeRules() {
        Movie movie = new Movie();
        // Times are written with a +0100 offset, matching the zone used for now.
        DateTime now = DateTime.now(DateTimeZone.forOffsetHours(1));
        String[][] cases = {
                {now.plusMinutes(90).toString("yyyy-MM-dd HH:mm:ssZ"), "1 heure restante"},
                {now.plusMinutes(30).toString("yyyy-MM-dd HH:mm:ssZ"), "Dernière heure"},
                {now.minusMinutes(1).toString("yyyy-MM-dd HH:mm:ssZ"), "Indisponible"},
                {"2016-03-23", "Indisponible"},
        };
        MovieItemView row = new MovieItemView(RuntimeEnvironment.getApplication());
        for (String[] c : cases) {
            // 90 minutes left reads as 1 hour (hours round down), 30 minutes as the last hour, and
            // any past time or date as unavailable. c[0] labels a failing case.
            movie.expires = c[0];
            row.setMovie(movie);
            assertEquals(c[0], c[1], text(row, R.id.days_left_text));
        }
        // The past date left in movie.expires gives 0 days apart.
        assertEquals(0, movie.daysApart());
        assertEquals("23 March 2016", Movie.normalizeDate("2016-03-23"));
        // Text that is not a date passes through unchanged.
        assertEquals("bientôt", Movie.normalizeDate("bientôt"));

        assertEquals("0h45", FileUtils.minutesToHourFormat(45));
        // Sizes are in binary units. 512 bytes has no unit, 786432 = 768 × 1024 gives 768.0 Ko,
        // 1572864 = 1.5 × 1048576 gives 1.5 Mo, and 3 << 30 gives 3.0 Go. The two-argument form
        // prints done/total.
        assertEquals("512.0", FileUtils.formatSize(512));
        assertEquals("768.0 Ko", FileUtils.formatSize(786432));
        assertEquals("1.5 Mo", FileUtils.formatSize(1572864));
        assertEquals("3.0 Go", FileUtils.formatSize(3L << 30));
        assertEquals("512.0 Ko/1.5 Mo", FileUtils.formatSize(524288, 1572864));
    }
}
