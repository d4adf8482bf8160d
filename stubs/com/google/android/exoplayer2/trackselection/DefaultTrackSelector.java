/* Stand-in for ExoPlayer 2.0 (not served): the default track selector. */
package com.google.android.exoplayer2.trackselection;

import android.os.Handler;

public final class DefaultTrackSelector extends MappingTrackSelector {

    public DefaultTrackSelector(Handler eventHandler) {
    }
}
