/*
 * Shows one movie's details and runs its watch and download panel for a host activity that must
 * implement MovieCallback. newInstance puts the movie in the arguments, onCreate reads it,
 * onCreateView binds and styles the views, and onActivityCreated renders it through setMovieInfo.
 * Each button click goes to the activity through the callback. The activity sends download state
 * back through updateMovieDownloadState, checkDownloadPausedOrComplete, enablePlay and
 * enableDownloadButton. Download state comes from the movie file in the download folder, the
 * shared downloader's downloaded flag and a preference entry. The download label's text is also
 * the state that downloadMovie reads to decide what a click does.
 */
package com.wb.goog.warnerbrosVOD.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.wb.goog.warnerbrosVOD.R;
import com.wb.goog.warnerbrosVOD.WarnerVodApp;
import com.wb.goog.warnerbrosVOD.api.auth.SessionManager;
import com.wb.goog.warnerbrosVOD.api.models.Movie;
import com.wb.goog.warnerbrosVOD.transform.GradientShadowTransform;
import com.wb.goog.warnerbrosVOD.util.ContentFileType;
import com.wb.goog.warnerbrosVOD.util.DeviceUtils;
import com.wb.goog.warnerbrosVOD.util.DinFont;
import com.wb.goog.warnerbrosVOD.util.EulerianTracker;
import com.wb.goog.warnerbrosVOD.util.FileUtils;

import java.io.File;

/**
 * Retained across activity recreation (see onCreate), so mMovie and the progress fields survive
 * rotation while the views are inflated and bound again.
 */
public class MovieFragment extends Fragment {
    /** {@link Movie} received from arguments. */
    public Movie mMovie;
    /** {@link MovieCallback} for all interaction with activity. */
    private MovieCallback mCallback;
    /** Download progress in percent. */
    private int mProgress;
    /** Progress current download file size and total file size to see loading. */
    private long mProgressFileSize, mProgressTotalSize;

    @BindView(R.id.movie_cover)
    ImageView mMovieCover;
    @BindView(R.id.movie_poster)
    ImageView mMoviePoster;
    @BindView(R.id.movie_title)
    TextView mMovieTitle;
    @BindView(R.id.movie_casting)
    TextView mMovieCasting;
    @BindView(R.id.movie_synopsis)
    TextView mMovieSynopsis;
    @BindView(R.id.movie_director)
    TextView mMovieDirectors;
    @BindView(R.id.movie_duration)
    TextView mMovieDuration;
    @BindView(R.id.movie_type)
    TextView mMovieType;
    @BindView(R.id.text_info)
    TextView mTextInfo;
    @BindView(R.id.movie_release)
    TextView mMovieRelease;
    @BindView(R.id.movie_button_trailer)
    Button mButtonTrailer;
    @BindView(R.id.text_watch_movie)
    TextView mTextPlayMovie;
    @BindView(R.id.text_download_movie)
    TextView mTextDownload;
    @BindView(R.id.text_download_size)
    TextView mTextDownloadSize;
    @BindView(R.id.icon_download_movie)
    ImageView mDownloadIcon;
    @BindView(R.id.movie_button_download)
    LinearLayout mDownloadButton;
    @BindView(R.id.movie_button_watch)
    LinearLayout mWatchButton;
    @BindView(R.id.movie_download_progress)
    ProgressWheel mDownloadProgress;
    @BindView(R.id.movie_download_pause_icon)
    ImageView mDownloadPauseIcon;
    /** Warnervod download folder. */
    private File mWarnervodFolder;
    /** Preferences. */
    private SharedPreferences mPrefs;

    /**
     * The framework recreates fragments through a public no-argument constructor, so the movie
     * travels in the arguments instead of constructor parameters.
     */
    public MovieFragment() { }

