/* Stand-in for ExoPlayer 2.0 (not served): the track groups a renderer can play. */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    public final int length;

    public TrackGroupArray(TrackGroup... trackGroups) {
        this.length = trackGroups.length;
    }
}
