/*
 * Plays a movie in an ExoPlayer from an intent that carries the title, the URL, the subtitle and
 * audio lists and, for a downloaded movie, a licence path. onCreate installs that licence if there
 * is one, keeps the audio and caption entries that PlayerUtils matches to the device language, and
 * prepares a merged source of the movie plus one sample source per subtitle. Each time the player
 * reaches READY, onPlayerStateChanged overrides the audio and text renderers with those entries'
 * positions in their lists and starts the once-a-second time display. onDestroy stops that loop
 * and releases the player.
 */
package com.obrilio.vod.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.obrilio.vod.player.drm.ExpressPlayDrmManager;
import com.obrilio.vod.player.http.OkHttpDataSourceFactory;
import com.obrilio.vod.player.models.Caption;
import com.obrilio.vod.player.models.Language;
import com.obrilio.vod.player.presenter.PlayerPresenter;
import com.obrilio.vod.player.utils.PlayerUtils;
import com.wb.goog.warnerbrosVOD.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.OkHttpClient;

/**
 * Plays a streamed or downloaded movie with the audio track and subtitles of the device's
 * language when the movie has them, and shows its title and time.
 */
public class WarnerPlayerActivity extends Activity implements ExoPlayer.EventListener {

    /**
     * Passed to OkHttpDataSourceFactory, which builds the sources for both the movie and its
     * subtitle files.
     */
    private static final String USER_AGENT = "VodPlayer (Android)";
    /**
     * Intent extra keys written by the two factory methods and read back in onCreate; only the
     * local intent carries EXTRA_CERTIFICATE.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_CERTIFICATE = "certificate";
    private static final String EXTRA_SUBTITLES = "subtitles";
    private static final String EXTRA_AUDIOS = "audios";
    private static final long TIME_UPDATE_MS = 1000;

    /**
     * Main-thread handler: it runs mUpdateTime and also receives the track selector's events.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SimpleExoPlayer mPlayer;
    private MappingTrackSelector mTrackSelector;
    private TextView mTimeView;
    private ArrayList<Caption> mSubtitles;
    private ArrayList<Language> mAudios;
    /** The audio track of the device's language, or null to keep the stream's default. */
    private Language mSelectedLanguage;
    /** The subtitles of the device's language, or null for none. */
    private Caption mSelectedCaption;

    /** Refreshes the time while the activity lives; the engine's clock says whether it moves. */
    private final Runnable mUpdateTime = new Runnable() {
        @Override
        public void run() {
            // getDuration is negative while the length is unknown, so it is clamped to 0 before
            // formatting.
            mTimeView.setText(PlayerUtils.stringForTime(mPlayer.getCurrentPosition()) + " / "
                    + PlayerUtils.stringForTime(Math.max(mPlayer.getDuration(), 0)));
            // Dropping any pending run first keeps a single loop, even though every READY state
            // calls run() again.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, TIME_UPDATE_MS);
        }
    };

    public static Intent createDrmStreamingPlayerIntent(Context context, String title, String url,
            ArrayList<Caption> subtitles, ArrayList<Language> audios) {
        return new Intent(context, WarnerPlayerActivity.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_URL, url)
                .putParcelableArrayListExtra(EXTRA_SUBTITLES, subtitles)
                .putParcelableArrayListExtra(EXTRA_AUDIOS, audios);
    }