    public static MovieFragment newInstance(Movie movie) {
        MovieFragment fragment = new MovieFragment();

        Bundle args = new Bundle();
        // The "movie" key must match the one onCreate reads back.
        args.putParcelable("movie", movie);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not created again with its activity, so onCreate and this
        // arguments read happen once and later view rebuilds reuse mMovie.
        setRetainInstance(true);
        // A fragment built without newInstance has no arguments, and this line then throws.
        mMovie = getArguments().getParcelable("movie");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_movie, container, false);
        // Must run before the typeface calls below, which dereference the bound views.
        ButterKnife.bind(this, rootView);
        /* Typefaces. */
        mMovieTitle.setTypeface(DinFont.DIN_MEDIUM.getTypeface());
        mMovieCasting.setTypeface(DinFont.DIN_MEDIUM.getTypeface());
        mMovieDirectors.setTypeface(DinFont.DIN_MEDIUM.getTypeface());
        mButtonTrailer.setTypeface(DinFont.DIN_MEDIUM.getTypeface());
        mMovieDuration.setTypeface(DinFont.DIN_REGULAR.getTypeface());
        mMovieType.setTypeface(DinFont.DIN_REGULAR.getTypeface());
        mMovieRelease.setTypeface(DinFont.DIN_REGULAR.getTypeface());
        mMovieSynopsis.setTypeface(DinFont.DIN_REGULAR.getTypeface());
        mTextDownload.setTypeface(DinFont.DIN_MEDIUM.getTypeface());
        mTextPlayMovie.setTypeface(DinFont.DIN_BOLD.getTypeface());
        mTextDownloadSize.setTypeface(DinFont.DIN_BOLD.getTypeface());
        mTextInfo.setTypeface(DinFont.DIN_BOLD.getTypeface());

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // checkDownloadPausedOrComplete reads mPrefs, so it relies on this method having run
        // first.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Outside the landscape layout the cover is 40% of the screen height, truncated to int.
        // For example, a 1920 px screen gives 768 px.
        if (!getResources().getBoolean(R.bool.is_layout_land)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMovieCover.getLayoutParams();
            params.height = (int) (DeviceUtils.getScreenHeight(getActivity()) * 0.4f);

            mMovieCover.setLayoutParams(params);
        }

        /* Internal files directory. */
        mWarnervodFolder = new File(getActivity().getFilesDir().getAbsolutePath(), "warnervod");

        /* Set movie. */
        setMovieInfo(mMovie);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time for an activity that does not implement MovieCallback,
            // and the rethrown exception names that activity.
            mCallback = (MovieCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                + " must implement MovieCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the click handlers, which check mCallback for null, do nothing after detach.
        mCallback = null;
    }

