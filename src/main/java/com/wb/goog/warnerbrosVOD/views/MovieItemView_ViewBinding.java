/*
 * Assigns MovieItemView's bound fields from views found under the given source view and routes
 * taps on the days-left label and the item button to onPlayInfo and onMovieClick. unbind reverses
 * this by nulling the fields and removing both listeners. Each required lookup fails if its id is
 * missing or the view has the wrong type.
 */
package com.wb.goog.warnerbrosVOD.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wb.goog.warnerbrosVOD.R;

public class MovieItemView_ViewBinding<T extends MovieItemView> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept so unbind can detach their listeners.
   */
  private View viewDaysLeftText;

  private View viewButtonMovieItem;

  @UiThread
  public MovieItemView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mPoster = Utils.findRequiredViewAsType(source, R.id.movie_item_poster, "field 'mPoster'", ImageView.class);
    target.mSyncIcon = Utils.findRequiredViewAsType(source, R.id.movie_item_sync, "field 'mSyncIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.days_left_text, "field 'mDaysLeftText' and method 'onPlayInfo'");
    target.mDaysLeftText = Utils.castView(view, R.id.days_left_text, "field 'mDaysLeftText'", TextView.class);
    viewDaysLeftText = view;
    // The debouncing listener drops further taps that arrive in quick succession, so one tap
    // triggers one callback.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPlayInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_movie_item, "method 'onMovieClick'");
    viewButtonMovieItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMovieClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Bindings can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPoster = null;
    target.mSyncIcon = null;
    target.mDaysLeftText = null;

    viewDaysLeftText.setOnClickListener(null);
    viewDaysLeftText = null;
    viewButtonMovieItem.setOnClickListener(null);
    viewButtonMovieItem = null;

    this.target = null;
  }
}
