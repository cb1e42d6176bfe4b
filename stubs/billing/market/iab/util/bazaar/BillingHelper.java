// Stand-in for the Bazaar in-app billing helper (billing.market.iab.util.bazaar.BillingHelper): billing is not rebuilt; nothing is paid, so a purchase never goes through and the inventory holds only what a test marked owned.
package billing.market.iab.util.bazaar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BillingHelper {
    static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static final Set<String> ownedSkus = new HashSet<>();

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public BillingHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the items that count as owned from now on (none by default; no argument clears them). */
    public static void setOwnedForTest(String... skus) {
        ownedSkus.clear();
        ownedSkus.addAll(Arrays.asList(skus));
    }

    public void startSetup(SetupListener listener) {
        // The listener runs before startSetup returns and always reports success. A store-backed
        // helper answers only after it has bound to the store's billing service, and that can
        // fail.
        listener.onSetupFinished(new BillingResult(RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryListener listener) {
        // The listener runs before this call returns, even though the method name says the query
        // is asynchronous.
        listener.onQueryInventoryFinished(new BillingResult(RESULT_OK, "Inventory refresh successful."), new Inventory(ownedSkus));
    }

    /** Ends at once, not bought: no payment screen is opened. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener, String extraData) {
        if (ownedSkus.contains(sku)) {
            listener.onPurchaseFinished(new BillingResult(RESULT_ITEM_ALREADY_OWNED, "Item already owned"), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(RESULT_USER_CANCELED, "User canceled"), null);
        }
    }

    /** No payment screen is ever started, so no result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void endAsyncOperation() {
        // Every call above finishes before it returns, so no operation is left running.
    }

    public void dispose() {
        // No billing service is bound, so there is nothing to release.
    }
}
