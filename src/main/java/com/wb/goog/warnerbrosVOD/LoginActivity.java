/*
 * Shows the login screen and signs the user in through a web page. The connect button calls
 * displayWebView, which loads the host's login page in a WebView with JavaScript enabled and a
 * LoginBridge exposed as "activity". The page calls processAuth on the bridge, which forwards the
 * token to onConnection, and that sends it to SessionManager's login call. On success,
 * manageCookies stores the first Set-Cookie pair as the session id, the session and a new User are
 * saved, and HomeActivity is started. onCreate also reports the screen view, and when no tracker
 * is available it first fetches the remote config into ApiConfig.
 */
package com.wb.goog.warnerbrosVOD;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wb.goog.warnerbrosVOD.api.ApiConfig;
import com.wb.goog.warnerbrosVOD.api.auth.SessionManager;
import com.wb.goog.warnerbrosVOD.api.models.Config;
import com.wb.goog.warnerbrosVOD.api.models.Session;
import com.wb.goog.warnerbrosVOD.api.models.User;
import com.wb.goog.warnerbrosVOD.util.DinFont;
import com.wb.goog.warnerbrosVOD.util.EulerianTracker;
import com.wb.goog.warnerbrosVOD.util.FileUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Headers;

public class LoginActivity extends AppCompatActivity {

  @BindView(R.id.title)
  TextView mTitle;
  @BindView(R.id.welcome_text)
  TextView mLoginTitle;
  @BindView(R.id.welcome_text_sub)
  TextView mLoginSubtitle;
  @BindView(R.id.button_connect)
  Button mConnect;
  @BindView(R.id.text_cgu)
  TextView mCgu;

  @BindView(R.id.login_webview)
  WebView mWebView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    ButterKnife.bind(this);

    ActionBar actionbar = getSupportActionBar();
    if (actionbar != null)
      actionbar.hide();

