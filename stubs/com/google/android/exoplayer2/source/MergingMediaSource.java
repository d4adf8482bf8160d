/* Stand-in for ExoPlayer 2.0 (not served): plays several sources together, their tracks in order. */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MergingMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public List<Format> loadFormats() throws IOException {
        List<Format> formats = new ArrayList<>();
        for (MediaSource mediaSource : mediaSources) {
            formats.addAll(mediaSource.loadFormats());
        }
        return formats;
    }
}
