/*
 * Runs the home screen of a video-on-demand app. It loads the user's movie list from the network,
 * from saved instance state or from a JSON cache file, shows the movies as a row of item views,
 * and opens a sliding detail panel for the chosen movie. The detail fragment, tagged
 * MOVIE_FRAGMENT, calls back into this activity to play, download, pause or delete a movie.
 * Playback goes to a DRM player, either from files stored in the app's warnervod folder or from a
 * stream URL fetched on each request. Downloads are queued on the application's file downloader,
 * and their progress and status arrive as EventBus events while the activity is started. A
 * first-play time kept in shared preferences for each movie id drives the 48-hour viewing window,
 * the rewritten expiry date and a one-time streaming ping.
 */
package com.wb.goog.warnerbrosVOD;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.novoda.downloadmanager.lib.Request;
import com.obrilio.vod.player.PlayerManager;
import com.obrilio.vod.player.drm.ExpressPlayDrmManager;
import com.obrilio.vod.player.models.Caption;
import com.obrilio.vod.player.models.Language;
import com.wb.goog.warnerbrosVOD.api.ApiConfig;
import com.wb.goog.warnerbrosVOD.api.auth.SessionManager;
import com.wb.goog.warnerbrosVOD.api.models.AudioTracks;
import com.wb.goog.warnerbrosVOD.api.models.Movie;
import com.wb.goog.warnerbrosVOD.api.models.Movies;
import com.wb.goog.warnerbrosVOD.api.models.NetworkStateChanged;
import com.wb.goog.warnerbrosVOD.api.models.Simple;
import com.wb.goog.warnerbrosVOD.api.models.VideoContent;
import com.wb.goog.warnerbrosVOD.presenter.PlayerTracker;
import com.wb.goog.warnerbrosVOD.util.ContentFileType;
import com.wb.goog.warnerbrosVOD.util.DeviceUtils;
import com.wb.goog.warnerbrosVOD.util.DinFont;
import com.wb.goog.warnerbrosVOD.util.EulerianTracker;
import com.wb.goog.warnerbrosVOD.util.FileUtils;
import com.wb.goog.warnerbrosVOD.dialogs.PlayPolicyDialogFragment;
import com.wb.goog.warnerbrosVOD.fragments.MovieFragment;
import com.wb.goog.warnerbrosVOD.views.MovieItemView;
import com.wb.goog.warnerbrosVOD.views.NoMoviesView;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Acts as its own Retrofit callback for the movie-list request and as the listener for the detail
 * fragment, the play-policy dialog, each MovieItemView and the sliding layer. All of these
 * callbacks share the fields below, so the activity is the single owner of list, selection and
 * download state.
 */
