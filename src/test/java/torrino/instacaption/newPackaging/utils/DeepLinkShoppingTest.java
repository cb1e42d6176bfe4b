package torrino.instacaption.newPackaging.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import torrino.instacaption.AppTestBase;

public class DeepLinkShoppingTest extends AppTestBase {

    private static void openLinkAndWaitFor(String toast) throws InterruptedException {
        launch(DeepLinkShopping.class, new Intent(Intent.ACTION_VIEW, Uri.parse("instacaption://shopping")));
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // isShare must stay unset or false, so neither outcome marks the user as having bought.
        assertFalse(prefs().getBoolean("isShare", false));
        assertTrue(dropRestart(DeepLinkShopping.class));
    }

    @Test
    public void theWebPurchaseCheckTellsAnUnpaidUserOrAFailedCheckAndRestartsUnbought() throws Exception {
        openLinkAndWaitFor("پرداخت ناموفق");

        backend.stop();
        openLinkAndWaitFor("خطایی رخ داد");
    }
}
