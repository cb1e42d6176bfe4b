/*
 * Tests the rating prompt. Closing a profile screen for the fifth time starts RateActivity.
 * Pressing rate finishes the prompt, stores isRated, and opens either the installed Bazaar store
 * or its install page. The rate helper runs the shared steps: launch, advance time, press, check.
 */
package torrino.instacaption.newPackaging.views.activities.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import torrino.instacaption.AppTestBase;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.views.activities.profile.ProfileActivity;

public class RateActivityTest extends AppTestBase {

    /** Opens the rating prompt, lets its stars and texts appear and presses its rate button. */
    private static RateActivity rate(Intent intent) {
        RateActivity rate = launch(RateActivity.class, intent).get();
        // The stars and texts appear after a delay, so the main looper is advanced two seconds.
        // The fifth star being visible shows they have all appeared.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, rate.findViewById(R.id.imgStar5).getVisibility());
        rate.findViewById(R.id.btnRate).performClick();
        assertTrue(rate.isFinishing());
        assertTrue(prefs().getBoolean("isRated", false));
        return rate;
    }

    @Test
    public void theFifthClosedProfilePromptsARatingThatOpensBazaar() {
        // Bazaar is registered as installed, so the store intent can target its package.
        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = "com.farsitel.bazaar";
        shadowOf(app().getPackageManager()).installPackage(bazaar);
        Intent profile = new Intent(app(), ProfileActivity.class).putExtra("link", "https://www.instagram.com/sample_user");
        Intent prompt = null;
        // The null check at the top of each pass proves closings one to four did not prompt. If
        // the fifth also fails to prompt, rate(null) fails after the loop.
        for (int i = 1; i <= 5; i++) {
            assertNull("prompted early", prompt);
            // Pausing and stopping the screen counts as closing it; it is never destroyed.
            launch(ProfileActivity.class, profile).pause().stop();
            // Drains every started intent, keeping any that target RateActivity.
            for (Intent started; (started = nextStarted()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(RateActivity.class.getName())) {
                    prompt = started;
                }
            }
        }

        rate(prompt);
        Intent store = nextStarted();
        // The store is opened with ACTION_EDIT on a bazaar details URI for the app id, pinned to
        // Bazaar's package.
        assertEquals(Intent.ACTION_EDIT, store.getAction());
        assertEquals("bazaar://details?id=com.example.instacaption", store.getDataString());
        assertEquals("com.farsitel.bazaar", store.getPackage());
    }

    @Test
    public void withoutBazaarRatingIsStoredAndTheInstallPageOpens() {
        // Bazaar is not installed here. The rate helper still checks isRated, and then an install
        // toast shows and the web install page opens.
        RateActivity rate = rate(new Intent(app(), RateActivity.class));
        assertEquals(rate.getString(R.string.shopping_install_bazaar), ShadowToast.getTextOfLatestToast());
        assertEquals("https://cafebazaar.ir/install/?l=fa", nextStarted().getDataString());
    }
}
