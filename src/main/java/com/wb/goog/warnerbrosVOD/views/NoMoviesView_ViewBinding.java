/*
 * Assigns NoMoviesView's two TextView fields from views under the source view and nulls them again
 * on unbind. No listeners are attached here.
 */
package com.wb.goog.warnerbrosVOD.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wb.goog.warnerbrosVOD.R;

public class NoMoviesView_ViewBinding<T extends NoMoviesView> implements Unbinder {
  protected T target;

  @UiThread
  public NoMoviesView_ViewBinding(T target, View source) {
    this.target = target;

    target.mNoMoviesTitle = Utils.findRequiredViewAsType(source, R.id.no_movies_title, "field 'mNoMoviesTitle'", TextView.class);
    target.mNoMoviesText = Utils.findRequiredViewAsType(source, R.id.no_movies_text, "field 'mNoMoviesText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Bindings can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNoMoviesTitle = null;
    target.mNoMoviesText = null;

    this.target = null;
  }
}
