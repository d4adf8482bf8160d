package com.wb.goog.warnerbrosVOD.util;

/* Tracking helpers built on the Eulerian SDK. */
public class EulerianTracker {
  private static EulerianTracker sInstance = null;

  /**
   * Created lazily on first call. The unsynchronized check guarantees a single instance only when
   * first use happens on one thread.
   */
  public static EulerianTracker getInstance() {
    if (EulerianTracker.sInstance == null) {
      sInstance = new EulerianTracker();
    }
    return sInstance;
  }

  /**
   * This function sends a page view tracking.
   *
   * @param pageName: label sent in the "pagename" variable
   */
  public void trackPage(String pageName) {

    // Build the page view tag with the Eulerian tag builder, then send it
    com.minozo.android.sdk.Tag display = new com.minozo.android.sdk.Tag.Builder<>("/vod/mobile/pageview" + pageName)
        .set("enoepm", "1")
        .set("warner_id", "WARNER_ID_PLACEHOLDER")
        .set("operation_type", "vod")
        .set("ui_type", "mobile")
        .set("pagename", pageName)
        .set("action_type", "pageview")
        .build();

    com.minozo.android.sdk.Tracker.getInstance().track(display);
  }

  /**
   * This function sends an action tracking.
   *
   * @param movieTitle: label sent in the "movie_label" variable
   */
  public void trackAction(String movieTitle, String actionType, String actionId) {

    // Build the action tag with the Eulerian tag builder, then send it
    com.minozo.android.sdk.Tag send = new com.minozo.android.sdk.Tag.Builder<>("/vod/mobile" + "/" + actionType + "/" + actionId + "/" + movieTitle)
        .set("enoepm", "1")
        .set("site_section", "vod")
        .set("warner_id", "WARNER_ID_PLACEHOLDER")
        .set("operation_type", "vod")
        .set("ui_type", "mobile")
        .set("action_type", actionType)
        .set("action_id", actionId)
        .set("movie_label", movieTitle)
        .build();

    com.minozo.android.sdk.Tracker.getInstance().track(send);
  }
}
