/*
 * Immutable event value carrying whether an internet connection is available, fixed at
 * construction.
 */
package com.wb.goog.warnerbrosVOD.api.models;

public class NetworkStateChanged {

    private final boolean mIsInternetConnected;

    public NetworkStateChanged(boolean isInternetConnected) {
        mIsInternetConnected = isInternetConnected;
    }

    public boolean isInternetConnected() {
        return mIsInternetConnected;
    }
}
