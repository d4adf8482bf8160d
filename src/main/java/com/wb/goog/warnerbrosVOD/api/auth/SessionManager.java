/*
 * Creates one Retrofit ApiService whose OkHttp interceptor adds fixed headers and the stored
 * session cookie to each request. It persists the logged-in user and the session as JSON in the
 * default SharedPreferences. init must run before get or getInstance are used. The getters re-read
 * the preferences on every call instead of returning the cached fields, and isLogged requires both
 * the flag and a stored session.
 */
package com.wb.goog.warnerbrosVOD.api.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import retrofit2.Retrofit;
import app.network.gson.GsonConverterFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wb.goog.warnerbrosVOD.api.ApiConfig;
import com.wb.goog.warnerbrosVOD.api.models.Session;
import com.wb.goog.warnerbrosVOD.api.models.User;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Locale;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Singleton that hold current logged user info.
 * The stored session id is sent as a Cookie header on every API request.
 */
public class SessionManager {

    public static final String SESSION = "key_session";
    public static final String USER = "key_user";
    public static final String IS_LOGGED = "key_logged";
    public static final String API_URL_SETTING = "vod.api.url";
    /**
     * Null until init runs; init replaces it on each call.
     */
    private static SessionManager sInstance;

    private final ApiService mApi;
    private User mUser;
    private Session mSession;
    private boolean mIsLogged;
    private SharedPreferences mPrefs;

    private SessionManager(Context context) {
        // Kept in the User-Agent if the package lookup fails.
        int appBuildNumber = 1000;
        try {
            appBuildNumber = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch(Exception e) {}


        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // Installs a JVM-wide default cookie handler that accepts every cookie.
        CookieHandler.setDefault(cookieManager);

        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.d("OkHttp", message);
            }
        });
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        final int finalAppBuildNumber = appBuildNumber;
        OkHttpClient client = new OkHttpClient
                .Builder()
                .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // header() replaces any value of the same name already on the request.
                    Request.Builder builder = chain.request().newBuilder();
                    builder.header("Accept-Language", Locale.getDefault().getLanguage());
                    builder.header("Accept", "application/json,text/json");
                    builder.header("Content-Type", "application/x-www-form-urlencoded");
                    builder.header("Connection", "close");
                    // For example, versionCode 42 on Android release 8.0 gives "android/42
                    // (Android 8.0)".
                    builder.header("User-Agent", "android/" + finalAppBuildNumber + " (Android " + Build.VERSION.RELEASE + ")");


                    // Looked up at request time, so the newest setSession applies; this parses the
                    // stored JSON on every request.
                    Session session = getInstance().getSession();
                    if (session != null && !TextUtils.isEmpty(session.sessionId)) {
                        // The session id is sent as the whole Cookie header value.
                        builder.header("Cookie", session.sessionId);
                    }

                    return chain.proceed(builder.build());
                }
            }).addNetworkInterceptor(logging).build();

        // The service's address; the setting lets a run point the app at another server.
        // Callbacks are handed to the main thread, which the screens need; Retrofit only picks it by
        // itself where it detects the Dalvik VM.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Executor mainThread = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainHandler.post(command);
            }
        };
        // The base URL comes from the system property when it is set and from the default
        // otherwise.
        mApi = new Retrofit.Builder().client(client).callbackExecutor(mainThread).baseUrl(System.getProperty(API_URL_SETTING, "https://api.videostore.example")).addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
    }

    /**
     * Builds the client first, then loads the logged flag and any stored user and session JSON.
     */
    public static void init(Context context) {
        sInstance = new SessionManager(context);
        sInstance.mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        sInstance.mIsLogged = sInstance.mPrefs.getBoolean(IS_LOGGED, false);
        String user = sInstance.mPrefs.getString(USER, null);
        String session = sInstance.mPrefs.getString(SESSION, null);
        if (user != null) {
            sInstance.mUser = new GsonBuilder().create().fromJson(user, User.class);
        }
        if (session != null) {
            sInstance.mSession = new GsonBuilder().create().fromJson(session, Session.class);
        }
    }

    /**
     * @return the API client shared by the application
     */
    public static ApiService get() {
        return sInstance.mApi;
    }

    /**
     * Returns null when nothing is stored, when the stored text is empty, or when parsing fails;
     * it never falls back to mUser.
     */
    public User getLoggedUser() {
        String userObj =  mPrefs.getString(USER, null);

        if (!TextUtils.isEmpty(userObj)) {
            try {
            Gson gson = new Gson();
            sInstance.mUser = gson.fromJson(userObj, User.class);
            return sInstance.mUser;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * A null user is stored as the JSON text "null", and the flag becomes false; setSession writes
     * the same IS_LOGGED key, so the later call decides its value.
     */
    public void setLoggedUser(User user) {
        sInstance.mUser = user;
        sInstance.mIsLogged = user != null;
        mPrefs.edit().putString(USER, new GsonBuilder().create().toJson(this.mUser)).putBoolean(IS_LOGGED, this.mIsLogged).apply();
    }

    /**
     * Mirrors setLoggedUser: a null session stores "null" and clears the shared flag.
     */
    public void setSession(Session session) {
        sInstance.mSession = session;
        sInstance.mIsLogged = session != null;
        mPrefs.edit().putString(SESSION, new GsonBuilder().create().toJson(this.mSession)).putBoolean(IS_LOGGED, this.mIsLogged).apply();
    }

    public Session getSession() {
        String sessionObj =  mPrefs.getString(SESSION, null);

        if (!TextUtils.isEmpty(sessionObj)) {
            try {
                Gson gson = new Gson();
                sInstance.mSession = gson.fromJson(sessionObj, Session.class);
                return sInstance.mSession;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static SessionManager getInstance() {
        return sInstance;
    }

    /**
     * Both the flag and a parsable stored session are required.
     */
    public boolean isLogged() {
        return sInstance.mIsLogged && getSession() != null;
    }



    /**
     * Picks the smallest of four sizes that covers tileSize; for example, contentId 7 with
     * tileSize 100 falls in the 225 bucket and gives API_PICTURE_CACHE +
     * "/content-7/poster_225_300.jpg".
     */
    public static String getPosterUrl(int contentId, int tileSize) {
        int widthTile = 36;
        int heightTile = 50;
        if (tileSize <= 36) {
            widthTile = 36;
            heightTile = 50;
        } else if (tileSize <= 75) {
            widthTile = 75;
            heightTile = 100;
        } else if (tileSize <= 225) {
            widthTile = 225;
            heightTile = 300;
        } else {
            widthTile = 600;
            heightTile = 800;
        }
        return String.format("%s/content-%d/poster_%d_%d.jpg", ApiConfig.API_PICTURE_CACHE, contentId, widthTile, heightTile);
    }

    /**
     * Always asks for the 1280x720 cover of the content.
     */
    public static String getCoverUrl(int contentId) {
        return String.format("%s/content-%d/cover_1280_720.jpg", ApiConfig.API_PICTURE_CACHE, contentId);
    }
}
