package com.wb.goog.warnerbrosVOD.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

/**
 * Device helpers: connectivity, screen size, density and platform versions.
 */
public class DeviceUtils {

    /**
     * Tells whether a network is connected. When it is not and toastText is given, the text is
     * shown, so callers that need the network tell the user why nothing happens.
     */
    public static boolean isOnline(Context context, String toastText) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        boolean online = networkInfo != null && networkInfo.isConnected();
        if (!online && toastText != null) {
            Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
        }
        return online;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Converts a dp value to pixels, rounded to the nearest pixel.
     */
    public static int px(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasJellyBeanMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
