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
    com.minozo.android.sdk.c display = new com.minozo.android.sdk.c.a_2<>("/vod/mobile/pageview" + pageName)
        .a("enoepm", "1")
        .a("warner_id", "WARNER_ID_PLACEHOLDER")
        .a("operation_type", "vod")
        .a("ui_type", "mobile")
        .a("pagename", pageName)
        .a("action_type", "pageview")
        .a();

    com.minozo.android.sdk.d.a().a(display);
  }

  /**
   * This function sends an action tracking.
   *
   * @param movieTitle: label sent in the "movie_label" variable
   */
  public void trackAction(String movieTitle, String actionType, String actionId) {

    // Build the action tag with the Eulerian tag builder, then send it
    com.minozo.android.sdk.c send = new com.minozo.android.sdk.c.a_2<>("/vod/mobile" + "/" + actionType + "/" + actionId + "/" + movieTitle)
        .a("enoepm", "1")
        .a("site_section", "vod")
        .a("warner_id", "WARNER_ID_PLACEHOLDER")
        .a("operation_type", "vod")
        .a("ui_type", "mobile")
        .a("action_type", actionType)
        .a("action_id", actionId)
        .a("movie_label", movieTitle)
        .a();

    com.minozo.android.sdk.d.a().a(send);
  }
}
