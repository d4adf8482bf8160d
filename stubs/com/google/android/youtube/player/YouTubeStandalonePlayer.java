/* Stand-in for the YouTube Android Player API (not served): only the intent that opens a video in
 * the YouTube app. */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    private YouTubeStandalonePlayer() {
    }

    /**
     * An intent for the YouTube app carrying the video id and the developer key.
     */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        intent.setPackage("com.google.android.youtube");
        intent.putExtra("developer_key", developerKey);
        intent.putExtra("video_id", videoId);
        return intent;
    }
}
