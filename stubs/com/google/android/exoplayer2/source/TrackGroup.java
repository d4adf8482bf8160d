/* Stand-in for ExoPlayer 2.0 (not served): formats of one track (variants of the same content). */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

public final class TrackGroup {

    public final int length;

    public TrackGroup(Format... formats) {
        this.length = formats.length;
    }
}
