package com.obrilio.vod.player;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obrilio.vod.player.drm.ExpressPlayDrmManager;
import com.obrilio.vod.player.presenter.PlayerPresenter;
import com.obrilio.vod.player.models.Caption;
import com.obrilio.vod.player.models.Language;

import java.util.ArrayList;

public class PlayerManager {

    private static final String TAG = "FnacPlayerManager";
    private static PlayerManager sInstance;
    private Context mContext;
    private PlayerPresenter mCallback;

    private PlayerManager() {}

    /**
     * Instances built here are separate from the one returned by getInstance.
     */
    public PlayerManager(Context context) {
        this.mContext = context;
    }

    /**
     * Synchronized so concurrent first calls create only one instance; later calls ignore their
     * argument and return the existing one.
     */
    public static synchronized PlayerManager initialize(Context applicationContext) {
        // Creates the single manager instance on the first call.
        if (sInstance == null) {
            Log.d(TAG, "New instance of WarnerPlayerManager is created");
            sInstance = new PlayerManager(applicationContext);
        }
        return sInstance;
    }

    /**
     * Throws until initialize has run, so initialize must be called first.
     */
    public static PlayerManager getInstance() {
        if (sInstance == null) {
            Log.e(TAG, "No WarnerPlayerManager instance was found, did you forget to initialize it?");
            throw new IllegalStateException("No WarnerPlayerManager instance was found, did you forget to initialize it?");
        }
        return sInstance;
    }

    public synchronized PlayerManager initExpressPlayEngine() {
        //Initialize ExpressPlay engine for playback on background thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Any Exception is printed and any Error is dropped; the caller is never told
                // whether initialization failed.
                try {
                    ExpressPlayDrmManager.initializeRuntime(mContext);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (Error er) {

                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Returning this allows chaining, as in initialize(context).initExpressPlayEngine().
        return this;
    }

    /**
     * Launches the WarnerPlayerActivity to play DRM content streams.
     *
     * @param context  context used to start the activity
     * @param url      the url of the media to be streamed
     */

    public void launchDrmStreamingPlayer(Context context, String title, String url, ArrayList<Caption> subtitles, ArrayList<Language> audios) {
        context.startActivity(
                WarnerPlayerActivity.createDrmStreamingPlayerIntent(
                        context, title, url, subtitles, audios)
        );
    }

    /**
     * Launches the WarnerPlayerActivity to play local DRM content.
     *
     * @param context     context used to start the activity
     * @param url         the url of the file to be played
     */
    public void launchDrmLocalPlayer(
            Context context,
            String title, String url,
            String certificate,
            ArrayList<Caption> subtitles,
            ArrayList<Language> audios) {
        context.startActivity(
                WarnerPlayerActivity.createDrmLocalPlayerIntent(
                        context, url, title, certificate, subtitles, audios)
        );
    }
    // End of DRM Streaming/Playing Intents

    public synchronized void setPlayerPresenter(PlayerPresenter presenter) {
        // set the Presenter.
        if (sInstance != null) {
            this.mCallback = presenter;
        }
    }

    public PlayerPresenter getPlayerPresenter() {
        return this.mCallback;
    }

}
