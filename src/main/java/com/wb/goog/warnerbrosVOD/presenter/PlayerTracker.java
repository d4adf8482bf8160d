/*
 * Player presenter hook that records a "/player" screen view on the app tracker; nothing is sent
 * while getTracker returns null because no GA id is set.
 */
package com.wb.goog.warnerbrosVOD.presenter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrilio.vod.player.presenter.PlayerPresenter;
import com.wb.goog.warnerbrosVOD.WarnerVodApp;

public class PlayerTracker implements PlayerPresenter {

    @Override
    public void onTrackPlayer() {
        // The cast requires getAppContext to return the WarnerVodApp instance stored in its
        // onCreate.
        WarnerVodApp application = (WarnerVodApp) WarnerVodApp.getAppContext();

        Tracker tracker = application.getTracker(WarnerVodApp.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.setScreenName("/player");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
