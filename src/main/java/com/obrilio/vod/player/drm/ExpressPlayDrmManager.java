/*
 * Prepares the Wasabi DRM runtime and passes service tokens to its engine. initializeRuntime runs
 * first: it roots the runtime in a private app directory and personalizes the runtime and the
 * engine when they are not yet personalized. processToken then builds an engine, attaches a
 * DrmTransactionListener and processes one token.
 */
package com.obrilio.vod.player.drm;

import android.content.Context;
import android.util.Log;

import com.intertrust.wasabi.ErrorCodeException;
import com.intertrust.wasabi.drm.Engine;

public class ExpressPlayDrmManager {

    private final static String TAG = "ExpressPlayDrmManager";

    public static boolean processToken(String token) {
        try {
            Engine engine = new Engine();

            if (!engine.isPersonalized()) {

                long start = System.currentTimeMillis();

                engine.personalize(null);

                Log.i(TAG, "Wasabi successfully personalized in (ms): " + (System.currentTimeMillis() - start));
            }

            engine.addTransactionListener(new DrmTransactionListener());
            try {
                engine.processServiceToken(token);
            } finally {
                engine.destroy();
            }

        } catch (ErrorCodeException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static void initializeRuntime(Context context) throws Exception, Error {

        // Mode 0 is Context.MODE_PRIVATE, so the created directory is private to this app.
        com.intertrust.wasabi.Runtime.initialize(context.getDir("wasabi", 0).getAbsolutePath());

        if (!com.intertrust.wasabi.Runtime.isPersonalized()) {
            com.intertrust.wasabi.Runtime.personalize();
        }

        Engine engine = new Engine();

        if (!engine.isPersonalized()) {
            engine.personalize(null);
        }
        engine.destroy();
    }
}
