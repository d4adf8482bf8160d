/* Stand-in for ExoPlayer 2.0 (not served): a track's format, kept to id, mime type and language. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.drm.DrmInitData;

import java.util.List;

public final class Format {

    public static final int NO_VALUE = -1;

    public final String id;
    public final String sampleMimeType;
    public final String language;

    private Format(String id, String sampleMimeType, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.language = language;
    }

    /**
     * This stub keeps only the id, mime type and language, and drops the codecs, bitrate and
     * selection flags that ExoPlayer's Format stores.
     */
    public static Format createTextSampleFormat(String id, String sampleMimeType, String codecs,
            int bitrate, int selectionFlags, String language) {
        return new Format(id, sampleMimeType, language);
    }

    public static Format createAudioSampleFormat(String id, String sampleMimeType, String codecs,
            int bitrate, int maxInputSize, int channelCount, int sampleRate,
            List<byte[]> initializationData, DrmInitData drmInitData, int selectionFlags,
            String language) {
        return new Format(id, sampleMimeType, language);
    }
}
