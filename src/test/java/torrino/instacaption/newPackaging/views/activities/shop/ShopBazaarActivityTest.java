/*
 * Tests the shop screen reached from the main screen's shop icon, with the billing helper driven
 * by a test hook. openShop clears what the main screen started, taps the icon and launches the
 * shop from the resulting intent. restore then confirms a restore and runs the main looper so
 * billing results land before the checks. Whether the store package is installed decides between
 * the billing path and the install page.
 */
package torrino.instacaption.newPackaging.views.activities.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import billing.market.iab.util.bazaar.BillingHelper;
import torrino.instacaption.AppTestBase;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.views.activities.Main.MainActivity;

public class ShopBazaarActivityTest extends AppTestBase {

    /** The shop as the main screen's shop icon opens it. */
    private static ShopBazaarActivity openShop() {
        // With isFirstStart off, the main screen opens as it does for a returning user instead of
        // routing to the intro.
        prefs().edit().putBoolean("isFirstStart", false).commit();
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        // Drains intents the main screen started on its own, so the next one read is the shop.
        while (nextStarted() != null) {
            // what the main screen started by itself
        }
        main.findViewById(R.id.iv_shop_main).performClick();
        Intent shop = nextStarted();
        assertEquals(ShopBazaarActivity.class.getName(), shop.getComponent().getClassName());
        return launch(ShopBazaarActivity.class, shop).get();
    }

    private static void restore(ShopBazaarActivity shop) {
        shop.findViewById(R.id.btnRestorePurchase).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the callbacks posted by the restore, so the toast and the
        // preference are set by the time they are asserted.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anUnpaidUserStaysUnboughtAndAnOwnedItemIsRestoredStoredAndTheAppRestarts() {
        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = "com.farsitel.bazaar";
        // Installing a package under the store's name makes the shop see the store as present and
        // take the billing path.
        shadowOf(app().getPackageManager()).installPackage(bazaar);
        ShopBazaarActivity shop = openShop();

        // The buy tap alone doesn't mark the app bought; with nothing owned, the restore that
        // follows fails.
        shop.findViewById(R.id.btnPurchase).performClick();
        restore(shop);
        assertEquals(shop.getString(R.string.shopping_restore_failed), ShadowToast.getTextOfLatestToast());
        // isShare is the preference that records the purchase; it stays unset and no restart is
        // recorded.
        assertFalse(prefs().getBoolean("isShare", false));
        assertFalse(dropRestart(ShopBazaarActivity.class));

        // Marking the product owned makes the next restore find it, store isShare and restart.
        BillingHelper.setOwnedForTest("instacaptionp");
        restore(shop);
        assertEquals(shop.getString(R.string.shopping_purchase_suc), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("isShare", false));
        assertTrue(dropRestart(ShopBazaarActivity.class));
    }

    @Test
    public void withoutBazaarTheShopAndItsBuyButtonSendToBazaarsInstallPage() {
        ShopBazaarActivity shop = openShop();
        // With no store package, opening the shop shows the install toast and starts a view of the
        // store's install page.
        assertEquals(shop.getString(R.string.shopping_install_bazaar), ShadowToast.getTextOfLatestToast());
        assertEquals("https://cafebazaar.ir/install/?l=fa", nextStarted().getDataString());

        shop.findViewById(R.id.btnPurchase).performClick();
        // The buy button leads to the same page and records no purchase.
        assertEquals("https://cafebazaar.ir/install/?l=fa", nextStarted().getDataString());
        assertFalse(prefs().getBoolean("isShare", false));
    }
}
