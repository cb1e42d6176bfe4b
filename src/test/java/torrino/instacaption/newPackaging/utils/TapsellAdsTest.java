/*
 * Counts the interstitial requests logged under the TapsellPlus tag each time a story screen is
 * opened and closed. The story extra is the JSON the Instagram server serves for user 1001, read
 * directly over HTTP. The app reads the ad config only when the main screen starts, so each phase
 * starts MainActivity and waits for the pref before closing the story.
 */
package torrino.instacaption.newPackaging.utils;

import static org.junit.Assert.assertEquals;
import static torrino.instacaption.newPackaging.utils.AdBannerTest.startMain;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import torrino.instacaption.AppTestBase;
import torrino.instacaption.newPackaging.views.activities.story.StoryActivity;

public class TapsellAdsTest extends AppTestBase {

    /** Opens and closes a story as the story button does, and counts the interstitials asked for so far. */
    private long closeStoryAndCountInterstitials(Intent story) {
        launch(StoryActivity.class, story).pause().stop().destroy();
        // The log is never cleared in this test, so the count adds up over the phases. Seeing 0,
        // then 1, then still 1 after buying means the bought app made no new request.
        return ShadowLog.getLogsForTag("TapsellPlus").stream().filter(log -> log.msg.startsWith("interstitial requested")).count();
    }

    @Test
    public void closingAStoryAsksForAnInterstitialAsTheConfigSaysButNeverForABuyer() throws Exception {
        Intent story = new Intent(app(), StoryActivity.class);
        try (InputStream in = new URL(instagram.url() + "/api/v1/feed/user/1001/story").openStream()) {
            story.putExtra("stories", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        startMain();
        // Waits only until the key exists, whatever its value.
        waitFor(() -> prefs().contains("interstitial_active"));
        assertEquals(0, closeStoryAndCountInterstitials(story));

        backend.set("ad", "interstitial_active", true);
        // With both values set, one close gives exactly one request.
        backend.set("ad", "interstitial_random_count", 1);
        startMain();
        waitFor(() -> prefs().getBoolean("interstitial_active", false));
        assertEquals(1, closeStoryAndCountInterstitials(story));

        buyFullVersion();
        assertEquals(1, closeStoryAndCountInterstitials(story));
    }
}
