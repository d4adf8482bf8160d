package com.obrilio.vod.player.drm;

import android.util.Log;

import com.intertrust.wasabi.drm.EngineTransactionListener;

/**
 * Logs the DRM engine's transactions, so a licence that fails to install shows in the log with
 * its result code.
 */
public class DrmTransactionListener implements EngineTransactionListener {

    private static final String TAG = "DrmTransactionListener";

    @Override
    public void onTransactionBegin(TransactionType type) {
        Log.i(TAG, "Transaction started: " + type);
    }

    @Override
    public void onTransactionEnd(TransactionType type, int resultCode) {
        Log.i(TAG, "Transaction ended: " + type + ", result " + resultCode);
    }
}
