/*
 * Connects a HomeActivity's views and click handlers to a root view, then disconnects them in
 * unbind. The constructor looks up each required view by id and stores it in the matching target
 * field. For the four clickable views it also installs a listener that calls a target method, and
 * it keeps each of those views in a private field so unbind can later remove the listener. unbind
 * is valid only once per instance, after construction.
 */
package com.wb.goog.warnerbrosVOD;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wb.goog.warnerbrosVOD.views.NoMoviesView;
import com.wunderlist.slidinglayer.SlidingLayer;

public class HomeActivity_ViewBinding<T extends HomeActivity> implements Unbinder {
  protected T target;

  /**
   * These four View fields exist only so unbind can detach click listeners. menu_info has no
   * target field, so helpView is its only reference.
   */
  private View exitMenuView;

  private View blackLayerView;

  private View cguView;

  private View helpView;

  @UiThread
  public HomeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mMoviesContainer = Utils.findRequiredViewAsType(source, R.id.movie_container, "field 'mMoviesContainer'", LinearLayout.class);
    target.mHomeHeader = Utils.findRequiredViewAsType(source, R.id.home_text_header, "field 'mHomeHeader'", LinearLayout.class);
    // Looked up once as a plain View because it backs both a field and a click handler. The
    // description string appears in the error if the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.menu_exit, "field 'mExitMenu' and method 'logout'");
    // castView fails if the view at menu_exit is not an ImageButton, so the layout type and the
    // field type must agree.
    target.mExitMenu = Utils.castView(view, R.id.menu_exit, "field 'mExitMenu'", ImageButton.class);
    exitMenuView = view;
    // The listener captures the final target, so every click calls logout on the activity passed
    // to this constructor.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
    view = Utils.findRequiredView(source, R.id.black_layer, "field 'mBlackLayer' and method 'onBlackLayerClick'");
    target.mBlackLayer = Utils.castView(view, R.id.black_layer, "field 'mBlackLayer'", ImageView.class);
    blackLayerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlackLayerClick();
      }
    });
    target.mSlidingLayer = Utils.findRequiredViewAsType(source, R.id.home_sliding_layer, "field 'mSlidingLayer'", SlidingLayer.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mNoMoviesView = Utils.findRequiredViewAsType(source, R.id.no_movies_view, "field 'mNoMoviesView'", NoMoviesView.class);
    view = Utils.findRequiredView(source, R.id.text_cgu, "field 'mCgu' and method 'openCgu'");
    target.mCgu = Utils.castView(view, R.id.text_cgu, "field 'mCgu'", TextView.class);
    cguView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openCgu();
      }
    });
    // This view gets only a click handler and is stored in no target field.
    view = Utils.findRequiredView(source, R.id.menu_info, "method 'openHelp'");
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openHelp();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of the first call, so a second unbind throws instead of clearing
    // already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMoviesContainer = null;
    target.mHomeHeader = null;
    target.mExitMenu = null;
    target.mBlackLayer = null;
    target.mSlidingLayer = null;
    target.mTitle = null;
    target.mNoMoviesView = null;
    target.mCgu = null;

    // Removing listeners drops the anonymous classes' captured reference to target, so views that
    // outlive the activity don't keep it reachable.
    exitMenuView.setOnClickListener(null);
    exitMenuView = null;
    blackLayerView.setOnClickListener(null);
    blackLayerView = null;
    cguView.setOnClickListener(null);
    cguView = null;
    helpView.setOnClickListener(null);
    helpView = null;

    this.target = null;
  }
}
