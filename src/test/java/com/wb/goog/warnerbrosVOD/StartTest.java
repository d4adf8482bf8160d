package com.wb.goog.warnerbrosVOD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.wb.goog.warnerbrosVOD.api.ApiConfig;
import com.wb.goog.warnerbrosVOD.api.auth.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The application's start (config fetched, cached, read back without the server) and low memory. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

    private final WarnerVodApp mApp = (WarnerVodApp) RuntimeEnvironment.getApplication();
    private final File mCached = new File(mApp.getCacheDir(), "cached_config");

    @Test
    public void startFetchesAndCachesConfigThatALaterStartReads() throws Exception {
        String host = "127.0.0.1:" + sServer.port();
        waitFor(mCached::exists);
        restartWithoutServer();
        assertEquals(host, ApiConfig.HOST);
        assertEquals("UA-00000000-1", ApiConfig.GA_ID);
        assertEquals("http://" + host + "/img/content", ApiConfig.API_PICTURE_CACHE);
    }

    /** Low memory empties the cache directory, saved config included: a start offline keeps the defaults. */
    @Test
    public void lowMemoryEmptiesTheCache() throws Exception {
        waitFor(mCached::exists);
        mApp.onLowMemory();
        File[] left = mApp.getCacheDir().listFiles();
        assertEquals(0, left == null ? 0 : left.length);
        restartWithoutServer();
        assertEquals("", ApiConfig.HOST);
        assertFalse(mCached.exists());
    }

    /** Clears the config and starts the application again against a port where nothing listens. */
    private void restartWithoutServer() {
        ApiConfig.HOST = ApiConfig.GA_ID = ApiConfig.API_PICTURE_CACHE = "";
        System.setProperty(SessionManager.API_URL_SETTING, "http://127.0.0.1:9");
        try {
            mApp.onCreate();
        } finally {
            System.setProperty(SessionManager.API_URL_SETTING, sServer.baseUrl());
        }
    }
}
