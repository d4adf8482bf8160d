/*
 * Connects MovieFragment's bound fields and click handlers to the views of the inflated layout,
 * and later undoes that. The constructor looks up each view id in the source view, casts it to the
 * field's type and stores it on the target. The trailer, download and watch views also get
 * listeners that call playTrailer, downloadMovie and watchMovie. unbind nulls every field and
 * listener and can run only once per binding.
 */
package com.wb.goog.warnerbrosVOD.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.wb.goog.warnerbrosVOD.R;

public class MovieFragment_ViewBinding<T extends MovieFragment> implements Unbinder {
  /**
   * Kept so unbind can clear the fragment's fields. It is set to null at the end to mark the
   * binding as cleared.
   */
  protected T target;

  /**
   * The three clickable views are kept so unbind can remove their listeners.
   */
  private View viewTrailerButton;
  private View viewDownloadButton;
  private View viewWatchButton;

  @UiThread
  public MovieFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mMovieCover = Utils.findRequiredViewAsType(source, R.id.movie_cover, "field 'mMovieCover'", ImageView.class);
    target.mMoviePoster = Utils.findRequiredViewAsType(source, R.id.movie_poster, "field 'mMoviePoster'", ImageView.class);
    target.mMovieTitle = Utils.findRequiredViewAsType(source, R.id.movie_title, "field 'mMovieTitle'", TextView.class);
    target.mMovieCasting = Utils.findRequiredViewAsType(source, R.id.movie_casting, "field 'mMovieCasting'", TextView.class);
    target.mMovieSynopsis = Utils.findRequiredViewAsType(source, R.id.movie_synopsis, "field 'mMovieSynopsis'", TextView.class);
    target.mMovieDirectors = Utils.findRequiredViewAsType(source, R.id.movie_director, "field 'mMovieDirectors'", TextView.class);
    target.mMovieDuration = Utils.findRequiredViewAsType(source, R.id.movie_duration, "field 'mMovieDuration'", TextView.class);
    target.mMovieType = Utils.findRequiredViewAsType(source, R.id.movie_type, "field 'mMovieType'", TextView.class);
    target.mTextInfo = Utils.findRequiredViewAsType(source, R.id.text_info, "field 'mTextInfo'", TextView.class);
    target.mMovieRelease = Utils.findRequiredViewAsType(source, R.id.movie_release, "field 'mMovieRelease'", TextView.class);
    // Reused for each clickable view: it is looked up once, cast for the field and remembered for
    // unbind.
    View view;
    view = Utils.findRequiredView(source, R.id.movie_button_trailer, "field 'mButtonTrailer' and method 'playTrailer'");
    target.mButtonTrailer = Utils.castView(view, R.id.movie_button_trailer, "field 'mButtonTrailer'", Button.class);
    viewTrailerButton = view;
    // The debouncing listener drops further clicks until its re-enable runs on the main thread, so
    // a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playTrailer();
      }
    });
    target.mTextPlayMovie = Utils.findRequiredViewAsType(source, R.id.text_watch_movie, "field 'mTextPlayMovie'", TextView.class);
    target.mTextDownload = Utils.findRequiredViewAsType(source, R.id.text_download_movie, "field 'mTextDownload'", TextView.class);
    target.mTextDownloadSize = Utils.findRequiredViewAsType(source, R.id.text_download_size, "field 'mTextDownloadSize'", TextView.class);
    target.mDownloadIcon = Utils.findRequiredViewAsType(source, R.id.icon_download_movie, "field 'mDownloadIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.movie_button_download, "field 'mDownloadButton' and method 'downloadMovie'");
    target.mDownloadButton = Utils.castView(view, R.id.movie_button_download, "field 'mDownloadButton'", LinearLayout.class);
    viewDownloadButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.downloadMovie();
      }
    });
    view = Utils.findRequiredView(source, R.id.movie_button_watch, "field 'mWatchButton' and method 'watchMovie'");
    target.mWatchButton = Utils.castView(view, R.id.movie_button_watch, "field 'mWatchButton'", LinearLayout.class);
    viewWatchButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.watchMovie();
      }
    });
    target.mDownloadProgress = Utils.findRequiredViewAsType(source, R.id.movie_download_progress, "field 'mDownloadProgress'", ProgressWheel.class);
    target.mDownloadPauseIcon = Utils.findRequiredViewAsType(source, R.id.movie_download_pause_icon, "field 'mDownloadPauseIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws here, because this.target is nulled at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMovieCover = null;
    target.mMoviePoster = null;
    target.mMovieTitle = null;
    target.mMovieCasting = null;
    target.mMovieSynopsis = null;
    target.mMovieDirectors = null;
    target.mMovieDuration = null;
    target.mMovieType = null;
    target.mTextInfo = null;
    target.mMovieRelease = null;
    target.mButtonTrailer = null;
    target.mTextPlayMovie = null;
    target.mTextDownload = null;
    target.mTextDownloadSize = null;
    target.mDownloadIcon = null;
    target.mDownloadButton = null;
    target.mWatchButton = null;
    target.mDownloadProgress = null;
    target.mDownloadPauseIcon = null;

    // Removing the listeners stops the views, which may outlive the binding, from calling back
    // into the fragment.
    viewTrailerButton.setOnClickListener(null);
    viewTrailerButton = null;
    viewDownloadButton.setOnClickListener(null);
    viewDownloadButton = null;
    viewWatchButton.setOnClickListener(null);
    viewWatchButton = null;

    this.target = null;
  }
}
