/*
 * Tests LoginActivity against the local server. connect() waits for the host config and taps
 * Connect so the WebView loads the login page. The shadow WebView runs no page script, so the
 * tests post the site's forms themselves and call the LoginBridge that the page registers as
 * "activity". Other tests check the links that open site pages as ACTION_VIEW intents, the
 * password reset call made through SessionManager.get(), and, through a custom WebView shadow,
 * that remote debugging stays off.
 */
package com.wb.goog.warnerbrosVOD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.wb.goog.warnerbrosVOD.api.ApiConfig;
import com.wb.goog.warnerbrosVOD.api.auth.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Log-in through the web page's bridge, its refusal and back key, the site links, the password call. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

    @Test
    public void connectLoadsLoginPageWhoseBridgeLogsIn() throws Exception {
        LoginActivity login = connect();
        WebView web = login.findViewById(R.id.login_webview);
        assertEquals("https://" + ApiConfig.HOST + "/login", shadowOf(web).getLastLoadedUrl());

        // The reply to the posted credentials contains a processAuth('…') call. The lazy group
        // captures only the text between the quotes, so processAuth('abc') yields abc.
        String page = post("/login", "email=marie.dupont%40example.com&password=cinema2024");
        Matcher token = Pattern.compile("processAuth\\('(.+?)'\\)").matcher(page);
        assertTrue(token.find());
        bridge(login).processAuth(token.group(1));
        // The bridge logs in asynchronously, so the test polls the session until it is logged in.
        waitFor(() -> SessionManager.getInstance().isLogged());

        // The session id is kept in cookie form, api= followed by word characters.
        assertTrue(SessionManager.getInstance().getSession().sessionId.matches("api=\\w+"));
        assertNotNull(SessionManager.getInstance().getLoggedUser());
        assertEquals(HomeActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The cookie goes with later calls: /me/... answers 403 without it.
        assertEquals(200, SessionManager.get().getMovies().execute().code());
    }

    @Test
    public void refusedTokenToastsAndBackClosesTheWebView() throws Exception {
        LoginActivity login = connect();
        // The server refuses an unknown token. The wrong-login toast appears and the session stays
        // logged out.
        bridge(login).processAuth("tok-unknown");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.toast_wrong_login), ShadowToast.getTextOfLatestToast());
        assertFalse(SessionManager.getInstance().isLogged());

        // Tapping Connect again brings the WebView back so that the back key can be tested on it.
        login.findViewById(R.id.button_connect).performClick();
        idle();
        WebView web = login.findViewById(R.id.login_webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The first back press only hides the WebView. The second one finishes the activity.
        login.onBackPressed();
        assertEquals(View.GONE, web.getVisibility());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    /** Terms and help on Login, terms and the help popup (site, get movies) on Home. */
    @Test
    public void termsAndHelpOpenTheSitePages() throws Exception {
        LoginActivity login = connect();
        String site = "http://" + ApiConfig.HOST;
        // Lookups start from the decor view so views anywhere in the window can be found.
        assertEquals(site + "/cgu", clickForUrl(login.getWindow().getDecorView(), R.id.text_cgu));
        assertEquals(site + "/aide", clickForUrl(login.getWindow().getDecorView(), R.id.menu_info));

        logIn();
        // Home is built without a start intent. It relies on the session logIn() already set up.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(site + "/cgu", clickForUrl(home.getWindow().getDecorView(), R.id.text_cgu));
        home.findViewById(R.id.menu_info).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(site + "/aide", clickForUrl(popup.getContentView(), R.id.popup_help));
        popup.getContentView().findViewById(R.id.popup_get_movies).performClick();
        // Get-movies starts MissingMoviesActivity and dismisses the popup.
        assertEquals(MissingMoviesActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertFalse(popup.isShowing());
    }

    /** The password call goes through the app's client with the session. */
    @Test
    public void resetPasswordAnswersKnownAndUnknownAddresses() throws Exception {
        logIn();
        assertEquals(200, SessionManager.get().resetPassword("luc.martin@example.com").execute().code());
        // The server answers 200 for a known address and 400 for an unknown one.
        assertEquals(400, SessionManager.get().resetPassword("nobody@example.com").execute().code());
    }

    /** A build that is not debuggable keeps the log-in and link pages closed to remote debugging. */
    @Test
    @Config(shadows = WebViewDebugging.class)
    public void webPagesStayClosedToDebugging() throws Exception {
        connect();
        // sEnabled starts false, so these checks fail only if one of the activities passed true.
        assertFalse(WebViewDebugging.sEnabled);
        Robolectric.buildActivity(MissingMoviesActivity.class).setup();
        assertFalse(WebViewDebugging.sEnabled);
    }

    /** Keeps what the app last asked of WebView's remote debugging. */
    @Implements(WebView.class)
    public static class WebViewDebugging extends ShadowWebView {
        /**
         * The last value passed to setWebContentsDebuggingEnabled.
         */
        static boolean sEnabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            sEnabled = enabled;
        }
    }

    /** Login with the config in place, after a tap on Connect. */
    private static LoginActivity connect() throws Exception {
        waitFor(() -> ApiConfig.HOST.equals("127.0.0.1:" + sServer.port()));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_connect).performClick();
        idle();
        return login;
    }

    private static LoginActivity.LoginBridge bridge(LoginActivity login) {
        WebView web = login.findViewById(R.id.login_webview);
        // The shadow keeps the objects passed to addJavascriptInterface, and this one was
        // registered under the name "activity".
        return (LoginActivity.LoginBridge) shadowOf(web).getJavascriptInterface("activity");
    }

    /** The address a tap under root opens in the browser. */
    private static String clickForUrl(View root, int id) {
        root.findViewById(id).performClick();
        idle();
        Intent intent = lastStarted();
        // Checks the intent is a view intent before returning its address.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** The latest activity started (Robolectric hands them out newest first). */
    private static Intent lastStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A form posted to the site, as the page's own form does. */
    private static String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(sServer.baseUrl() + path).openConnection();
        // With setDoOutput the request becomes a POST, and the form goes as its body in UTF-8.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole reply page as text.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
