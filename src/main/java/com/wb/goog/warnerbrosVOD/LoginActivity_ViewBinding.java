/*
 * Connects a LoginActivity's views and click handlers to a root view, then disconnects them in
 * unbind. The constructor assigns each required view to its target field and attaches listeners
 * that call onConnect, openCgu and openHelp. The clicked views are kept privately so unbind can
 * detach those listeners before clearing the fields. unbind is valid once per instance.
 */
package com.wb.goog.warnerbrosVOD;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  /**
   * These View fields are kept only so unbind can remove their click listeners.
   */
  private View connectView;

  private View cguView;

  private View helpView;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mLoginTitle = Utils.findRequiredViewAsType(source, R.id.welcome_text, "field 'mLoginTitle'", TextView.class);
    target.mLoginSubtitle = Utils.findRequiredViewAsType(source, R.id.welcome_text_sub, "field 'mLoginSubtitle'", TextView.class);
    // One lookup serves both the mConnect field and the onConnect handler. The string describes
    // both uses if the id is missing.
    view = Utils.findRequiredView(source, R.id.button_connect, "field 'mConnect' and method 'onConnect'");
    target.mConnect = Utils.castView(view, R.id.button_connect, "field 'mConnect'", Button.class);
    connectView = view;
    // The listener captures the final target, so clicks always reach the activity given to the
    // constructor.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConnect();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_cgu, "field 'mCgu' and method 'openCgu'");
    target.mCgu = Utils.castView(view, R.id.text_cgu, "field 'mCgu'", TextView.class);
    cguView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openCgu();
      }
    });
    // The WebView is bound as a field only. Its behaviour is set up later by
    // LoginActivity.displayWebView.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.login_webview, "field 'mWebView'", WebView.class);
    // menu_info is bound only for the openHelp click and stored in no target field.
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
    // A second call throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitle = null;
    target.mLoginTitle = null;
    target.mLoginSubtitle = null;
    target.mConnect = null;
    target.mCgu = null;
    target.mWebView = null;

    // Detaching listeners drops their captured reference to the activity.
    connectView.setOnClickListener(null);
    connectView = null;
    cguView.setOnClickListener(null);
    cguView = null;
    helpView.setOnClickListener(null);
    helpView = null;

    this.target = null;
  }
}