    /**
     * @param url         the movie's local path
     * @param certificate the path of the licence file saved beside the movie
     */
    public static Intent createDrmLocalPlayerIntent(Context context, String url, String title,
            String certificate, ArrayList<Caption> subtitles, ArrayList<Language> audios) {
        // Same extras as the streaming intent plus the licence path; note that url and title come
        // in the other order in this method.
        return createDrmStreamingPlayerIntent(context, title, url, subtitles, audios)
                .putExtra(EXTRA_CERTIFICATE, certificate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warner_player);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.player_title)).setText(intent.getStringExtra(EXTRA_TITLE));
        mTimeView = (TextView) findViewById(R.id.player_time);
        // Both lists must be non-null, because buildMediaSource calls size() on them directly.
        mSubtitles = intent.getParcelableArrayListExtra(EXTRA_SUBTITLES);
        mAudios = intent.getParcelableArrayListExtra(EXTRA_AUDIOS);

        String certificate = intent.getStringExtra(EXTRA_CERTIFICATE);
        if (certificate != null) {
            // A downloaded movie's licence must be in the DRM engine before the file can play.
            ExpressPlayDrmManager.processToken(PlayerUtils.getActionTokenFromFile(new File(certificate)));
        }

        // The device's language code, for example "fr", which PlayerUtils matches against the
        // audio tags and the caption languages.
        String language = Locale.getDefault().getLanguage();
        if (PlayerUtils.containsLanguage(mAudios, language)) {
            // The entry itself is kept, and its position is found again with indexOf once the
            // player is ready.
            mSelectedLanguage = mAudios.get(PlayerUtils.getLanguageIndex(mAudios, language));
        }
        if (PlayerUtils.containsClosedCaption(mSubtitles, language)) {
            mSelectedCaption = mSubtitles.get(PlayerUtils.getClosedCaptionIndex(mSubtitles, language));
        }

        mTrackSelector = new DefaultTrackSelector(mHandler);
        // The listener is added before prepare, so the first transition to READY is not missed.
        mPlayer = ExoPlayerFactory.newSimpleInstance(this, mTrackSelector, new DefaultLoadControl());
        mPlayer.addListener(this);
        mPlayer.setVideoSurfaceView((SurfaceView) findViewById(R.id.player_surface));
        mPlayer.prepare(buildMediaSource(intent.getStringExtra(EXTRA_URL)));
        mPlayer.setPlayWhenReady(true);

        // The presenter may be absent, and then nobody is told that the player showed.
        PlayerPresenter presenter = PlayerManager.getInstance().getPlayerPresenter();
        if (presenter != null) {
            presenter.onTrackPlayer();
        }
    }

    /**
     * The movie merged with one source per subtitle file, so the text renderer's track groups
     * follow the order of mSubtitles and the audio ones the order of mAudios.
     */
    private MediaSource buildMediaSource(String url) {
        // Local paths are read as files, http(s) URLs through OkHttp.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, null,
                new OkHttpDataSourceFactory(new OkHttpClient(), USER_AGENT, null));
        // Audio tags in mAudios order, handed to the movie's extractor source as its last
        // argument.
        String[] audioLanguages = new String[mAudios.size()];
        for (int index = 0; index < audioLanguages.length; index++) {
            audioLanguages[index] = mAudios.get(index).tag;
        }
        // Slot 0 holds the movie and slot i+1 holds the subtitle at index i, so three subtitles
        // give four sources.
        MediaSource[] sources = new MediaSource[mSubtitles.size() + 1];
        sources[0] = new ExtractorMediaSource(Uri.parse(url), dataSourceFactory,
                new DefaultExtractorsFactory(), null, null, audioLanguages);
        for (int index = 0; index < mSubtitles.size(); index++) {
            Caption caption = mSubtitles.get(index);
            // Each text format takes the subtitle's list index as its id ("0", "1", ...), a MIME
            // type derived from its URL, and the caption's language.
            Format format = Format.createTextSampleFormat(String.valueOf(index),
                    PlayerUtils.getSubtitleMimeType(caption.url), null, Format.NO_VALUE, 0, caption.language);
            // C.TIME_UNSET: the subtitle file's duration is not known in advance.
            sources[index + 1] = new SingleSampleMediaSource(Uri.parse(caption.url), dataSourceFactory,
                    format, C.TIME_UNSET);
        }
        return new MergingMediaSource(sources);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // READY can come back after a rebuffer, so the overrides are applied again and the time
        // loop restarts; removeCallbacks in that loop keeps it single.
        if (playbackState == ExoPlayer.STATE_READY) {
            // The renderers' track groups are only known once the media is prepared.
            if (mSelectedLanguage != null) {
                // Language has no equals of its own, so indexOf finds this exact entry, which was
                // taken from the same list.
                selectTrackGroup(C.TRACK_TYPE_AUDIO, mAudios.indexOf(mSelectedLanguage));
            }
            if (mSelectedCaption != null) {
                selectTrackGroup(C.TRACK_TYPE_TEXT, mSubtitles.indexOf(mSelectedCaption));
            }
            mUpdateTime.run();
        }
    }

    /** Points the renderer of the given track type at one of its track groups. */
    private void selectTrackGroup(int trackType, int groupIndex) {
        // -1 means there is no renderer of that type, and then the override is skipped.
        int rendererIndex = PlayerUtils.getRendererIndex(mTrackSelector, mPlayer, trackType);
        if (rendererIndex != -1) {
            TrackGroupArray groups = mTrackSelector.getCurrentSelections().info.getTrackGroups(rendererIndex);
            // Fixes the renderer to the first track (index 0) of the chosen group, replacing the
            // selector's own choice.
            mTrackSelector.setSelectionOverride(rendererIndex, groups,
                    new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), groupIndex, 0));
        }
    }

    @Override
    protected void onDestroy() {
        // The loop is stopped before release, so no queued run reads the position of a released
        // player.
        mHandler.removeCallbacks(mUpdateTime);
        mPlayer.release();
        super.onDestroy();
    }
}