    /** Set {@link Movie} info. */
    @SuppressWarnings("deprecation")
    public void setMovieInfo(final Movie movie) {
        // With a null movie nothing changes, and the views keep what they showed before.
        if (movie != null) {
            mMovie = movie;

            /* Check if movie is downloading and tell the activity. */
            // restart finds the movie's queued download, also one saved before a restart, and
            // polls it again with events, so the panel follows it (paused, progress, end).
            if (WarnerVodApp.getFileDownloader().restart(movie.id)) {
                // onAttach runs before onActivityCreated, so the callback is already set when this
                // method is reached from there.
                mCallback.setMovieDownloading(mMovie);
            }

            /* Load images. */
            Picasso.with(getActivity())
                .load(SessionManager.getPosterUrl(mMovie.movieId,
                    getResources().getDimensionPixelSize(R.dimen.moviePosterWidth)))
                .placeholder(R.drawable.default_poster)
                .error(R.drawable.default_poster)
                .fit()
                .into(mMoviePoster);

            // The cover is center-cropped and overlaid with a gradient between two translucent
            // blacks, #33000000 and #cc000000.
            Picasso.with(getActivity())
                .load(SessionManager.getCoverUrl(mMovie.movieId))
                .fit()
                .centerCrop()
                .error(R.drawable.default_cover)
                .placeholder(R.drawable.default_cover)
                .transform(new GradientShadowTransform("movieCover",
                        Color.parseColor("#33000000"),
                        Color.parseColor("#cc000000"),
                        2.0f, 0.0f, 1.0f))
                .into(mMovieCover);

            mMovieSynopsis.setText(mMovie.synopsis);
            mMovieTitle.setText(mMovie.title);
            mMovieDirectors.setText(String.format("%s %s", getString(R.string.by), mMovie.directors));

            // With no actors the casting view is left as it was.
            if (!TextUtils.isEmpty(mMovie.actors)) {
                mMovieCasting.setText(String.format("%s %s", getString(R.string.with), mMovie.actors));
            }

            // duration must be a whole number of minutes in string form; any other value makes
            // Integer.parseInt throw here. Html.fromHtml bolds the label, and this deprecated
            // overload is why the method suppresses deprecation warnings.
            mMovieDuration.setText(Html.fromHtml(String.format("<b>%s</b> %s", getString(R.string.duration),
                FileUtils.minutesToHourFormat(Integer.parseInt(mMovie.duration)))));

            mMovieType.setText(Html.fromHtml(String.format("<b>%s</b> %s", getString(R.string.type), mMovie.genre)));

            mMovieRelease.setText(Html.fromHtml(String.format("<b>%s</b> %s", getString(R.string.release),
                Movie.normalizeDate(mMovie.releaseDate))));

            // Three states, checked in order: a partial file with a known size that the downloader
            // does not mark as downloaded shows Resume; an existing file that is marked shows
            // Downloaded; anything else shows Download with the catalogue size.
            long movieFileSize = mMovie.fileSize;
            File movieFile = new File(new File(getActivity().getFilesDir().getAbsolutePath(), "warnervod"),
                FileUtils.getFileName(ContentFileType.MOVIE, mMovie.id));

            // Requiring a non-zero size keeps the ratio below from dividing by zero. A file whose
            // size is unknown and that is not marked falls through to the Download state.
            if (movieFile.exists() && movieFileSize != 0 && !WarnerVodApp.getFileDownloader().isDownloaded(movie.id)) {
                mTextDownload.setText(R.string.resume);
                mTextDownload.setPadding(0, 0, 0, 0);
                mDownloadProgress.setVisibility(View.VISIBLE);
                if (movieFile.length() != 0) {
                    // Fraction of the catalogue size already on disk. For example, 300 MB of 1200
                    // MB gives 0.25 on the wheel.
                    mDownloadProgress.setProgress((float) movieFile.length() / (float) movieFileSize);
                    mDownloadProgress.setSpinSpeed(1.0f);
                }
                mDownloadPauseIcon.setVisibility(View.GONE);
                mDownloadIcon.setVisibility(View.GONE);
                mTextDownloadSize.setVisibility(View.VISIBLE);
                // Shows bytes on disk against the total, formatted by FileUtils.
                mTextDownloadSize.setText(FileUtils.formatSize(movieFile.length(), movieFileSize));
            } else if (movieFile.exists() && WarnerVodApp.getFileDownloader().isDownloaded(movie.id)) {
                /* Set downloaded texts to icon. */
                mTextDownload.setText(R.string.downloaded);
                mTextDownload.setPadding(0, 0, 0, 0);
                mDownloadProgress.setVisibility(View.GONE);
                mDownloadPauseIcon.setVisibility(View.GONE);
                mDownloadIcon.setVisibility(View.VISIBLE);
                mDownloadIcon.setImageResource(R.drawable.ic_synced);
                mTextDownloadSize.setVisibility(View.VISIBLE);
                // Shows the real file length, not the catalogue size.
                mTextDownloadSize.setText(FileUtils.formatSize(movieFile.length()));
            } else {
                mTextDownload.setText(R.string.download);
                // Only the Download state gets top padding. Every branch sets padding explicitly
                // because the same view moves between states.
                mTextDownload.setPadding(0, DeviceUtils.px(getActivity(), 10), 0, 0);
                mDownloadIcon.setImageResource(R.drawable.ic_sync);
                mDownloadIcon.setVisibility(View.VISIBLE);
                mTextDownloadSize.setText(FileUtils.formatSize(movieFileSize));
                // An unknown size (0) hides the size label.
                mTextDownloadSize.setVisibility(movieFileSize == 0 ? View.GONE : View.VISIBLE);
                mDownloadProgress.setVisibility(View.GONE);
                mDownloadPauseIcon.setVisibility(View.GONE);
            }

            /* Analytics. */
            EulerianTracker.getInstance().trackPage("/mes-films/" + mMovie.movieId
                + "-" + FileUtils.normalize(mMovie.title));
        }
    }

