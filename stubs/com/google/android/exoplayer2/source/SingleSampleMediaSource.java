/* Stand-in for ExoPlayer 2.0 (not served): a side file such as subtitles; reads it whole. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class SingleSampleMediaSource implements MediaSource {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Format format;

    /**
     * The durationUs argument is ignored here; the real SingleSampleMediaSource gives the source's
     * timeline that duration.
     */
    public SingleSampleMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Format format,
            long durationUs) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.format = format;
    }

    @Override
    public List<Format> loadFormats() throws IOException {
        ExtractorMediaSource.load(dataSourceFactory, uri, Long.MAX_VALUE);
        return Collections.singletonList(format);
    }
}
