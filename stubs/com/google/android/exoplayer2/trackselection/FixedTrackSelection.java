/* Stand-in for ExoPlayer 2.0 (not served): a selection of one fixed track. */
package com.google.android.exoplayer2.trackselection;

public final class FixedTrackSelection implements TrackSelection {

    public static final class Factory implements TrackSelection.Factory {
    }
}
