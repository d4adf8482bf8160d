/* Stand-in for ExoPlayer 2.0 (not served): one selection per renderer, with the selector's info. */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelections<T> {

    public final T info;
    public final int length;

    public TrackSelections(T info, TrackSelection... trackSelections) {
        this.info = info;
        this.length = trackSelections.length;
    }
}
