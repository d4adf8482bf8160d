/*
 * Shows one movie as a poster card sized from the screen height, with a remaining-time label and a
 * sync icon shown when a downloaded copy of the movie is on disk. The constructor inflates the
 * layout, binds the views through ButterKnife and fixes the poster size. setMovie fills in the
 * poster and label and then refreshes the icon. getMovieId and checkMovieDownloaded read mMovie,
 * so setMovie must first be given a non-null movie. Taps on the card and on the label go to the
 * registered Callback, if one is set.
 */
package com.wb.goog.warnerbrosVOD.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.wb.goog.warnerbrosVOD.R;
import com.wb.goog.warnerbrosVOD.WarnerVodApp;
import com.wb.goog.warnerbrosVOD.api.auth.SessionManager;
import com.wb.goog.warnerbrosVOD.api.models.Movie;
import com.wb.goog.warnerbrosVOD.transform.PosterTransformation;
import com.wb.goog.warnerbrosVOD.util.ContentFileType;
import com.wb.goog.warnerbrosVOD.util.DeviceUtils;
import com.wb.goog.warnerbrosVOD.util.DinFont;
import com.wb.goog.warnerbrosVOD.util.FileUtils;

import java.io.File;

/**
 * Item view for showing movie details: Poster image, days remaining for expiration +showing sync icon
 */
public class MovieItemView extends RelativeLayout {

    @BindView(R.id.movie_item_poster)
    ImageView mPoster;
    @BindView(R.id.movie_item_sync)
    ImageView mSyncIcon;
    @BindView(R.id.days_left_text)
    TextView mDaysLeftText;


    private Movie mMovie;
    /**
     * Poster width in pixels, used both for the layout and as the width requested in the poster
     * URL.
     */
    private final int mPosterWidth;
    private Callback mCallback;


    public MovieItemView(Context context) {
        this(context, null);
    }

    public MovieItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_movie_item, this);

        ButterKnife.bind(this);

        LayoutParams params = (LayoutParams) mPoster.getLayoutParams();
        // The poster is 42% of the screen height and 3:4 wide, e.g. a 1920 px screen gives a
        // height of 806 and a width of 604.
        int picHeight = (int) (DeviceUtils.getScreenHeight(context) * 0.42f);
        mPosterWidth = (int) (picHeight * 0.75f);
        params.height = picHeight;
        params.width = mPosterWidth;
        mPoster.setLayoutParams(params);

        // set days left text font
        mDaysLeftText.setTypeface(DinFont.DIN_MEDIUM.getTypeface());
    }


    public void setMovie(Movie movie) {
        // A null movie is ignored, so the view keeps whatever it showed before.
        if (movie != null) {
            mMovie = movie;
            // Any exception from the image request or label setup is printed and swallowed, and
            // the remaining steps are skipped.
            try {
                Picasso.with(getContext()).load(SessionManager.getPosterUrl(movie.movieId, mPosterWidth))
                        .error(R.drawable.default_poster).placeholder(R.drawable.default_poster)
                        .transform(new PosterTransformation("movieItemPoster", 3, 3))
                        .fit().into(mPoster);

                // Expired movies are dimmed to half opacity and labelled unavailable, and alpha is
                // reset for reused views.
                if (movie.isExpired()) {
                    setAlpha(0.5f);
                    mDaysLeftText.setText(getContext().getString(R.string.unavailable));
                } else {
                    setAlpha(1f);
                    int days = movie.daysApart();
                    int hours = movie.hoursApart();
                    // Up to 48 hours left is shown in hours (30 gives the 30-hours plural), zero
                    // or less shows the last-hour text, and 49 or more switches to the daysApart
                    // count.
                    if (hours <= 48) {
                        if (hours <= 0) {
                            mDaysLeftText.setText(R.string.last_hour);
                        } else {
                            mDaysLeftText.setText(getContext().getResources().getQuantityString(R.plurals.hours_left, hours, hours));
                        }
                    } else {
                        mDaysLeftText.setText(getContext().getResources().getQuantityString(R.plurals.days_left, days, days));
                    }
                }
                checkMovieDownloaded();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getMovieId() {
        return mMovie.id;
    }


    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void checkMovieDownloaded() {
        File contentDir = new File(getContext().getFilesDir().getAbsolutePath(), "warnervod");
        File movieFile = new File(contentDir, FileUtils.getFileName(ContentFileType.MOVIE, mMovie.id));
        // The icon appears only when the downloader reports the id as downloaded, the movie file
        // exists under files/warnervod and the movie is not expired.
        if (WarnerVodApp.getFileDownloader().isDownloaded(mMovie.id) && movieFile.exists() && !mMovie.isExpired()) {
            mSyncIcon.setVisibility(VISIBLE);
        } else {
            mSyncIcon.setVisibility(GONE);
        }
    }

    @OnClick(R.id.button_movie_item)
    public void onMovieClick() {
        if (mCallback != null) {
            mCallback.onMovieItemClick(mMovie);
        }
    }

    @OnClick(R.id.days_left_text)
    public void onPlayInfo() {
        if (mCallback != null) {
            mCallback.onShowPlayPolicy(mMovie);
        }
    }


    public interface Callback {
        void onMovieItemClick(Movie movie);

        void onShowPlayPolicy(Movie movie);
    }
}
