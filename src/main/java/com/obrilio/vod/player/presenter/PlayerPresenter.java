package com.obrilio.vod.player.presenter;

/**
 * Told by the player screen when it shows, so the app can report it (PlayerTracker sends it to
 * analytics).
 */
public interface PlayerPresenter {

    void onTrackPlayer();
}
