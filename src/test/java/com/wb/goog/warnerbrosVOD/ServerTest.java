package com.wb.goog.warnerbrosVOD;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.wb.goog.warnerbrosVOD.api.auth.SessionManager;
import com.wb.goog.warnerbrosVOD.views.MovieItemView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import vodservice.VodServer;

/**
 * Base of the app's tests: the stand-in server on loopback, the app pointed at it before the
 * application starts, and a wait that lets network answers and background work reach the main
 * looper.
 */
public abstract class ServerTest {

    protected static final String TOKEN = "tok-marie-7f3a91";

    protected static VodServer sServer;

    @BeforeClass
    public static void startServer() throws IOException {
        sServer = VodServer.start(0);
        System.setProperty(SessionManager.API_URL_SETTING, sServer.baseUrl());
        System.setProperty("minozo.collector.url", sServer.baseUrl() + "/collect");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** Idles the main looper until the condition holds, or fails after ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Logs in as a user does: the log-in page's bridge hands the token to LoginActivity. */
    protected static void logIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.processAuth(TOKEN);
        waitFor(() -> SessionManager.getInstance().isLogged());
    }

    /** Links movies to the logged account as the link page's form does, with the app's cookie. */
    protected static void link(String... codes) throws Exception {
        for (String code : codes) {
            HttpURLConnection page = (HttpURLConnection) new URL(sServer.baseUrl() + "/account/link").openConnection();
            page.setDoOutput(true);
            page.setRequestProperty("Cookie", SessionManager.getInstance().getSession().sessionId);
            try (OutputStream out = page.getOutputStream()) {
                out.write(("code=" + code).getBytes("UTF-8"));
            }
            if (page.getResponseCode() != 200) {
                throw new AssertionError("link " + code + ": " + page.getResponseCode());
            }
        }
    }

    /** Home's row of the movie id, or null while the list does not show it. */
    protected static MovieItemView row(Activity home, String id) {
        ViewGroup rows = home.findViewById(R.id.movie_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((MovieItemView) rows.getChildAt(i)).getMovieId().equals(id)) {
                return (MovieItemView) rows.getChildAt(i);
            }
        }
        return null;
    }
}