public class HomeActivity extends AppCompatActivity
        implements Callback<Movies>, PlayPolicyDialogFragment.PlayCallback, MovieFragment.MovieCallback, MovieItemView.Callback, SlidingLayer.OnInteractListener {

    /**
     * Request code used every time the login screen is launched. No result is read back for it,
     * because each launch is followed by finish().
     */
    private static final int REQUEST_LOGIN = 1000;
    /**
     * Two days in milliseconds: 2 × 24 × 60 × 60 × 1000 = 172,800,000, which still fits in an int.
     * It is added to a first-play time to get the end of the viewing window.
     */
    private static final int HOURS_48 = 2 * 24 * 60 * 60 * 1000;

    // UI
    @BindView(R.id.home_text_header)
    LinearLayout mHomeHeader;

    @BindView(R.id.movie_container)
    LinearLayout mMoviesContainer;

    @BindView(R.id.no_movies_view)
    NoMoviesView mNoMoviesView;

    @BindView(R.id.menu_exit)
    ImageButton mExitMenu;

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.text_cgu)
    TextView mCgu;

    @BindView(R.id.home_sliding_layer)
    SlidingLayer mSlidingLayer;

    @BindView(R.id.black_layer)
    ImageView mBlackLayer;


    // Data
    private Movie mSelectedMovie;
    /**
     * Movie whose download events are being handled. It is set in downloadMovie and by the
     * fragment through setMovieDownloading, and both download event handlers read its id without a
     * null check.
     */
    private Movie mMovieDownloading;
    /**
     * Last list shown. It is written by getMovies, onResponse and state restore, repopulated in
     * onResume, and rewritten to the cache by updateExpirationDate.
     */
    private Movies mMovieList;
    /**
     * Folder under internal files named warnervod. The downloader targets the same folder name
     * through setDestinationInInternalFilesDir, so local playback finds the files here.
     */
    private File mWarnervodFolder;
    private PlayerManager mWarnerPlayerManager;
    /**
     * Holds the first_play_<movie id> timestamps and the "progress" markers keyed by the movie
     * file path.
     */
    private SharedPreferences mPrefs;
    /**
     * Set when a download is paused, either from the pause dialog or from a paused status event.
     * It makes the next onDownloadMovie resume instead of starting a new download.
     */
    private boolean mDownloadPaused;
    /**
     * False until the first progress event of a run has checked free storage. It is reset when a
     * movie is queued, on pause and on success.
     */
    private boolean mSizeChecked;
    /**
     * Last download status handled. It starts at 0, so the first event of any non-zero status is
     * processed and repeats of that same status are ignored.
     */
    private int mPreviousStatus;


    //Factory
    public static Intent createHome(Context context) {
        // Plain entry intent. With no "movie" extra, populateMovies opens no detail panel.
        return new Intent(context, HomeActivity.class);
    }

    /**
     * The movie passed here is matched by id after the list loads, and its detail panel is then
     * opened automatically.
     */
    public static Intent createHome(Context context, Movie movie) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("movie", movie);
        return intent;
    }

    //Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife binds the views before anything else runs, because every later branch,
        // including the login redirect, relies on the bound fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        // When no one is logged in, the login screen starts and this activity finishes without
        // setting the folder, player manager or prefs. The null checks in onResume and onDestroy
        // depend on that.
        if (!SessionManager.getInstance().isLogged()) {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
            finish();

        } else {

            //Retrieve downloaded folder
            mWarnervodFolder = new File(getFilesDir().getAbsolutePath(), "warnervod");
            // mkdir creates only this one level, which is enough because getFilesDir already
            // exists.
            if (!mWarnervodFolder.exists()) {
                mWarnervodFolder.mkdir();
            }

            // The player manager is a process-wide instance. The tracker presenter set here is
            // cleared in onDestroy so it does not outlive this activity.
            mWarnerPlayerManager = PlayerManager.getInstance();
            mWarnerPlayerManager.setPlayerPresenter(new PlayerTracker());
            mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

            // The toolbar is set up before getMovies because the list callbacks can show views
            // right away when they come from saved state or the cache.
            setupWBToolbar();
            mSlidingLayer.setOnInteractListener(this);

            //Check if user is connected
            getMovies(savedInstanceState);

            mCgu.setTypeface(DinFont.DIN_REGULAR.getTypeface());
            mTitle.setTypeface(DinFont.DIN_MEDIUM.getTypeface());

            // Track a screen view
            Tracker tracker = ((WarnerVodApp) getApplication()).getTracker(WarnerVodApp.TrackerName.APP_TRACKER);
            if (tracker != null) {
                tracker.setScreenName("/videotheque");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

            EulerianTracker.getInstance().trackPage("/mes-films");
        }
    }


    @Override
    protected void onResume() {
        // A detail fragment left open while the app was in the background is asked to re-check
        // whether its download paused or completed in the meantime. The list is then rebuilt so
        // each item view reflects the current download state.
        super.onResume();
        MovieFragment fragment = (MovieFragment) getFragmentManager().findFragmentByTag("MOVIE_FRAGMENT");
        if (fragment != null) {
            fragment.checkDownloadPausedOrComplete();
        }
        if (mMovieList != null) {
            populateMovies(mMovieList.movieList);
        }

    }

    /**
     * Registering in onStart and unregistering in onStop means download and network events reach
     * this activity only while it is visible, and events sent while it is stopped are missed.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // mWarnerPlayerManager stays null when onCreate took the login branch, hence the check.
        super.onDestroy();
        if (mWarnerPlayerManager != null) {
            mWarnerPlayerManager.setPlayerPresenter(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The list is saved as a Parcelable, so a recreated activity can show it at once through
        // getMovies(bundle) before, or instead of, the network refresh.
        outState.putParcelable("selected_movie", mSelectedMovie);
        outState.putParcelable("saved_movie_list", mMovieList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Restores the selection read later by onDownloadMovie. It also sets mMovieList again from
        // the same key that onCreate's getMovies already read.
        super.onRestoreInstanceState(savedInstanceState);
        mSelectedMovie = savedInstanceState.getParcelable("selected_movie");
        mMovieList = savedInstanceState.getParcelable("saved_movie_list");
    }


    @Override
    public void onBackPressed() {
        // The black layer is visible exactly while the sliding detail panel is shown, going by
        // onOpened and onClosed. Back then closes the panel instead of leaving. If the layer is
        // visible but the panel reports closed, back does nothing.
        if (mBlackLayer.getVisibility() == View.VISIBLE) {
            if (mSlidingLayer.isOpened()) {
                mSlidingLayer.closeLayer(true);
                // Pairs with restart in downloadMovie.
                WarnerVodApp.getFileDownloader().stop();
            }
        } else {
            super.onBackPressed();
        }

    }


    //Logic


    /**
     * Loads the movie list from the network, or from the saved state or the cache when offline
     */
    private void getMovies(Bundle bundle) {

        // Online: a saved list, when present and non-empty, is shown at once and the network
        // request is still always sent, and onResponse later replaces it. Offline: a fresh start
        // reads the "cached_movies" JSON, while a recreated activity prefers the saved list and
        // falls back to the cache. Only the fresh-start offline path toasts when no cache exists.
        // Each path that shows movies first deletes the files of expired ones.
        if (DeviceUtils.isOnline(this, null)) {

            if (bundle != null) {

                mMovieList = bundle.getParcelable("saved_movie_list");

                if (mMovieList != null && mMovieList.movieList != null && !mMovieList.movieList.isEmpty()) {
                    cleanAllExpiredFiles(mMovieList.movieList);
                    populateMovies(mMovieList.movieList);
                }
            }

            // The callback is this activity, so the result lands in onResponse or onFailure below.
            SessionManager.get().getMovies().enqueue(this);

        } else {
            if (bundle == null) {
                String cachedList = FileUtils.getFileFromCache(this, "cached_movies");
                if (!TextUtils.isEmpty(cachedList)) {
                    // The cache holds the JSON written by onResponse and updateExpirationDate.
                    mMovieList = new Gson().fromJson(cachedList, Movies.class);
                    if (mMovieList.movieList != null && !mMovieList.movieList.isEmpty()) {
                        cleanAllExpiredFiles(mMovieList.movieList);
                        populateMovies(mMovieList.movieList);
                    } else {
                        showNoMoviesView();
                    }
                } else {
                    showNoMoviesView();
                    Toast.makeText(this, R.string.toast_no_cached_movies, Toast.LENGTH_SHORT).show();
                }
            } else {
                mMovieList = bundle.getParcelable("saved_movie_list");
                if (mMovieList != null && mMovieList.movieList != null && !mMovieList.movieList.isEmpty()) {
                    cleanAllExpiredFiles(mMovieList.movieList);
                    populateMovies(mMovieList.movieList);
                } else {
                    String cachedList = FileUtils.getFileFromCache(this, "cached_movies");
                    if (!TextUtils.isEmpty(cachedList)) {
                        mMovieList = new Gson().fromJson(cachedList, Movies.class);
                        if (mMovieList.movieList != null && !mMovieList.movieList.isEmpty()) {
                            cleanAllExpiredFiles(mMovieList.movieList);
                            populateMovies(mMovieList.movieList);
                        } else {
                            showNoMoviesView();
                        }
                    } else {
                        showNoMoviesView();
                    }
                }

            }
        }
    }


    /**
     * Add every movie to the list view
     */
    private void populateMovies(List<Movie> movieList) {
        // Every call removes and rebuilds all item views, so it can be called repeatedly from
        // onResume, updateExpirationDate and the list callbacks without duplicating rows.
        mHomeHeader.setVisibility(View.VISIBLE);
        mNoMoviesView.setVisibility(View.GONE);

        mMoviesContainer.removeAllViews();

        int moviesNb = movieList.size();
        int screenWidth = DeviceUtils.getScreenWidth(this);
        boolean isLand = getResources().getBoolean(R.bool.is_layout_land);
        int margin;

        // Landscape layouts whose device_type resource is below 2 get the tighter 10-unit margin.
        // Every other case gets 16. DeviceUtils.px turns the unit into pixels.
        if (isLand && getResources().getInteger(R.integer.device_type) < 2) {
            margin = DeviceUtils.px(this, 10);
        } else {
            margin = DeviceUtils.px(this, 16);
        }

        // The poster width is estimated as 75% of 45% of the screen height. For example, with a
        // height of 1080: 1080 × 0.45 = 486, then 486 × 0.75 = 364.5, cast to 364. The side margin
        // is 10% of the width, 192 on a 1920 screen.
        int sideMargin = (int) (screenWidth * 0.1f);
        int screenHeight = DeviceUtils.getScreenHeight(this);
        int posterWidth = (int) ((int) (screenHeight * 0.45f) * 0.75f);

        // In landscape, when the row is wider than the screen, the container is aligned to the
        // start so the first poster is not cut off. For example, 5 movies with margin 20 and
        // poster 364 take 5 × (40 + 364) + 2 × 192 = 2404, which is more than 1920, so gravity
        // becomes START.
        if (isLand && (moviesNb * (margin * 2 + posterWidth) + sideMargin * 2) > screenWidth) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMoviesContainer.getLayoutParams();
            params.gravity = Gravity.START;
            mMoviesContainer.setLayoutParams(params);
        }

        for (int i = 0; i < moviesNb; i++) {
            MovieItemView movieView = new MovieItemView(this);
            movieView.setMovie(movieList.get(i));
            movieView.setCallback(this);

            // In portrait the first item's left padding centres its poster. For example, width
            // 1080 and poster 648 give 540 − 324 = 216. The last item gets the side margin on its
            // right, and the others get the normal margin on both sides.
            if (i == 0) {
                if (isLand) {
                    movieView.setPadding(sideMargin, 0, margin, 0);
                } else {
                    movieView.setPadding((int) (screenWidth / 2f - posterWidth / 2f), 0, margin, 0);
                }
            } else if (i == moviesNb - 1) {
                movieView.setPadding(margin, 0, sideMargin, 0);
            } else {
                movieView.setPadding(margin, 0, margin, 0);
            }
            mMoviesContainer.addView(movieView);
        }

        // The loading spinner is hidden once a list is shown. showNoMoviesView hides it as well.
        ButterKnife.findById(this, R.id.list_loading).setVisibility(View.GONE);

        // Check if we received a movie
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Movie movie = extras.getParcelable("movie");
            if (movie != null) {
                // The extra is removed before the detail opens, so later rebuilds from onResume or
                // updateExpirationDate do not reopen the same movie.
                getIntent().removeExtra("movie");
                for (Movie mv : movieList) {
                    // The id is compared with equals, so a movie id that is missing from the list
                    // opens nothing. Every matching entry triggers onMovieItemClick.
                    if (mv.id.equals(movie.id)) {
                        onMovieItemClick(mv);
                    }
                }
            }
        }
    }


    /**
     * Rewrites the expiry of the selected movie to firstPlay plus 48 hours when its hoursApart()
     * is 48 or more. It then writes the whole list back to the cache and rebuilds the views so the
     * new date shows. A failure on one movie is swallowed and the cache is still written.
     */
    private void updateExpirationDate(long firstPlay) {
        for (Movie movie : mMovieList.movieList) {
            // mSelectedMovie must be set, which onMovieItemClick does, before any play path
            // reaches this method.
            if (movie.movieId == mSelectedMovie.movieId) {
                try {
                    if (movie.hoursApart() >= 48) {
                        movie.expires = new DateTime(firstPlay + HOURS_48).toString("yyyy-MM-dd HH:mm:ssZ");
                    }
                } catch (Exception ignore) {
                }
            }
        }

        // The TypeToken gives Gson the full Movies type. This is the same serialisation onResponse
        // uses, so getMovies can read either result.
        Type compoundType = new TypeToken<Movies>() {
        }.getType();

        FileUtils.writeFileInCache(this, "cached_movies", new Gson().toJson(mMovieList, compoundType));

        populateMovies(mMovieList.movieList);
    }

    private void setupWBToolbar() {

        // Hide regular actionbar
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }

        mExitMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the row and hides the header. The header is set to INVISIBLE, not GONE, so it still
     * takes up its space.
     */
    private void showNoMoviesView() {
        mMoviesContainer.removeAllViews();
        mNoMoviesView.setVisibility(View.VISIBLE);
        mHomeHeader.setVisibility(View.INVISIBLE);
        ButterKnife.findById(this, R.id.list_loading).setVisibility(View.GONE);
    }


    /**
     * Turns the optional fr, en and nl tracks into player languages labelled with localised names,
     * then sorts them by their index field in ascending order. A null AudioTracks gives an empty
     * list.
     */
    private ArrayList<Language> getLanguages(AudioTracks audioTracks) {
        ArrayList<Language> audioTracksList = new ArrayList<>();
        if (audioTracks != null) {
            if (audioTracks.frAudioTrack != null) {
                audioTracksList.add(audioTracks.frAudioTrack.toLanguage(getString(R.string.fr)));
            }
            if (audioTracks.enAudioTrack != null) {
                audioTracksList.add(audioTracks.enAudioTrack.toLanguage(getString(R.string.en)));
            }
            if (audioTracks.nlAudioTrack != null) {
                audioTracksList.add(audioTracks.nlAudioTrack.toLanguage(getString(R.string.nl)));
            }
        }

        Collections.sort(audioTracksList, new Comparator<Language>() {
            @Override
            public int compare(Language lhs, Language rhs) {
                return lhs.index < rhs.index ? -1 : lhs == rhs ? 0 : 1;
            }
        });

        return audioTracksList;
    }

    /**
     * Stores the audio track description as JSON in the movie's AUDIO_TRACKS file. The local
     * branch of onStartPlaying reads that file back through getLanguages. A write failure is only
     * printed, and local playback then simply has no language list.
     */
    private void saveAudioTracks(Movie movie, AudioTracks audioTracks) {
        if (audioTracks != null) {
            File encryptedAudio = new File(mWarnervodFolder, FileUtils.getFileName(ContentFileType.AUDIO_TRACKS, movie.id));
            try {
                FileWriter fileWriter = new FileWriter(encryptedAudio);
                fileWriter.write(new Gson().toJson(audioTracks, AudioTracks.class));
                fileWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the downloaded files of each movie whose isExpired() is true. The list itself is
     * left as it is.
     */
    private synchronized void cleanAllExpiredFiles(List<Movie> movies) {
        for (Movie movie : movies) {
            if (movie.isExpired()) {
                cleanMovieFile(movie);
            }
        }
    }

    /**
     * The token goes to the DRM manager before the raw license is written to the movie's LICENSE
     * file. onStartPlaying plays locally only when that file exists. On a write failure the user
     * gets a toast and the download still goes ahead.
     */
    private void saveLicense(Movie movie, String license) {

        //Process token
        ExpressPlayDrmManager.processToken(license);

        //Create file
        File licenseFile = new File(mWarnervodFolder, FileUtils.getFileName(ContentFileType.LICENSE, movie.id));

        try (FileWriter fileWriter = new FileWriter(licenseFile)) {
            fileWriter.write(license);

        } catch (Exception e) {
            Log.e("Download", "Error saving licence", e);
            Toast.makeText(this, getString(R.string.toast_failed_download_licence), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Deletes all six per-movie files: movie, license, three subtitle files and audio tracks. It
     * then unmarks the id in the downloader so isDownloaded no longer reports it. Any open detail
     * fragment is reset to "not downloaded" and gets its play button back, whichever movie it
     * shows.
     */
    private void cleanMovieFile(Movie movie) {
        // File to delete
        File fileEncrypted = new File(mWarnervodFolder, FileUtils.getFileName(ContentFileType.MOVIE, movie.id));
        File fileLicense = new File(mWarnervodFolder, FileUtils.getFileName(ContentFileType.LICENSE, movie.id));
        File subFr = new File(mWarnervodFolder, FileUtils.getFileName(ContentFileType.SUBTITLE_FR, movie.id));
        File subEn = new File(mWarnervodFolder, FileUtils.getFileName(ContentFileType.SUBTITLE_EN, movie.id));
        File subNl = new File(mWarnervodFolder, FileUtils.getFileName(ContentFileType.SUBTITLE_NL, movie.id));
        File audioTrack = new File(mWarnervodFolder, FileUtils.getFileName(ContentFileType.AUDIO_TRACKS, movie.id));
        FileUtils.deleteFile(fileEncrypted);
        FileUtils.deleteFile(fileLicense);
        FileUtils.deleteFile(subFr);
        FileUtils.deleteFile(subEn);
        FileUtils.deleteFile(subNl);
        FileUtils.deleteFile(audioTrack);

        WarnerVodApp.getFileDownloader().unmarkDownloaded(movie.id);

        MovieFragment fragment = (MovieFragment) getFragmentManager().findFragmentByTag("MOVIE_FRAGMENT");
        try {
            if (fragment != null) {
                fragment.enablePlay();
                fragment.updateMovieDownloadState(false, false, false, 0, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Listeners

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkStateChanged event) {
        // Offline hides the exit button, because logout only sends its request when online.
        if (event != null) {
            mExitMenu.setVisibility(event.isInternetConnected() ? View.VISIBLE : View.GONE);
            Toast.makeText(this, event.isInternetConnected() ? R.string.toast_online : R.string.toast_offline, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tapping the dark overlay outside the panel closes it. onClosed then hides the overlay.
     */
    @OnClick(R.id.black_layer)
    public void onBlackLayerClick() {
        if (mSlidingLayer.isOpened()) {
            mSlidingLayer.closeLayer(true);
        }
    }

    /**
     * Shows a help popup anchored under the info button. Inflating with home_frame as parent but
     * no attach only gives the layout its params. The popup has a transparent background and is
     * outside-touchable, so a tap outside dismisses it.
     */
    @OnClick(R.id.menu_info)
    public void openHelp() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.popup_help, (ViewGroup) findViewById(R.id.home_frame), false);

        final PopupWindow popup = new PopupWindow(getApplicationContext());
        popup.setContentView(layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popup.setElevation(1);
        }

        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popup.setOverlapAnchor(false);
        }
        popup.setWidth(DeviceUtils.px(this, 270));
        popup.setHeight(DeviceUtils.px(this, 200));


        // update() applies the size and flags set above before the popup is shown.
        popup.update();

        PopupWindowCompat.showAsDropDown(popup, findViewById(R.id.menu_info), DeviceUtils.px(this, 29), -DeviceUtils.px(this, 10), Gravity.END);

        TextView popupSite = ButterKnife.findById(layout, R.id.popup_help);
        popupSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EulerianTracker.getInstance().trackPage("/aide");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + ApiConfig.HOST + "/aide")));
                popup.dismiss();
            }
        });

        Button popupMissingMovies = ButterKnife.findById(layout, R.id.popup_get_movies);
        popupMissingMovies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EulerianTracker.getInstance().trackPage("/account/link");
                // Request code 42 is checked in onActivityResult, which reloads the list when this
                // screen returns.
                startActivityForResult(new Intent(HomeActivity.this, MissingMoviesActivity.class), 42);
                popup.dismiss();
            }
        });
    }

    @OnClick(R.id.text_cgu)
    public void openCgu() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + ApiConfig.HOST + "/cgu")));
    }

    /**
     * Logs out only when online. Retrofit calls onResponse for any HTTP reply, so the session,
     * user and cookies are cleared even on an error status. A network failure is only logged and
     * the user stays signed in.
     */
    @OnClick(R.id.menu_exit)
    public void logout() {

        if (DeviceUtils.isOnline(this, null)) {
            SessionManager.get().logout().enqueue(new Callback<Simple>() {
                @Override
                public void onResponse(Call<Simple> call, Response<Simple> response) {

                    // Clean data
                    SessionManager.getInstance().setSession(null);
                    SessionManager.getInstance().setLoggedUser(null);
                    CookieManager cookieManager = CookieManager.getInstance();
                    if (cookieManager != null) {
                        cookieManager.removeAllCookie();
                    }

                    // Redirect
                    startActivityForResult(new Intent(HomeActivity.this, LoginActivity.class), REQUEST_LOGIN);
                    // Finishing here, after the login screen starts, removes the home screen from
                    // the back stack.
                    supportFinishAfterTransition();
                }

                @Override
                public void onFailure(Call<Simple> call, Throwable t) {
                    Log.e("Home", "User wanted to log out, well... we didn't accept that. He has to stay with us, WB VOD is too good to leave", t);
                }
            });
        }
    }

    /**
     * The detail fragment is always added under the MOVIE_FRAGMENT tag, which every other method
     * uses to find it. Replacing it swaps the panel content when the layer is already open.
     * Exceptions, for example a commit after state save, are swallowed.
     */
    @Override
    public void onMovieItemClick(Movie selectedMovie) {
        try {
            mSelectedMovie = selectedMovie;

            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.open_fragment, R.animator.close_fragment)
                    .replace(R.id.movie_fragment_container, MovieFragment.newInstance(selectedMovie), "MOVIE_FRAGMENT")
                    .commit();


            // The overlay is shown here as well as in onOpened, so it appears before the opening
            // animation ends.
            if (!mSlidingLayer.isOpened()) {
                mSlidingLayer.openLayer(true);
                mBlackLayer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Shows the play policy dialog with the flag set to true. onWatchMovie uses false for the same
     * dialog.
     */
    @Override
    public void onShowPlayPolicy(Movie selectedMovie) {
        try {
            FragmentManager fm = getFragmentManager();
            PlayPolicyDialogFragment playPolicyDialogFragment = PlayPolicyDialogFragment.newInstance(selectedMovie, true);
            playPolicyDialogFragment.setCancelable(true);
            playPolicyDialogFragment.show(fm, "fragment_play_policy");
        } catch (Exception ignored) {
        }
    }


    /**
     * Expired movies lose their files instead of playing. Otherwise playback is local when the
     * downloader marks the id as downloaded and both the movie and license files exist, and
     * streaming is used in every other case. Every outcome, success or failure, calls enablePlay
     * on the fragment so its play button comes back.
     */
    @Override
    public void onStartPlaying(Movie selectedMovie) {

        if (selectedMovie.isExpired()) {

            cleanMovieFile(selectedMovie);
            Toast.makeText(this, getString(R.string.toast_expired_movie), Toast.LENGTH_LONG).show();

        } else {

            //Play local data if possible
            String encryptedMovie = mWarnervodFolder.getAbsolutePath() + "/" + FileUtils.getFileName(ContentFileType.MOVIE, selectedMovie.id);
            String licensePath = mWarnervodFolder.getAbsolutePath() + "/" + FileUtils.getFileName(ContentFileType.LICENSE, selectedMovie.id);
            String subFrPath = mWarnervodFolder.getAbsolutePath() + "/" + FileUtils.getFileName(ContentFileType.SUBTITLE_FR, selectedMovie.id);
            String subEnPath = mWarnervodFolder.getAbsolutePath() + "/" + FileUtils.getFileName(ContentFileType.SUBTITLE_EN, selectedMovie.id);
            String subNlPath = mWarnervodFolder.getAbsolutePath() + "/" + FileUtils.getFileName(ContentFileType.SUBTITLE_NL, selectedMovie.id);

            File fileEncrypted = new File(encryptedMovie);
            File fileLicense = new File(licensePath);
            File subFr = new File(subFrPath);
            File subEn = new File(subEnPath);
            File subNl = new File(subNlPath);

            MovieFragment fragment = (MovieFragment) getFragmentManager().findFragmentByTag("MOVIE_FRAGMENT");

            // A file on disk alone is not enough: a partial download would exist before it is
            // marked, so the downloader mark is required too.
            if (WarnerVodApp.getFileDownloader().isDownloaded(selectedMovie.id) && fileEncrypted.exists() && fileLicense.exists()) {

                Log.e("PLAYER", "Playing locally...");

                // Subtitles are added in fr, nl, en order, and only those whose file was
                // downloaded are added.
                ArrayList<Caption> subtitleArrayList = new ArrayList<>();

                if (subFr.exists()) {
                    subtitleArrayList.add(new Caption(subFrPath, getString(R.string.fr), "fr"));
                }
                if (subNl.exists()) {
                    subtitleArrayList.add(new Caption(subNlPath, getString(R.string.nl), "nl"));
                }
                if (subEn.exists()) {
                    subtitleArrayList.add(new Caption(subEnPath, getString(R.string.en), "en"));
                }

                File audioTracks = new File(mWarnervodFolder, FileUtils.getFileName(ContentFileType.AUDIO_TRACKS, selectedMovie.id));
                ArrayList<Language> audioTracksList = new ArrayList<>();

                // A missing audio-tracks file gives an empty list, and the player then gets no
                // language choices.
                if (audioTracks.exists()) {
                    AudioTracks lang = new Gson().fromJson(FileUtils.getDataFromFile(audioTracks), AudioTracks.class);
                    audioTracksList = getLanguages(lang);
                }

                //Run player
                mWarnerPlayerManager.launchDrmLocalPlayer(this, selectedMovie.title, encryptedMovie, licensePath, subtitleArrayList, audioTracksList);

                if (fragment != null) {
                    fragment.enablePlay();
                }

                // A stored 0 means never played. The first-play time is saved even when offline,
                // so a first offline play never sends pingStreaming later.
                if (mPrefs.getLong("first_play_" + selectedMovie.id, 0) == 0) {
                    // Save first play date
                    mPrefs.edit().putLong("first_play_" + selectedMovie.id, DateTime.now().getMillis()).apply();
                    // Rewrites the expiry to 48 hours after this first play and refreshes the
                    // cached list. Both run before the ping, so the window starts even when no
                    // ping can be sent.
                    updateExpirationDate(DateTime.now().getMillis());
                    if (DeviceUtils.isOnline(this, null)) {
                        pingStreaming(selectedMovie);
                    }
                }


            } else {

                Log.e("PLAYER", "Streaming...");

                //Else retrieve data online
                if (DeviceUtils.isOnline(this, getString(R.string.toast_stream_offline))) {
                    SessionManager.get().getVideoContent(selectedMovie.id).enqueue(new Callback<VideoContent>() {

                        @Override
                        public void onResponse(Call<VideoContent> call, Response<VideoContent> response) {
                            // Subtitle URLs and audio tracks come from the same response as the
                            // stream URL, and empty subtitle strings are skipped.
                            if (response.isSuccessful() && response.body() != null) {

                                VideoContent movie = response.body();
                                ArrayList<Caption> subtitleArrayList = new ArrayList<>();

                                if (movie.subtitles != null) {
                                    if (!TextUtils.isEmpty(movie.subtitles.fr)) {
                                        subtitleArrayList.add(new Caption(movie.subtitles.fr, getString(R.string.fr), "fr"));
                                    }
                                    if (!TextUtils.isEmpty(movie.subtitles.nl)) {
                                        subtitleArrayList.add(new Caption(movie.subtitles.nl, getString(R.string.nl), "nl"));
                                    }
                                    if (!TextUtils.isEmpty(movie.subtitles.en)) {
                                        subtitleArrayList.add(new Caption(movie.subtitles.en, getString(R.string.en), "en"));
                                    }
                                }

                                ArrayList<Language> audioTracksList = getLanguages(movie.audio);

                                //Play it
                                mWarnerPlayerManager.launchDrmStreamingPlayer(HomeActivity.this, selectedMovie.title, movie.stream.movie, subtitleArrayList, audioTracksList);

                                if (fragment != null) {
                                    fragment.enablePlay();
                                }

                                // Streaming reaches this point only when online, so here the ping
                                // is sent before the first-play time is stored.
                                if (mPrefs.getLong("first_play_" + selectedMovie.id, 0) == 0) {
                                    // Ping streaming about the user starting to watch the movie
                                    pingStreaming(selectedMovie);

                                    // Save first play date
                                    mPrefs.edit().putLong("first_play_" + selectedMovie.id, DateTime.now().getMillis()).apply();
                                    updateExpirationDate(DateTime.now().getMillis());
                                }


                            } else {
                                // The error body is read as a Simple message. If it has no
                                // message, the generic streaming toast is shown. An IOException
                                // while reading it is only logged.
                                try {
                                    String errorBody = response.errorBody().string();
                                    Simple error = new Gson().fromJson(errorBody, Simple.class);
                                    if (error != null && !TextUtils.isEmpty(error.message)) {
                                        Toast.makeText(HomeActivity.this, error.message, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(HomeActivity.this, R.string.toast_streaming_failed, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (IOException e) {
                                    Log.e("Home", "Unable to retrieve error message of failing request to get video content", e);
                                }
                                if (fragment != null) {
                                    fragment.enablePlay();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<VideoContent> call, Throwable t) {
                            Log.e("Home", "Unable to get video content", t);
                            Toast.makeText(HomeActivity.this, R.string.toast_streaming_failed, Toast.LENGTH_SHORT).show();
                            if (fragment != null) {
                                fragment.enablePlay();
                            }
                        }
                    });
                } else {
                    if (fragment != null) {
                        fragment.enablePlay();
                    }
                }
            }
        }
    }

    /**
     * Tells the server that viewing has started. On a successful reply the user is told they have
     * 48 hours to watch. A failure is only logged and is not retried.
     */
    private void pingStreaming(Movie selectedMovie) {
        SessionManager.get().pingStreaming(selectedMovie.id).enqueue(new Callback<Simple>() {
            @Override
            public void onResponse(Call<Simple> call, Response<Simple> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Toast.makeText(getApplicationContext(), R.string.toast_48h_to_watch, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Simple> call, Throwable t) {
                Log.e("Home", "Ping streaming failed... haha looser !", t);
            }
        });
    }


    /**
     * The policy dialog is shown when the movie was never played and hoursApart() is over 48.
     * Otherwise the movie plays if it is not expired or if now is still within 48 hours of its
     * first play. For example, first play at T and now at T+47h plays even when expired. A
     * never-played expired movie has firstPlay 0, fails the time test and is cleaned up.
     */
    @Override
    public void onWatchMovie(Movie selectedMovie) {
        try {
            long firstPlay = mPrefs.getLong("first_play_" + selectedMovie.id, 0);
            if (firstPlay == 0 && selectedMovie.hoursApart() > 48) {
                FragmentManager fm = getFragmentManager();
                PlayPolicyDialogFragment playPolicyDialogFragment = PlayPolicyDialogFragment.newInstance(selectedMovie, false);
                playPolicyDialogFragment.setCancelable(true);
                playPolicyDialogFragment.show(fm, "fragment_play_policy");
            } else if (!selectedMovie.isExpired() || DateTime.now().getMillis() <= firstPlay + HOURS_48) {
                onStartPlaying(selectedMovie);
            } else {
                cleanMovieFile(selectedMovie);
                Toast.makeText(this, getString(R.string.toast_play_time_expired), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The download button toggles: a finished download opens the delete dialog, a paused one
     * resumes, and otherwise a new download starts.
     */
    @Override
    public void onDownloadMovie(final Movie movie) {

        // The expiry check reads mSelectedMovie, while the clean-up and the rest of the method use
        // the movie argument.
        if (mSelectedMovie.isExpired()) {

            cleanMovieFile(movie);
            Toast.makeText(this, getString(R.string.toast_expired_movie), Toast.LENGTH_LONG).show();

        } else {

            File fileEncrypted = new File(mWarnervodFolder, FileUtils.getFileName(ContentFileType.MOVIE, movie.id));

            if (WarnerVodApp.getFileDownloader().isDownloaded(movie.id) && fileEncrypted.exists()) {

                onDeleteDownloadedFiles(movie);

            } else if (mDownloadPaused) {
                //download paused
                if (WarnerVodApp.getFileDownloader().resume(movie.id)) {
                    Log.d("Download", "Download of " + movie.title + " has resumed");
                } else {
                    MovieFragment fragment = (MovieFragment) getFragmentManager().findFragmentByTag("MOVIE_FRAGMENT");
                    if (fragment != null) {
                        fragment.enableDownloadButton();
                    }
                }
                mDownloadPaused = false;

            } else {

                // startNext returning false means the downloader will not take another download,
                // so the user sees the limit toast and the button is re-enabled.
                if (!WarnerVodApp.getFileDownloader().startNext()) {

                    Toast.makeText(getApplicationContext(), R.string.toast_download_limit_reached, Toast.LENGTH_LONG).show();
                    MovieFragment fragment = (MovieFragment) getFragmentManager().findFragmentByTag("MOVIE_FRAGMENT");
                    if (fragment != null) {
                        fragment.enableDownloadButton();
                    }

                } else {
                    if (DeviceUtils.isOnline(this, getString(R.string.toast_dl_offline))) {

                        SessionManager.get().getVideoContent(movie.id).enqueue(new Callback<VideoContent>() {
                            @Override
                            public void onResponse(Call<VideoContent> call, Response<VideoContent> response) {
                                if (response.isSuccessful() && response.body() != null) {

                                    // The license and audio tracks are saved before the movie is
                                    // queued, so they are on disk when the download completes.
                                    VideoContent offlineMovie = response.body();

                                    saveLicense(movie, offlineMovie.offline.license); // License
                                    saveAudioTracks(movie, offlineMovie.audio); // Audio tracks
                                    downloadMovie(offlineMovie, movie);

                                } else {
                                    //Error
                                    try {
                                        String errorBody = response.errorBody().string();
                                        Simple error = new Gson().fromJson(errorBody, Simple.class);
                                        if (error != null && !TextUtils.isEmpty(error.message)) {
                                            Toast.makeText(HomeActivity.this, error.message, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(HomeActivity.this, R.string.toast_failed_download, Toast.LENGTH_SHORT).show();
                                        }

                                        MovieFragment fragment = (MovieFragment) getFragmentManager().findFragmentByTag("MOVIE_FRAGMENT");
                                        if (fragment != null) {
                                            fragment.enableDownloadButton();
                                            fragment.updateMovieDownloadState(false, false, false, 0, 0, 0);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }

                            // A network failure is only logged. The fragment's button and state
                            // are left unchanged.
                            @Override
                            public void onFailure(Call<VideoContent> call, Throwable t) {
                                Log.e("Home", "Unable to retrieve video content", t);
                            }
                        });
                    } else {

                        MovieFragment fragment = (MovieFragment) getFragmentManager().findFragmentByTag("MOVIE_FRAGMENT");
                        if (fragment != null) {
                            fragment.enableDownloadButton();
                        }
                    }
                }
            }
        }
    }

    /**
     * On Lollipop and above the trailer opens in lightbox mode, and on older versions it
     * autoplays. An empty id or being offline both lead to the "no trailers" toast.
     */
    @Override
    public void onWatchTrailer(String trailerId) {
        if (!TextUtils.isEmpty(trailerId) && DeviceUtils.isOnline(this, getString(R.string.toast_offline_video))) {
            Intent intent = YouTubeStandalonePlayer.createVideoIntent(this, getString(R.string.youtube), trailerId);
            intent.putExtra(DeviceUtils.hasLollipop() ? "lightbox_mode" : "autoplay", true);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.toast_no_trailers, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Confirms and then deletes a downloaded movie. The id is removed from the downloader before
     * the files are deleted, and the matching item view is found by a case-insensitive id compare
     * and refreshes its downloaded badge. Cancel does nothing.
     */
    @Override
    public void onDeleteDownloadedFiles(final Movie movie) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.dialog_delete_movie_title));
        alertDialog.setMessage(getString(R.string.dialog_delete_movie_text));

        alertDialog.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WarnerVodApp.getFileDownloader().remove(movie.id);

                cleanMovieFile(movie);

                int childCount = mMoviesContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = mMoviesContainer.getChildAt(i);
                    if (child instanceof MovieItemView && movie.id.equalsIgnoreCase(((MovieItemView) child).getMovieId())) {
                        ((MovieItemView) child).checkMovieDownloaded();
                    }
                }
            }
        });

        alertDialog.setNegativeButton(getString(R.string.cancel), null);

        final AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Colours can only be set after show(), because the dialog buttons do not exist before
        // then.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#D50000"));
    }

    /**
     * The positive button pauses and the negative button deletes, which is the reverse of the
     * delete dialog. The red colour below still marks the delete action.
     */
    @Override
    public void onPauseOrCancelDownload(final Movie movie) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.dialog_delete_movie_title));
        alertDialog.setMessage(getString(R.string.dialog_pause_delete_movie_text));

        alertDialog.setPositiveButton(getString(R.string.dialog_pause), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The paused flag is set only when the downloader confirms the pause. The fragment
                // is updated with the size on disk either way.
                if (WarnerVodApp.getFileDownloader().pause(movie.id)) {
                    mDownloadPaused = true;
                    Log.d("Download", "Download of " + movie.title + " is paused");
                }

                File pausedFile = new File(mWarnervodFolder, FileUtils.getFileName(ContentFileType.MOVIE, movie.id));
                long totalSize = movie.fileSize;
                // Progress is the percentage of the file already on disk. For example, 350 MB of a
                // 1400 MB fileSize gives 35000 / 1400 = 25.
                int progress = (int) ((pausedFile.length() * 100) / totalSize);
                MovieFragment fragment = (MovieFragment) getFragmentManager().findFragmentByTag("MOVIE_FRAGMENT");
                if (fragment != null) {
                    fragment.enableDownloadButton();
                    fragment.updateMovieDownloadState(true, false, false, progress, pausedFile.length(), totalSize);
                }
            }
        });

        alertDialog.setNegativeButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WarnerVodApp.getFileDownloader().remove(movie.id);

                cleanMovieFile(movie);

                int childCount = mMoviesContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = mMoviesContainer.getChildAt(i);
                    if (child instanceof MovieItemView && movie.id.equalsIgnoreCase(((MovieItemView) child).getMovieId())) {
                        ((MovieItemView) child).checkMovieDownloaded();
                    }
                }

                // The dialog is dismissed explicitly after the delete, even though button clicks
                // on an AlertDialog already dismiss it.
                dialog.dismiss();
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#D50000"));
    }

    /**
     * The fragment reports the movie it is downloading, so download events that arrive after a
     * recreation still have a movie id to match.
     */
    @Override
    public void setMovieDownloading(Movie movie) {
        mMovieDownloading = movie;
    }

    /**
     * This pair keeps the overlay's visibility in step with the sliding layer. onBackPressed reads
     * that visibility.
     */
    @Override
    public void onOpened() {
        mBlackLayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPreviewShowed() {
    }

    @Override
    public void onClosed() {
        mBlackLayer.setVisibility(View.GONE);
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onShowPreview() {
    }

    @Override
    public void onClose() {
    }

    /**
     * On success with a non-empty list, expired files are deleted, the list is cached as JSON for
     * offline use and then shown. An empty list shows the empty view and leaves the previous cache
     * in place.
     */
    @Override
    public void onResponse(Call<Movies> call, Response<Movies> response) {

        if (response.isSuccessful() && response.body() != null) {

            // Received list
            mMovieList = response.body();

            // Show list
            if (mMovieList.movieList != null && !mMovieList.movieList.isEmpty()) {

                cleanAllExpiredFiles(mMovieList.movieList);

                Type compoundType = new TypeToken<Movies>() {
                }.getType();

                FileUtils.writeFileInCache(this, "cached_movies", new Gson().toJson(mMovieList, compoundType));

                populateMovies(mMovieList.movieList);
            } else {
                showNoMoviesView();
            }
        } else {
            // Any error
            if (response.code() == ApiConfig.SC_FORBIDDEN) {
                Toast.makeText(getApplicationContext(), R.string.toast_session_expired, Toast.LENGTH_LONG).show();
                SessionManager.getInstance().setSession(null);
                SessionManager.getInstance().setLoggedUser(null);
                startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
                finish();

            } else {
                showNoMoviesView();
                Toast.makeText(getApplicationContext(), R.string.toast_failed_load_movies, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A network failure shows the empty view even when a saved list was already shown by
     * getMovies.
     */
    @Override
    public void onFailure(Call<Movies> call, Throwable t) {
        // Not possible to retrieve list
        Log.e("Home", "Unable to get list of movies", t);
        showNoMoviesView();
        Toast.makeText(this, R.string.toast_failed_load_movies, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the missing-movies screen (request code 42) triggers a reload. Passing null makes the
     * offline path read the cache instead of saved state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 42) {
            getMovies(null);
        }
    }

    /**
     * Handles a failed download. A result of -1 means no free storage: the user is told and the
     * movie's files are deleted through a Movie that carries only the id. Any result resets the
     * detail fragment, but only when it shows the same movie.
     */
    private void downloadingError(int downloadResult, String idMovie) {
        Log.e("DOWNLOAD_RECEIVER", "download error");
        try {
            if (downloadResult == -1) {
                Toast.makeText(getApplicationContext(), R.string.toast_no_free_storage_available, Toast.LENGTH_SHORT).show();
                Movie myMovie = new Movie();
                myMovie.id = idMovie;
                cleanMovieFile(myMovie);
            }
            MovieFragment fragment = (MovieFragment) getFragmentManager().findFragmentByTag("MOVIE_FRAGMENT");
            if (fragment != null && fragment.mMovie.id.equalsIgnoreCase(idMovie)) {
                fragment.updateMovieDownloadState(false, false, false, 0, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Queues the subtitles and the movie file for download
     */

    private void downloadMovie(VideoContent selectedMovie, Movie movie) {

        // The movie and a fresh free-space check are set before any request is queued, because
        // progress events read both.
        mMovieDownloading = movie;
        mSizeChecked = false;

        // An empty offline URL is reported as SC_NOT_FOUND. That is not -1, so no files are
        // deleted and only the fragment state is reset.
        if (TextUtils.isEmpty(selectedMovie.offline.movie)) {

            downloadingError(ApiConfig.SC_NOT_FOUND, movie.id);

        } else {

            URI uriMovie = URI.create(selectedMovie.offline.movie);

            // Subtitles
            if (selectedMovie.subtitles != null) {
                // Subtitles are queued as separate requests into the same folder. Only the movie
                // request goes through enqueue and restart.
                if (!TextUtils.isEmpty(selectedMovie.subtitles.fr)) {
                    Request subtitlesRequest = new Request(URI.create(selectedMovie.subtitles.fr)).setDestinationInInternalFilesDir("warnervod", FileUtils.getFileName(ContentFileType.SUBTITLE_FR, movie.id)).alwaysAttemptResume();
                    WarnerVodApp.getFileDownloader().enqueueRequest(subtitlesRequest);
                }
                if (!TextUtils.isEmpty(selectedMovie.subtitles.en)) {
                    Request subtitlesRequest = new Request(URI.create(selectedMovie.subtitles.en)).setDestinationInInternalFilesDir("warnervod", FileUtils.getFileName(ContentFileType.SUBTITLE_EN, movie.id)).alwaysAttemptResume();
                    WarnerVodApp.getFileDownloader().enqueueRequest(subtitlesRequest);
                }
                if (!TextUtils.isEmpty(selectedMovie.subtitles.nl)) {
                    Request subtitlesRequest = new Request(URI.create(selectedMovie.subtitles.nl)).setDestinationInInternalFilesDir("warnervod", FileUtils.getFileName(ContentFileType.SUBTITLE_NL, movie.id)).alwaysAttemptResume();
                    WarnerVodApp.getFileDownloader().enqueueRequest(subtitlesRequest);
                }
            }

            // Movie
            Request myRequest = new Request(uriMovie)
                    .setTitle(movie.title)
                    .setNotificationVisibility(1)
                    .setExtraData(movie.id)
                    .setDestinationInInternalFilesDir("warnervod", FileUtils.getFileName(ContentFileType.MOVIE, movie.id))
                    .alwaysAttemptResume();

            // restart runs only when the downloader accepts the request. enqueue gets the id, the
            // expected size as a string and the queue time.
            if (WarnerVodApp.getFileDownloader().enqueue(myRequest, movie.id, String.valueOf(movie.fileSize), System.currentTimeMillis())) {
                WarnerVodApp.getFileDownloader().restart(movie.id);
                Log.d("DOWNLOAD", "Download starting with id: " + movie.id);
            }
        }
    }

    // Called when data are received (downloaded amount / total)
    @Subscribe
    public void onDownloadRunningEvent(com.ixbetix.library.downloader.DownloadProgressEvent event) {

        // Free space is checked once per run, on the first progress event. mSizeChecked is reset
        // when a download is queued, on pause and on success, so a resumed download checks again.
        if (!mSizeChecked) {
            // The flag is set before the check, so even a failing check runs only once per run.
            mSizeChecked = true;
            //check max size is available
            long freeInternal = FileUtils.getAvailableInternalMemorySize();
            // Space needed is the bytes still to come. For example, a total of 2,000 MB with 500
            // MB done needs 1,500 MB.
            long maxSize = event.totalSize - event.bytesSoFar;

            // Unknown internal free space (-1) or too little space cancels the download with
            // result 500, whatever external storage offers, because the files always go to
            // internal storage. The return skips the progress update.
            if (freeInternal == -1 || freeInternal < maxSize) {
                if (FileUtils.isExternalStorageWritable()) {
                    long freeExternal = FileUtils.getAvailableExternalMemorySize();
                    if (freeExternal != -1 && freeExternal >= maxSize) {
                        WarnerVodApp.getFileDownloader().remove(mMovieDownloading.id);
                        downloadingError(500, mMovieDownloading.id);
                        return;
                    }
                    WarnerVodApp.getFileDownloader().remove(mMovieDownloading.id);
                    downloadingError(500, mMovieDownloading.id);
                    return;
                }
                WarnerVodApp.getFileDownloader().remove(mMovieDownloading.id);
                downloadingError(500, mMovieDownloading.id);
                return;
            }
            // The "progress" marker is stored under the movie file path, the same key the RUNNING
            // status handler writes.
            if (SessionManager.getInstance().getLoggedUser() != null) {

                String movieFilePath = mWarnervodFolder.getAbsolutePath() + "/" + FileUtils.getFileName(ContentFileType.MOVIE, mMovieDownloading.id);
                mPrefs.edit().putString(movieFilePath, "progress").apply();
            }
        }

        // The fragment is updated only while it shows the downloading movie. For example, a detail
        // panel open on another movie is left as it is.
        MovieFragment fragment = (MovieFragment) getFragmentManager().findFragmentByTag("MOVIE_FRAGMENT");
        if (fragment != null && fragment.mMovie.id.equalsIgnoreCase(mMovieDownloading.id)) {
            fragment.updateMovieDownloadState(false, true, false, event.percent, event.bytesSoFar, event.totalSize);
        }
    }

    // Called when the download status changes
    @Subscribe
    public void onDownloadFinishedEvent(com.ixbetix.library.downloader.DownloadStatusEvent event) {

        // Repeated events with the same status are ignored, so each transition is handled once.
        if (mPreviousStatus != event.status) {
            switch (event.status) {
                case DownloadManager.STATUS_FAILED:
                // Status 32 is handled the same way as STATUS_FAILED.
                case 32:
                    Log.d("Download", "Download has failed");
                    downloadingError(event.reason, mMovieDownloading.id);
                    break;

                // A pause clears the free-space flag, so the resumed run checks space again, and
                // sets mDownloadPaused so the next button press resumes.
                case DownloadManager.STATUS_PAUSED:
                    mSizeChecked = false;
                    mDownloadPaused = true;
                    MovieFragment fragmentPaused = (MovieFragment) getFragmentManager().findFragmentByTag("MOVIE_FRAGMENT");
                    if (fragmentPaused != null && fragmentPaused.mMovie.id.equalsIgnoreCase(mMovieDownloading.id)) {
                        fragmentPaused.updateMovieDownloadState(true, false, false, 0, 0, 0);
                    }
                    Log.d("Download", "Download is paused");
                    break;

                case DownloadManager.STATUS_PENDING:
                    Log.d("Download", "Download is pending");
                    break;

                // RUNNING writes the progress marker, as the first progress event does, and gives
                // the fragment its button back so the user can pause or cancel.
                case DownloadManager.STATUS_RUNNING:
                    if (SessionManager.getInstance().isLogged()) {
                        String movieFilePath = mWarnervodFolder.getAbsolutePath() + "/" + FileUtils.getFileName(ContentFileType.MOVIE, mMovieDownloading.id);
                        mPrefs.edit().putString(movieFilePath, "progress").apply();
                    }
                    MovieFragment fragment = (MovieFragment) getFragmentManager().findFragmentByTag("MOVIE_FRAGMENT");
                    if (fragment != null && fragment.mMovie.id.equalsIgnoreCase(mMovieDownloading.id)) {
                        fragment.enableDownloadButton();

                    }
                    break;

                // On success the item view's downloaded badge is refreshed and the fragment is
                // moved to its completed state. The exception catch keeps a failed view refresh
                // from stopping mPreviousStatus from being updated.
                case DownloadManager.STATUS_SUCCESSFUL:
                    mSizeChecked = false;
                    Log.d("Download", "Download is successful");
                    Tracker tracker = ((WarnerVodApp) getApplication()).getTracker(WarnerVodApp.TrackerName.APP_TRACKER);
                    if (tracker != null) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("download")
                                .setAction("Fin du téléchargement")
                                .setLabel(mMovieDownloading.id)
                                .build());
                    }
                    Log.e("DOWNLOAD_RECEIVER", "download complete");
                    try {
                        int childCount = mMoviesContainer.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View child = mMoviesContainer.getChildAt(i);
                            if (child instanceof MovieItemView && mMovieDownloading.id.equalsIgnoreCase(((MovieItemView) child).getMovieId())) {
                                ((MovieItemView) child).checkMovieDownloaded();
                            }
                        }
                        MovieFragment fragmentMovie = (MovieFragment) getFragmentManager().findFragmentByTag("MOVIE_FRAGMENT");
                        if (fragmentMovie != null && fragmentMovie.mMovie.id.equalsIgnoreCase(mMovieDownloading.id)) {
                            fragmentMovie.updateMovieDownloadState(false, false, true, 0, 0, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            mPreviousStatus = event.status;
        }
    }

}
