/* Stand-in for ExoPlayer 2.0 (not served): media the player prepares. */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

import java.io.IOException;
import java.util.List;

public interface MediaSource {

    /**
     * Stand-in for preparing the source: reads its media and returns the formats of its tracks.
     * Called off the main thread.
     */
    List<Format> loadFormats() throws IOException;
}
