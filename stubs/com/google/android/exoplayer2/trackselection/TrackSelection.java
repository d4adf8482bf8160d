/* Stand-in for ExoPlayer 2.0 (not served): the tracks a renderer plays from a group. */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
