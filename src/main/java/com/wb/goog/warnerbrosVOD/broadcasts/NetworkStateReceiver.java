package com.wb.goog.warnerbrosVOD.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wb.goog.warnerbrosVOD.api.models.NetworkStateChanged;
import com.wb.goog.warnerbrosVOD.util.DeviceUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered by the application for connectivity changes; posts the new state so that the home
 * screen shows or hides what needs the network.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new NetworkStateChanged(DeviceUtils.isOnline(context, null)));
    }
}
