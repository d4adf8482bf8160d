/* Stand-in for ExoPlayer 2.0 (not served): a stream or file; reads its first bytes and parses nothing. */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ExtractorMediaSource implements MediaSource {

    /** Enough to show the media is there without pulling a whole movie. */
    private static final long MAX_LOAD_BYTES = 1 << 20;

    public interface EventListener {

        void onLoadError(IOException error);
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final String[] audioLanguages;

    /**
     * The audio languages are a stand-in's addition: the real source finds the audio tracks in
     * the stream, which this one does not parse.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            ExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener,
            String... audioLanguages) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.audioLanguages = audioLanguages;
    }

    @Override
    public List<Format> loadFormats() throws IOException {
        load(dataSourceFactory, uri, MAX_LOAD_BYTES);
        List<Format> formats = new ArrayList<>();
        for (int index = 0; index < audioLanguages.length; index++) {
            formats.add(Format.createAudioSampleFormat(String.valueOf(index), "audio/mp4a-latm", null,
                    Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null, null, 0,
                    audioLanguages[index]));
        }
        return formats;
    }

    /** Opens the URI through a new data source and reads up to maxBytes of it. */
    static void load(DataSource.Factory dataSourceFactory, Uri uri, long maxBytes) throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            dataSource.open(new DataSpec(uri, 0, C.LENGTH_UNSET, null));
            byte[] buffer = new byte[8192];
            long total = 0;
            int read;
            while (total < maxBytes && (read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                total += read;
            }
        } finally {
            dataSource.close();
        }
    }
}
