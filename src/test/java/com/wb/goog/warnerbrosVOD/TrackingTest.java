/*
 * Tests analytics against the server that ServerTest starts. The app's tracker exists only while
 * ApiConfig.GA_ID is set. Its sent hits are read back in order as screen names. Page and action
 * tags are looked up among the request bodies the server collected, each parsed as JSON. Each test
 * waits before asserting, because the config fetch and tag delivery finish in background work and
 * reach the main looper later.
 */
package com.wb.goog.warnerbrosVOD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrilio.vod.player.PlayerManager;
import com.wb.goog.warnerbrosVOD.api.ApiConfig;
import com.wb.goog.warnerbrosVOD.presenter.PlayerTracker;
import com.wb.goog.warnerbrosVOD.util.EulerianTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Analytics screens with and without the id from /config, and page tags reaching the collector. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends ServerTest {

    private final WarnerVodApp mApp = (WarnerVodApp) RuntimeEnvironment.getApplication();

    @Test
    public void screensAreSentWithTheConfiguredId() throws Exception {
        // The tracker appears only after the start-up config fetch has set the id, so the test
        // waits for it before logging in; the log-in screen is the first hit expected.
        waitFor(() -> tracker() != null);
        logIn();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The player screen is sent through the presenter of the shared PlayerManager, without
        // starting the player activity.
        PlayerManager.getInstance().getPlayerPresenter().onTrackPlayer();
        List<String> screens = new ArrayList<>();
        for (Map<String, String> hit : tracker().getSentHits()) {
            assertEquals("UA-00000000-1", hit.get("&tid"));
            screens.add(hit.get("&cd"));
        }
        // The order is the order of sending: log-in, then Home, then the player.
        assertEquals(List.of("/login", "/videotheque", "/player"), screens);
    }

    /** No id: nothing is sent; Login then fetches /config itself and sends its screen once the id is there. */
    @Test
    public void withoutIdNothingIsSentUntilLoginFetchesIt() throws Exception {
        waitFor(() -> tracker() != null);
        // Clearing the id makes getTracker return null, as the next line checks; the PlayerTracker
        // call that follows must then send nothing, which the final count of exactly one hit
        // proves.
        ApiConfig.GA_ID = "";
        assertNull(tracker());
        new PlayerTracker().onTrackPlayer();
        Robolectric.buildActivity(LoginActivity.class).setup();
        // LoginActivity fetches /config on its own when the id is empty; the wait ends once that
        // answer has set GA_ID again.
        waitFor(() -> !ApiConfig.GA_ID.isEmpty());
        assertEquals("/login", tracker().getSentHits().get(0).get("&cd"));
        assertEquals(1, tracker().getSentHits().size());
    }

    @Test
    public void pageAndActionTagsReachTheCollector() throws Exception {
        EulerianTracker.getInstance().trackPage("/aide");
        EulerianTracker.getInstance().trackAction("Brigade Nocturne", "download", "r104");
        // Tags are posted in the background, so the wait polls the collected bodies until both
        // tags show up.
        waitFor(() -> tag("pagename", "/aide") != null && tag("action_id", "r104") != null);
        JsonObject page = tag("pagename", "/aide");
        assertEquals("/vod/mobile/pageview/aide", page.get("path").getAsString());
        assertEquals("pageview", page.get("action_type").getAsString());
        JsonObject action = tag("action_id", "r104");
        // The action path joins the action type, the movie id and the label in that order, after
        // the /vod/mobile prefix.
        assertEquals("/vod/mobile/download/r104/Brigade Nocturne", action.get("path").getAsString());
        assertEquals("Brigade Nocturne", action.get("movie_label").getAsString());
        assertEquals("download", action.get("action_type").getAsString());
        assertTrue(action.get("app_package").getAsString().startsWith("com.wb.goog"));
    }

    private Tracker tracker() {
        return mApp.getTracker(WarnerVodApp.TrackerName.APP_TRACKER);
    }

    /** The collected tag whose key holds the value, or null. */
    private static JsonObject tag(String key, String value) {
        for (String body : sServer.collected()) {
            JsonObject tag = JsonParser.parseString(body).getAsJsonObject();
            // A body that lacks the key is skipped rather than failing the search.
            if (tag.has(key) && tag.get(key).getAsString().equals(value)) {
                return tag;
            }
        }
        return null;
    }
}
