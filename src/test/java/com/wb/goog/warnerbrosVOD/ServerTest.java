package com.wb.goog.warnerbrosVOD;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wb.goog.warnerbrosVOD.api.auth.SessionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.IOException;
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
}
