/*
 * Drives HomeActivity in Robolectric against the local server that ServerTest supplies. Each test
 * logs in through LoginActivity.processAuth with a token, then builds Home from the intent that
 * Login started. After each action the tests idle the main looper or poll with waitFor. They
 * switch the network by setting ConnectivityManager's active network through its shadow, where
 * null means offline, and they check results both on screen and by calling the server directly.
 * The SessionManager singleton and the CookieManager are shared by the app and the test, so later
 * steps read what earlier ones left.
 */
package com.wb.goog.warnerbrosVOD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wb.goog.warnerbrosVOD.api.ApiConfig;
import com.wb.goog.warnerbrosVOD.api.auth.SessionManager;
import com.wb.goog.warnerbrosVOD.views.MovieItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Home's empty view link, log-out, getting movies through the link page, and network changes. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest extends ServerTest {

    /**
     * The application's connectivity service. Its shadow lets a test set the active network to
     * null to go offline, then put the saved one back.
     */
    private final ConnectivityManager mConnectivity = (ConnectivityManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

    /** The empty view, as Marie, who has no movies in this class. */
    @Test
    public void emptyViewLinkOpensTheSite() throws Exception {
        HomeActivity home = home(TOKEN);
        waitFor(() -> home.findViewById(R.id.no_movies_view).getVisibility() == View.VISIBLE);
        // The text carries a ClickableSpan. Calling the first span's onClick stands in for a tap
        // on the link.
        TextView text = home.findViewById(R.id.no_movies_text);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        Intent site = lastStarted();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The link points at the plain http address of the configured host.
        assertEquals("http://" + ApiConfig.HOST, site.getDataString());
    }

    @Test
    public void exitLogsOutOnlineOnly() throws Exception {
        HomeActivity home = home(TOKEN);
        // The cookie is kept before logging out so the server can later be asked whether it still
        // accepts it.
        String cookie = SessionManager.getInstance().getSession().sessionId;
        NetworkInfo online = mConnectivity.getActiveNetworkInfo();
        // With no active network, the exit tap is expected to do nothing.
        shadowOf(mConnectivity).setActiveNetworkInfo(null);
        click(home, R.id.menu_exit);
        // The sleep leaves time for any background work and the idle runs what it posted. Only
        // then do the still-logged session and the unfinished activity show that nothing happened.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SessionManager.getInstance().isLogged());
        assertFalse(home.isFinishing());

        shadowOf(mConnectivity).setActiveNetworkInfo(online);
        // The cookie is stored again so that the hasCookies check below shows that logging out
        // cleared it.
        CookieManager.getInstance().setCookie("http://" + ApiConfig.HOST, cookie);
        click(home, R.id.menu_exit);
        waitFor(home::isFinishing);
        assertFalse(SessionManager.getInstance().isLogged());
        assertNull(SessionManager.getInstance().getLoggedUser());
        assertFalse(CookieManager.getInstance().hasCookies());
        assertEquals(LoginActivity.class.getName(), lastStarted().getComponent().getClassName());
        // The old cookie is replayed against /me/videos. A 403 proves the session ended on the
        // server, not just in the app.
        HttpURLConnection videos = (HttpURLConnection) new URL(sServer.baseUrl() + "/me/videos").openConnection();
        videos.setRequestProperty("Cookie", cookie);
        assertEquals(403, videos.getResponseCode());
    }

    /** As Luc: the popup's "get movies", the link page with the session cookie, the list reloaded. */
    @Test
    public void linkPageAddsAMovieThatHomeThenShows() throws Exception {
        HomeActivity home = home("tok-luc-2b8c44");
        click(home, R.id.menu_info);
        // The info menu opens a popup window, and its get-movies button starts the link page.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_get_movies).performClick();
        // Home starts the link page for a result. The request is kept so that its intent can build
        // the page and its result can be handed back below.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(42, request.requestCode);

        MissingMoviesActivity missing = Robolectric.buildActivity(MissingMoviesActivity.class, request.intent).setup().get();
        WebView web = missing.findViewById(R.id.webview);
        String page = "https://" + ApiConfig.HOST + "/account/link";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The cookie the page will send is the session id itself.
        String cookie = CookieManager.getInstance().getCookie(page);
        assertEquals(SessionManager.getInstance().getSession().sessionId, cookie);

        // The test posts the link form with the session cookie, as the page would. The shadow
        // WebView does not run the page's script.
        HttpURLConnection link = (HttpURLConnection) new URL(sServer.baseUrl() + "/account/link").openConnection();
        link.setDoOutput(true);
        link.setRequestProperty("Cookie", cookie);
        try (OutputStream out = link.getOutputStream()) {
            out.write("code=NUIT-104".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(link.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("processAuth('r104')"));
        ((MissingMoviesActivity.MissingMoviesBridge) shadowOf(web).getJavascriptInterface("activity")).processAuth("r104");
        assertTrue(missing.isFinishing());

        // Feeds the result code that the link page set into Home, with no data, which makes Home
        // load its list again.
        shadowOf(home).receiveResult(request.intent, shadowOf(missing).getResultCode(), null);
        LinearLayout list = home.findViewById(R.id.movie_container);
        // The reload is asynchronous, so the test polls until the one linked movie, r104, appears
        // as a row.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("r104", ((MovieItemView) list.getChildAt(0)).getMovieId());
    }

    @Test
    public void connectivityChangeTogglesExitAndToasts() throws Exception {
        HomeActivity home = home(TOKEN);
        View exit = home.findViewById(R.id.menu_exit);
        NetworkInfo online = mConnectivity.getActiveNetworkInfo();
        shadowOf(mConnectivity).setActiveNetworkInfo(null);
        // Going offline hides the exit item and toasts. Coming back online shows the item again
        // with a second toast.
        connectivityChanged();
        assertEquals(View.GONE, exit.getVisibility());
        assertEquals(home.getString(R.string.toast_offline), ShadowToast.getTextOfLatestToast());

        shadowOf(mConnectivity).setActiveNetworkInfo(online);
        connectivityChanged();
        assertEquals(View.VISIBLE, exit.getVisibility());
        assertEquals(home.getString(R.string.toast_online), ShadowToast.getTextOfLatestToast());
    }

    /** Logged in with the token, Home as the log-in opens it. */
    private static HomeActivity home(String token) throws Exception {
        // Waits until ApiConfig.HOST names the test server's port, so every address built from it
        // reaches that server.
        waitFor(() -> ApiConfig.HOST.equals("127.0.0.1:" + sServer.port()));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.processAuth(token);
        waitFor(login::isFinishing);
        // Home is built from the intent Login started, so it gets the same extras the app would
        // pass.
        return Robolectric.buildActivity(HomeActivity.class, lastStarted()).setup().get();
    }

    private static void connectivityChanged() {
        // Broadcasts the connectivity change and idles so Home's receiver runs before the test
        // asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent lastStarted() {
        // Takes the next intent recorded by the application shadow. Each intent is handed out
        // once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
