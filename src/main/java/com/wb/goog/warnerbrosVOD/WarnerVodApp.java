/*
 * Starts the app's shared services and loads the platform settings that other classes read from
 * ApiConfig. onCreate sets up crash reporting, the session and API singleton, a connectivity
 * receiver, the download queue, an analytics library and the player engine. Settings are first
 * restored from a cached JSON copy, then requested from the /config endpoint; a successful reply
 * overwrites the ApiConfig statics and rewrites the cache. The analytics tracker depends on
 * ApiConfig.GA_ID, so getTracker returns null until one of those loads has set it. On low memory
 * the app's cache directory is deleted.
 */
package com.wb.goog.warnerbrosVOD;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.ixbetix.library.downloader.DownloadQueue;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.novoda.downloadmanager.DownloadManagerBuilder;
import com.novoda.downloadmanager.DownloadingOperation;
import com.novoda.downloadmanager.lib.DownloadManager;
import com.novoda.downloadmanager.lib.DownloadManagerModules;
import com.novoda.downloadmanager.notifications.DownloadingNotificationCustomiser;
import com.obrilio.vod.player.PlayerManager;
import com.wb.goog.warnerbrosVOD.api.ApiConfig;
import com.wb.goog.warnerbrosVOD.api.auth.SessionManager;
import com.wb.goog.warnerbrosVOD.api.models.Config;
import com.wb.goog.warnerbrosVOD.broadcasts.NetworkStateReceiver;
import com.wb.goog.warnerbrosVOD.util.FileUtils;

import org.greenrobot.eventbus.EventBus;

import io.fabric.sdk.android.Fabric;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * Application entry point. It also supplies the download manager modules as their Provider and holds
 * the app-wide statics read by other classes.
 */
public class WarnerVodApp extends Application implements DownloadManagerModules.Provider {


    /**
     * Set at the start of onCreate and read through getAppContext; it is null before then.
     */
    private static Context mAppContext;

    @Override
    public DownloadManagerModules provideDownloadManagerModules() {
        // The notification customiser is given each downloading notification builder and changes
        // nothing on it.
        return DownloadManagerModules.Builder.from(this)
                .withDownloadingNotificationCustomiser(new DownloadingNotificationCustomiser() {
                    @Override
                    public void customiseDownloading(DownloadingOperation downloadingOperation, NotificationCompat.Builder notificationBuilder) {

                    }
                })
                .build();

    }


    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     * <p/>
     * A single tracker is usually enough for most purposes. In case you do need multiple trackers,
     * storing them all in Application object helps ensure that they are created only once per
     * application instance.
     */
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
    }

    /**
     * Holds at most one tracker per TrackerName, created lazily by the synchronized getTracker.
     */
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();


    /**
     * Static so other classes can reach it through getFileDownloader; it is null until onCreate
     * has run.
     */
    private static DownloadQueue mFileDownloader;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the other startup steps, so anything that calls getAppContext during
        // them gets this instance.
        mAppContext = this;

        Fabric.with(this, new Crashlytics());

        // Must come before the config request, because SessionManager.get() reads the instance
        // that init creates.
        SessionManager.init(this);

        // Home shows or hides what needs the network when connectivity changes.
        registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        DownloadManager vodDownloadConfiguration = DownloadManagerBuilder.from(this).build();
        // The queue is built with the library's default download configuration and the default
        // EventBus.
        mFileDownloader = new DownloadQueue(this, vodDownloadConfiguration, EventBus.getDefault());
        // Si l'on n'est pas capable d'accéder au service de config
        // On récupere le cache et on utilise les anciennes variables chargées
        getConfigFromCache();
        com.minozo.android.sdk.Tracker.init(getApplicationContext(), "ea.videostore.example", true);


        PlayerManager.initialize(this).initExpressPlayEngine();


        // Récupération des informations techniques de la plateforme
        SessionManager.get().getConfig().enqueue(new Callback<List<Config>>() {
            @Override
            public void onResponse(Call<List<Config>> call, Response<List<Config>> response) {
                // Only a successful reply with a body updates the settings, and only its first
                // entry is read, so get(0) needs at least one entry.
                if (response.isSuccessful() && response.body() != null) {
                    List<Config> configs = response.body();

                    ApiConfig.HOST = configs.get(0).host;
                    ApiConfig.GA_ID = configs.get(0).gaId;
                    ApiConfig.API_PICTURE_CACHE = "http://" + configs.get(0).host + "/img/content";

                    // Creates the tracker once GA_ID may be set; if the cached config already
                    // created one, that tracker is kept even when the new GA id differs.
                    getTracker(TrackerName.APP_TRACKER);

                    // On va mettre à jour le cache avec ces variables
                    Type configType = new TypeToken<List<Config>>() {
                    }.getType();
                    // Serialized with the same List<Config> type that getConfigFromCache uses to
                    // read it back.
                    String objectString = new Gson().toJson(configs, configType);
                    FileUtils.writeFileInCache(WarnerVodApp.this, "cached_config", objectString);
                }

            }

            @Override
            public void onFailure(Call<List<Config>> call, Throwable t) {
                // On failure, whatever getConfigFromCache restored stays in effect.
                Log.e("WarnerVodApp", "Unable to retrieve config", t);
            }
        });
    }

    /**
     * Gives the statics values before the network reply arrives; with no cached text, HOST and
     * GA_ID stay empty and getTracker returns null.
     */
    private void getConfigFromCache() {
        String cachedConfig = FileUtils.getFileFromCache(WarnerVodApp.this, "cached_config");
        if (!TextUtils.isEmpty(cachedConfig)) {
            Type configType = new TypeToken<List<Config>>() {
            }.getType();

            List<Config> configs = new Gson().fromJson(cachedConfig, configType);
            ApiConfig.HOST = configs.get(0).host;
            ApiConfig.GA_ID = configs.get(0).gaId;
            ApiConfig.API_PICTURE_CACHE = "http://" + configs.get(0).host + "/img/content";
            getTracker(TrackerName.APP_TRACKER);
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        trimCache();
    }

    /**
     * Deletes the cache directory together with its contents; any exception is printed and then
     * ignored.
     */
    public void trimCache() {
        try {
            File dir = getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works depth first, deleting children before their directory because File.delete cannot
     * remove a directory that still has entries. It stops at the first failed deletion and returns
     * false; a plain file skips the loop and is deleted directly.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir
                        (new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public static DownloadQueue getFileDownloader() {
        return mFileDownloader;
    }

    /**
     * Returns null while GA_ID is empty. Otherwise it builds a tracker once per name, with local
     * dispatch every 1800 seconds (30 minutes) and exception reporting on, and then returns the
     * stored tracker.
     */
    synchronized public Tracker getTracker(TrackerName trackerName) {

        if (TextUtils.isEmpty(ApiConfig.GA_ID)) return null;

        if (!mTrackers.containsKey(trackerName)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(1800);
            analytics.getLogger().setLogLevel(0);

            Tracker t = analytics.newTracker(ApiConfig.GA_ID);
            t.enableExceptionReporting(true);
            mTrackers.put(trackerName, t);
        }
        return mTrackers.get(trackerName);
    }
}
