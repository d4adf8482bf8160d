/* Stand-in for ExoPlayer 2.0 (not served): makes the stand-in player. */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {}

    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector,
            LoadControl loadControl) {
        return new SimpleExoPlayer(trackSelector);
    }
}