    /** Update the download views with the given download state and progress. */
    public void updateMovieDownloadState(final boolean downloadPaused, final boolean downloadStarted,
        final boolean downloadComplete, final int progress, final long currentFileSize,
        final long totalFileSize) {
        // Any exception, for example from views cleared by unbind or a detached fragment, is
        // swallowed, and the call then simply ends.
        try {
            /* Get values from update. */
            mProgress = progress;
            mProgressFileSize = currentFileSize;
            mProgressTotalSize = totalFileSize;

            // Re-enables the button that downloadMovie disables before it hands a start or a pause
            // to the activity.
            mDownloadButton.setEnabled(true);

            // The flags are tested in order, so complete wins over paused, and started alone
            // reaches the last branch. With all three false the file is unmarked in the downloader
            // and the plain Download state returns.
            if (!downloadStarted && !downloadComplete && !downloadPaused) {
                WarnerVodApp.getFileDownloader().unmarkDownloaded(FileUtils.getFileName(ContentFileType.MOVIE, mMovie.id));
                mTextDownload.setText(R.string.download);
                mTextDownload.setPadding(0, DeviceUtils.px(getActivity(), 10), 0, 0);
                mDownloadIcon.setImageResource(R.drawable.ic_sync);
                mDownloadIcon.setVisibility(View.VISIBLE);
                mTextDownloadSize.setText(FileUtils.formatSize(mMovie.fileSize));
                mTextDownloadSize.setVisibility(mMovie.fileSize == 0 ? View.GONE : View.VISIBLE);
                mDownloadProgress.setVisibility(View.GONE);
                mDownloadPauseIcon.setVisibility(View.GONE);
            } else if (downloadComplete) {
                /* Set downloaded texts to icon. */
                mTextDownload.setText(R.string.downloaded);
                mTextDownload.setPadding(0, 0, 0, 0);
                mDownloadPauseIcon.setVisibility(View.GONE);
                mDownloadIcon.setVisibility(View.VISIBLE);
                mDownloadIcon.setImageResource(R.drawable.ic_synced);
                mTextDownloadSize.setVisibility(View.VISIBLE);
                // The size label shows the file's real length. If the file is missing, the label
                // stays visible with its earlier text.
                File file = new File(mWarnervodFolder, FileUtils.getFileName(ContentFileType.MOVIE, mMovie.id));
                if (file.exists()) {
                    mTextDownloadSize.setText(FileUtils.formatSize(file.length()));
                }
                mDownloadProgress.setVisibility(View.GONE);
            } else if (downloadPaused) {
                mTextDownload.setText(R.string.resume);
                mTextDownload.setPadding(0, 0, 0, 0);
                mDownloadProgress.setVisibility(View.VISIBLE);
                // When a byte count was reported, the percent drives the wheel, so 45 becomes
                // 0.45. Otherwise the file on disk is checked instead.
                if (mProgressFileSize != 0) {
                    mDownloadProgress.setProgress(mProgress / 100f);
                    mDownloadProgress.setSpinSpeed(1.0f);
                } else {
                    File file = new File(new File(getActivity().getFilesDir().getAbsolutePath(), "warnervod"),
                        FileUtils.getFileName(ContentFileType.MOVIE, mMovie.id));

                    // With no partial file there is nothing to resume, so the Download state is
                    // shown and the method returns early.
                    if (!file.exists()) {
                        mTextDownload.setText(R.string.download);
                        mTextDownload.setPadding(0, DeviceUtils.px(getActivity(), 10), 0, 0);
                        mDownloadIcon.setImageResource(R.drawable.ic_sync);
                        mDownloadIcon.setVisibility(View.VISIBLE);
                        long movieFileSize = mMovie.fileSize;
                        mTextDownloadSize.setText(FileUtils.formatSize(movieFileSize));
                        mTextDownloadSize.setVisibility(movieFileSize == 0 ? View.GONE : View.VISIBLE);
                        mDownloadProgress.setVisibility(View.GONE);
                        mDownloadPauseIcon.setVisibility(View.GONE);
                        return;
                    }

                    // These overwrite the reported values, so the size label below shows bytes on
                    // disk against the catalogue size. The wheel progress is not set on this path.
                    mProgressFileSize = file.length();
                    mProgressTotalSize = mMovie.fileSize;
                }
                mDownloadPauseIcon.setVisibility(View.GONE);
                mDownloadIcon.setVisibility(View.GONE);
                mTextDownloadSize.setVisibility(View.VISIBLE);
                mTextDownloadSize.setText(FileUtils.formatSize(mProgressFileSize, mProgressTotalSize));
            } else if (isAdded()) {
                // Only the in-progress state is posted to the UI thread, and only while the
                // fragment is added. The other branches touch the views directly and rely on being
                // called on the UI thread. The runnable reads the fields when it runs, so a newer
                // update that arrives first changes what it shows.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This label is what downloadMovie compares against the pause string to
                        // turn the next click into a pause.
                        mTextDownload.setText(R.string.pause);
                        mTextDownload.setPadding(0, 0, 0, 0);
                        mDownloadProgress.setVisibility(View.VISIBLE);
                        if (mProgressFileSize != 0) {
                            mDownloadProgress.setProgress(mProgress / 100f);
                            mDownloadProgress.setSpinSpeed(1.0f);
                        }
                        mDownloadPauseIcon.setVisibility(View.VISIBLE);
                        mDownloadIcon.setVisibility(View.GONE);
                        mTextDownloadSize.setVisibility(View.VISIBLE);
                        mTextDownloadSize.setText(FileUtils.formatSize(mProgressFileSize, mProgressTotalSize));
                    }
                });
            }
        } catch (Exception e) { /* Ignored. */ }
    }

    /** Enable play button. */
    public void enablePlay() {
        // Guarded because the activity may call this after the views have been unbound.
        if (mWatchButton != null) {
            mWatchButton.setEnabled(true);
        }
    }

    /** Update the download views if the download was paused or is complete. */
    public void checkDownloadPausedOrComplete() {
        // The paused check matches a preferences key built by hand: the absolute path of the
        // warnervod folder, then "/movie_", the id and ".mlv". A missing key defaults to "pause",
        // so any existing file of a movie with a known size and no stored state counts as paused.
        // If neither branch matches, the views are left as they were.
        if (mMovie != null && getActivity() != null) {
            long movieFileSize = mMovie.fileSize;
            File movieFile = new File(new File(getActivity().getFilesDir().getAbsolutePath(), "warnervod"),
                FileUtils.getFileName(ContentFileType.MOVIE, mMovie.id));

            if (movieFile.exists() && WarnerVodApp.getFileDownloader().isDownloaded(mMovie.id)) {
                /* Set downloaded texts to icon. */
                mTextDownload.setText(R.string.downloaded);
                mTextDownload.setPadding(0, 0, 0, 0);
                mDownloadProgress.setVisibility(View.GONE);
                mDownloadPauseIcon.setVisibility(View.GONE);
                mDownloadIcon.setVisibility(View.VISIBLE);
                mDownloadIcon.setImageResource(R.drawable.ic_synced);
                mTextDownloadSize.setVisibility(View.VISIBLE);
                mTextDownloadSize.setText(FileUtils.formatSize(movieFile.length()));

                // A device_type value above 0 lets orientation follow the sensor; 0 or below locks
                // portrait.
                if (getResources().getInteger(R.integer.device_type) > 0) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else if (movieFile.exists() && movieFileSize != 0
                && mPrefs.getString(new File(getActivity().getFilesDir().getAbsolutePath(), "warnervod")
                    .getAbsolutePath()
                    + "/movie_" + mMovie.id + ".mlv", "pause").equalsIgnoreCase("pause")) {
                mTextDownload.setText(R.string.resume);
                mTextDownload.setPadding(0, 0, 0, 0);
                mDownloadProgress.setVisibility(View.VISIBLE);
                if (movieFile.length() != 0) {
                    // Same ratio as in setMovieInfo: for example, 600 MB of 1200 MB gives 0.5.
                    mDownloadProgress.setProgress((float) movieFile.length() / (float) movieFileSize);
                    mDownloadProgress.setSpinSpeed(1.0f);
                }
                mDownloadPauseIcon.setVisibility(View.GONE);
                mDownloadIcon.setVisibility(View.GONE);
                mTextDownloadSize.setVisibility(View.VISIBLE);
                mTextDownloadSize.setText(FileUtils.formatSize(movieFile.length(), movieFileSize));
            }
        }
    }

    public void enableDownloadButton() {
        mDownloadButton.setEnabled(true);
    }

    @OnClick(R.id.movie_button_trailer)
    public void playTrailer() {
        // Removes the watch-page prefix so the callback gets only the text after it. A URL in any
        // other form is passed through unchanged.
        if (mCallback != null && mMovie.trailerUrl != null) {
            mCallback.onWatchTrailer(mMovie.trailerUrl.replace("https://www.youtube.com/watch?v=", ""));
        }
    }

    @OnClick(R.id.movie_button_watch)
    public void watchMovie() {
        if (mCallback != null && mMovie != null && getActivity() != null) {
            // An expired movie only shows a toast; nothing is sent to the activity.
            if (mMovie.isExpired()) {
                Toast.makeText(getActivity(), R.string.toast_expired_movie, Toast.LENGTH_LONG).show();
            } else {
                if (mWatchButton != null) {
                    // Further taps do nothing until the activity calls enablePlay.
                    mWatchButton.setEnabled(false);
                }
                mCallback.onWatchMovie(mMovie);

                /* Analytics. */
                EulerianTracker.getInstance().trackAction(mMovie.movieId
                    + "-" + FileUtils.normalize(mMovie.title), "movie-selection", "stream-movie");
            }
        }
    }

    @OnClick(R.id.movie_button_download)
    public void downloadMovie() {
        // The action follows the download label. A label equal to the pause string, ignoring case,
        // pauses or cancels. A label containing the downloaded string deletes the files. Any other
        // label, such as Download or Resume, starts a download, but only if the online check
        // passes.
        if (mMovie != null && mCallback != null && getActivity() != null) {
            if (mMovie.isExpired()) {
                Toast.makeText(getActivity(), R.string.toast_expired_movie, Toast.LENGTH_LONG).show();
            } else if (mTextDownload.getText() != null &&
                mTextDownload.getText().toString().equalsIgnoreCase(getString(R.string.pause))) {
                // Disabled until the next updateMovieDownloadState or enableDownloadButton call,
                // so a second tap cannot send the request again.
                mDownloadButton.setEnabled(false);
                mCallback.onPauseOrCancelDownload(mMovie);
            } else if (mTextDownload.getText() != null &&
                mTextDownload.getText().toString().toLowerCase().contains(getString(R.string.downloaded).toLowerCase())) {
                /* Delete downloaded movie files. */
                mCallback.onDeleteDownloadedFiles(mMovie);
            } else if (DeviceUtils.isOnline(getActivity(), getString(R.string.toast_dl_offline))) {
                mDownloadButton.setEnabled(false);
                mCallback.onDownloadMovie(mMovie);

                /* Analytics. */
                EulerianTracker.getInstance().trackAction(mMovie.movieId
                    + "-" + FileUtils.normalize(mMovie.title), "movie-selection", "download-movie");
            }
        }
    }

    /**
     * Implemented by the host activity. setMovieDownloading is the one method the fragment calls
     * by itself, when setMovieInfo finds the movie's download can be restarted; the others follow
     * clicks.
     */
    public interface MovieCallback {
        void onWatchTrailer(final String url);
        void onWatchMovie(final Movie movie);
        void onDownloadMovie(final Movie movie);
        void onPauseOrCancelDownload(final Movie movie);
        void onDeleteDownloadedFiles(final Movie movie);
        void setMovieDownloading(Movie movie);
    }

}
