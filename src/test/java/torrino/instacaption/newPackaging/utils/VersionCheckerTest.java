/*
 * Drives the version check through the backend's update config. With isUpdate set, the main screen
 * shows a toast and stays open. With isExpired set as well, it finishes and starts
 * NewVersionBazaar. The test launches that screen with the exact intent the main screen sent, then
 * taps its update button and checks the store link it opens.
 */
package torrino.instacaption.newPackaging.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static torrino.instacaption.newPackaging.utils.AdBannerTest.startMain;
import static torrino.instacaption.newPackaging.utils.AdBannerTest.started;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import torrino.instacaption.AppTestBase;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.views.activities.Main.MainActivity;
import torrino.instacaption.newPackaging.views.activities.newversion.NewVersionBazaar;

public class VersionCheckerTest extends AppTestBase {

    @Test
    public void anUpdateIsToldInAToastAndAnExpiredVersionGivesWayToNewVersionBazaar() throws Exception {
        backend.set("update", "isUpdate", true);
        MainActivity main = startMain();
        waitFor(() -> "A new version is available".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.isFinishing());
        assertNull(started(NewVersionBazaar.class));

        backend.set("update", "isExpired", true);
        MainActivity expired = startMain();
        // Unlike the expired ad config, the expired version takes effect in the same start: the
        // screen finishes once the answer arrives.
        waitFor(expired::isFinishing);
        NewVersionBazaar newVersion = launch(NewVersionBazaar.class, started(NewVersionBazaar.class)).get();
        newVersion.findViewById(R.id.tv_update).performClick();
        assertEquals("http://cafebazaar.ir/app/com.example.captionapp/?l=fa", nextStarted().getDataString());
    }
}
