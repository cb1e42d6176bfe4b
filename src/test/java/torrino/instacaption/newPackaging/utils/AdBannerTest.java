/*
 * Tests the ad config the main screen fetches from the backend into flat prefs keys. A fetch is
 * stored by one MainActivity start and acted on by the next. So each test starts the main screen
 * once, waits for a pref, then starts it again to check the ln_ad layout or what was started.
 * started and nextStarted drain the shadow's record of started activities, so each reading forgets
 * everything before it.
 */
package torrino.instacaption.newPackaging.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import torrino.instacaption.AppTestBase;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.views.activities.Main.MainActivity;
import torrino.instacaption.newPackaging.views.activities.newversion.NewVersionBazaar;

public class AdBannerTest extends AppTestBase {

    static MainActivity startMain() {
        // Marks the app as opened before. commit() makes sure the launch sees the value.
        prefs().edit().putBoolean("isFirstStart", false).commit();
        return launch(MainActivity.class, new Intent()).get();
    }

    /** The intent that started the screen since the last look, or null; forgets what was started. */
    static Intent started(Class<?> screen) {
        Intent found = null;
        // Drains every started intent and keeps the last match. A call therefore answers the
        // question and clears the record for the next look.
        for (Intent intent; (intent = nextStarted()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                found = intent;
            }
        }
        return found;
    }

    private static LinearLayout adOf(MainActivity main) {
        return main.findViewById(R.id.ln_ad);
    }

    @Test
    public void theFetchedConfigShowsTheAppsBannerWhoseTapOpensItsTargetAndABuyerSeesNone() throws Exception {
        startMain();
        // The banner URL and type are stored under banner_instacaption_ad_url and
        // banner_instacaption_ad_type. The sample data is expected to give type 4.
        waitFor(() -> "https://example.com/ad".equals(prefs().getString("banner_instacaption_ad_url", null)));
        assertEquals(4, prefs().getInt("banner_instacaption_ad_type", -1));

        LinearLayout ad = adOf(startMain());
        ImageView banner = (ImageView) ad.getChildAt(0);
        // The banner image arrives after the screen is up, so the test waits for a BitmapDrawable
        // before tapping.
        waitFor(() -> banner.getDrawable() instanceof BitmapDrawable);
        while (nextStarted() != null) {
            // what the main screen started by itself
        }
        ad.performClick();
        Intent target = nextStarted();
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        assertEquals("https://example.com/ad", target.getDataString());

        // After buying, the banner layout is hidden and has no children.
        buyFullVersion();
        ad = adOf(startMain());
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(0, ad.getChildCount());
    }

    @Test
    public void aTapsellConfigAsksTapsellForTheBannerInsteadOfShowingTheAppsOwn() throws Exception {
        // Changes the config the backend serves for this test only, because the servers restart
        // for the next test.
        backend.set("ad", "banner_service", "tapsell");
        startMain();
        waitFor(() -> "tapsell".equals(prefs().getString("banner_service", null)));
        // Clears the log so that only the second start's banner request is looked at.
        ShadowLog.clear();

        assertEquals(0, adOf(startMain()).getChildCount());
        assertTrue(ShadowLog.getLogsForTag("TapsellPlus").stream().anyMatch(log -> log.msg.startsWith("banner requested")));
    }

    @Test
    public void anExpiredAppConfigSendsTheNextScreenToNewVersionBazaar() throws Exception {
        backend.set("ad", "expired_app", true);
        // The first start only stores isExpired as 1 and stays open. The next start reads that
        // value, finishes, and starts NewVersionBazaar.
        assertFalse(startMain().isFinishing());
        waitFor(() -> prefs().getInt("isExpired", 0) == 1);
        assertNull(started(NewVersionBazaar.class));

        assertTrue(startMain().isFinishing());
        assertNotNull(started(NewVersionBazaar.class));
    }

    @Test
    public void aTapOnABannerWithoutTargetOpensNothing() throws Exception {
        // Type 3 names no target
        backend.set("ad", "banner_instacaption", Map.of("ad_type", 3, "ad_image", "", "ad_url", "x"));
        startMain();
        waitFor(() -> prefs().getInt("banner_instacaption_ad_type", -1) == 3);
        LinearLayout ad = adOf(startMain());
        // Drains the record before the tap, so nothing started during startup is taken for the
        // tap's result.
        started(MainActivity.class);
        ad.performClick();
        assertNull(nextStarted());
    }
}