    mTitle.setTypeface(DinFont.DIN_MEDIUM.getTypeface());
    mLoginTitle.setTypeface(DinFont.DIN_BOLD.getTypeface());
    mLoginSubtitle.setTypeface(DinFont.DIN_REGULAR.getTypeface());
    mConnect.setTypeface(DinFont.DIN_BOLD.getTypeface());
    mCgu.setTypeface(DinFont.DIN_REGULAR.getTypeface());
    EulerianTracker.getInstance().trackPage("/");
    // If getTracker returns null, the else branch fetches the remote config, sets ApiConfig values
    // from it and then asks for the tracker again.
    Tracker tracker = ((WarnerVodApp) getApplication()).getTracker(WarnerVodApp.TrackerName.APP_TRACKER);
    if (tracker != null) {
      tracker.setScreenName("/login");
      tracker.send(new HitBuilders.ScreenViewBuilder().build());
    } else {
      Callback<List<Config>> callback = new Callback<List<Config>>() {
        @Override
        public void onResponse(@NonNull final Call<List<Config>> call,
                               @NonNull Response<List<Config>> response) {
          final List<Config> config = response.body();
          // A null body or a non-2xx status leaves ApiConfig and the cache untouched.
          if (config == null || !response.isSuccessful()) {
            return;
          }

          // Only the first config entry is read, so the list must be non-empty. HOST set here is
          // also used later by the login, help and terms URLs.
          ApiConfig.HOST = config.get(0).host;
          ApiConfig.GA_ID = config.get(0).gaId;
          ApiConfig.API_PICTURE_CACHE = "http://" + config.get(0).host + "/img/content";

          Tracker tracker = ((WarnerVodApp) getApplication()).getTracker(WarnerVodApp.TrackerName.APP_TRACKER);

          if (tracker != null) {
            tracker.setScreenName("/login");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
          }

          // The TypeToken keeps the generic List<Config> type, so Gson serialises the list with
          // its element type.
          Type configType = new TypeToken<List<Config>>() {
          }.getType();

          FileUtils.writeFileInCache(LoginActivity.this, "cached_config",
              new Gson().toJson(config, configType));
        }

        @Override
        public void onFailure(@NonNull Call<List<Config>> call, @NonNull Throwable t) {
          Log.e("Login", "unable to get config", t);
        }
      };

      SessionManager.get().getConfig()
          .enqueue(callback);
    }
  }

  @Override
  public void onBackPressed() {
    // Back first walks the WebView's history, then hides a visible WebView, then pops the fragment
    // back stack, and only after all three leaves the activity.
    if (mWebView.canGoBack()) {
      mWebView.goBack();
    } else {
      if (mWebView.isShown()) {
        mWebView.setVisibility(View.GONE);
      } else {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
          fm.popBackStack();
        } else {
          super.onBackPressed();
        }
      }
    }
  }

  /**
   * Sends the token from the login page asynchronously. Retrofit on Android delivers these
   * callbacks on the main thread, which the Toasts and view changes need.
   */
  public void onConnection(@NonNull String login) {
    Callback<Session> callback = new Callback<Session>() {
      @Override
      public void onResponse(@NonNull Call<Session> call, @NonNull final Response<Session> response) {
        if (response.isSuccessful()) {
          final Session session = response.body();
          if (session == null)
            return;

          // A 2xx response can still report failure in session.code. SC_OK proceeds to log in,
          // SC_BAD_REQUEST means wrong credentials, and any other code gives the generic failure
          // toast.
          if (session.code == ApiConfig.SC_OK) {
            // Runs before the setSession below, so the stored session already carries the
            // cookie-derived sessionId.
            manageCookies(session, response);

            SessionManager.getInstance().setLoggedUser(new User());
            SessionManager.getInstance().setSession(session);

            // finish removes the login screen, so back from Home does not return here.
            startActivity(HomeActivity.createHome(LoginActivity.this));
            finish();
          } else if (session.code == ApiConfig.SC_BAD_REQUEST) {
            // wrong user name / password
            Toast.makeText(LoginActivity.this, R.string.toast_wrong_login, Toast.LENGTH_SHORT)
                .show();
          } else {
            Toast.makeText(LoginActivity.this, R.string.toast_failed_login, Toast.LENGTH_SHORT)
                .show();
          }
        } else if (response.code() == ApiConfig.SC_BAD_REQUEST) {
          // wrong user name / password
          Toast.makeText(LoginActivity.this, R.string.toast_wrong_login, Toast.LENGTH_SHORT)
              .show();
        } else {
          Toast.makeText(LoginActivity.this, R.string.toast_failed_login, Toast.LENGTH_SHORT)
              .show();
        }
        // Every path that reaches this line hides the WebView, so the user is back at the connect
        // button. A 2xx response with a null body returns earlier and leaves the WebView shown.
        mWebView.setVisibility(View.GONE);
      }

      @Override
      public void onFailure(@NonNull Call<Session> call, @NonNull Throwable t) {
        Log.e("Login", "Error log in", t);
        mWebView.setVisibility(View.GONE);
      }
    };

    SessionManager.get()
        .login(login)
        .enqueue(callback);
  }

  public void onOpenCgu() {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + ApiConfig.HOST + "/cgu"));
    startActivity(intent);
  }

  public void onCancel() {
    // Cancelling from the page behaves exactly like the back key, including stepping back through
    // WebView history first.
    onBackPressed();
  }

  @OnClick(R.id.menu_info)
  public void openHelp() {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + ApiConfig.HOST + "/aide"));
    startActivity(intent);
  }

  /**
   * Keeps only the text before the first ";" of the Set-Cookie header, for example "api=abc;
   * path=/; HttpOnly" gives "api=abc". That pair is what MissingMoviesActivity later writes back
   * as a cookie. OkHttp's Headers.get returns only the last value when several Set-Cookie headers
   * are sent.
   */
  private synchronized void manageCookies(Session session, Response response) {

    if (response != null && response.headers() != null) {
      final Headers headers = response.headers();
      if (headers != null) {
        String cookies = headers.get("Set-Cookie");
        if (cookies != null) {
          String apiSession = cookies.split(";")[0];
          session.sessionId = apiSession;
          SessionManager.getInstance().setSession(session);
        }
      }
    }
  }

  @OnClick(R.id.button_connect)
  public void onConnect() {
    displayWebView();
  }

  private void displayWebView() {
    // Remote WebView debugging is turned on only for debuggable builds on API 19 or later, where
    // the method exists.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      WebView.setWebContentsDebuggingEnabled(true);
    }

    mWebView.setVisibility(View.VISIBLE);
    // Clearing cache and history makes each attempt start fresh, so canGoBack in onBackPressed
    // begins false.
    mWebView.clearCache(true);
    mWebView.clearHistory();
    mWebView.clearMatches();
    mWebView.getSettings().setJavaScriptEnabled(true);
    final String defaultUserAgent = mWebView.getSettings().getUserAgentString();
    // The page receives the platform's default user agent with " warnervod-android" appended,
    // rather than a replaced one.
    mWebView.getSettings().setUserAgentString(defaultUserAgent + " warnervod-android");
    mWebView.setWebViewClient(new WebViewClient());
    mWebView.setWebChromeClient(new WebChromeClient());
    // Page JavaScript sees the bridge as window.activity. Only its @JavascriptInterface methods
    // are callable from the page.
    mWebView.addJavascriptInterface(new LoginBridge(this), "activity");

    mWebView.loadUrl("https://" + ApiConfig.HOST + "/login");

    EulerianTracker.getInstance().trackPage("/login");
  }

  public void processAuth(String login) {
    onConnection(login);
  }

  /**
   * Holds the activity weakly, so the WebView's bridge object does not keep a destroyed activity
   * alive. Calls arriving after the activity is collected are ignored.
   */
  public static class LoginBridge {

    final WeakReference<LoginActivity> mLoginActivity;

    LoginBridge(LoginActivity loginActivity) {
      mLoginActivity = new WeakReference<>(loginActivity);
    }

    @JavascriptInterface
    public void processAuth(String token) {
      LoginActivity activity = mLoginActivity.get();
      if (activity != null)
        activity.onConnection(token);
    }
  }

  @OnClick(R.id.text_cgu)
  public void openCgu() {
    onOpenCgu();
  }
}
