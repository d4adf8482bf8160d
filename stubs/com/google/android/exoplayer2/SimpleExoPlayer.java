/* Stand-in for ExoPlayer 2.0 (not served): prepare reads the media through its sources on a background thread, then reports ready; it decodes nothing. */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements ExoPlayer {

    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private final MappingTrackSelector trackSelector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long positionSinceMs;

    SimpleExoPlayer(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Nothing is drawn: the stand-in decodes no video. */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void prepare(final MediaSource mediaSource) {
        playbackState = STATE_BUFFERING;
        Thread loader = new Thread(() -> {
            try {
                List<Format> formats = mediaSource.loadFormats();
                mainHandler.post(() -> onPrepared(formats));
            } catch (IOException error) {
                // The real player would report onPlayerError; the stand-in's listeners only wait for ready.
                Log.e("SimpleExoPlayer", "Source error", error);
            }
        }, "StandInExoPlayerLoader");
        loader.setDaemon(true);
        loader.start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        positionMs = getCurrentPosition();
        positionSinceMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
    }

    /** Advances with the clock while ready and playing. */
    public long getCurrentPosition() {
        boolean playing = playWhenReady && playbackState == STATE_READY;
        return positionMs + (playing ? SystemClock.elapsedRealtime() - positionSinceMs : 0);
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /** Unknown: the stand-in reads no media headers. */
    public long getDuration() {
        return C.TIME_UNSET;
    }

    public int getRendererCount() {
        return RENDERER_TYPES.length;
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    public void release() {
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    /** One track group per format, on the renderer of its track type. */
    private void onPrepared(List<Format> formats) {
        if (playbackState != STATE_BUFFERING) {
            return;
        }
        TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[RENDERER_TYPES.length];
        for (int renderer = 0; renderer < RENDERER_TYPES.length; renderer++) {
            List<TrackGroup> groups = new ArrayList<>();
            for (Format format : formats) {
                if (trackTypeOf(format) == RENDERER_TYPES[renderer]) {
                    groups.add(new TrackGroup(format));
                }
            }
            rendererTrackGroups[renderer] = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
        }
        trackSelector.selectTracks(rendererTrackGroups);
        positionSinceMs = SystemClock.elapsedRealtime();
        playbackState = STATE_READY;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    /** Subtitle mime types vary (application/x-subrip, text/vtt): whatever is not audio or video is text. */
    private static int trackTypeOf(Format format) {
        String mimeType = format.sampleMimeType;
        return mimeType.startsWith("video/") ? C.TRACK_TYPE_VIDEO
                : mimeType.startsWith("audio/") ? C.TRACK_TYPE_AUDIO : C.TRACK_TYPE_TEXT;
    }
}
