/*
 * Opens the host's account-link page in a WebView while carrying over the logged-in session.
 * onCreate copies the session id from SessionManager into the WebView cookie store for
 * ApiConfig.HOST before loading the page, so the request already carries that cookie. The page can
 * call processAuth on the exposed MissingMoviesBridge, which closes the activity and returns the
 * user to the previous screen.
 */
package com.wb.goog.warnerbrosVOD;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.wb.goog.warnerbrosVOD.api.ApiConfig;
import com.wb.goog.warnerbrosVOD.api.auth.SessionManager;
import com.wb.goog.warnerbrosVOD.api.models.Session;

import java.lang.ref.WeakReference;

public class MissingMoviesActivity extends AppCompatActivity {

    @BindView(R.id.webview)
    WebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missing_movies);
        ButterKnife.bind(this);

        setTitle(R.string.get_movies);
        // Remote WebView debugging is enabled only for debuggable builds on API 19 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        final Session session = SessionManager.getInstance().getSession();

        // With no session, no cookie is set and the page loads without the log-in cookie.
        if (session != null) {
            // sessionId already holds the "api=<id>" pair of the log-in's Set-Cookie header.
            String cookieString = session.sessionId + "; path=/";
            // For example, a sessionId of "api=abc" is stored as "api=abc; path=/", which scopes
            // it to every path on the host.
            CookieManager.getInstance().setCookie(ApiConfig.HOST, cookieString);
        }

        mWebView.setVisibility(View.VISIBLE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Replaces the whole user agent with "warnervod-android", unlike the login screen, which
        // appends that marker to the default.
        mWebView.getSettings().setUserAgentString("warnervod-android");
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.addJavascriptInterface(new MissingMoviesBridge(this), "activity");

        mWebView.loadUrl("https://" + ApiConfig.HOST + "/account/link");
    }

    /**
     * Holds the activity weakly, so the WebView's bridge does not keep it alive. The token
     * argument is ignored, and the only effect is closing the activity if it still exists.
     */
    public static class MissingMoviesBridge {

        final WeakReference<MissingMoviesActivity> mMissingMoviesActivity;

        MissingMoviesBridge(MissingMoviesActivity missingMoviesActivity) {
            mMissingMoviesActivity = new WeakReference<>(missingMoviesActivity);
        }

        @JavascriptInterface
        public void processAuth(String token) {
            MissingMoviesActivity activity = mMissingMoviesActivity.get();
            if (activity != null)
                activity.finish();
        }
    }
}
