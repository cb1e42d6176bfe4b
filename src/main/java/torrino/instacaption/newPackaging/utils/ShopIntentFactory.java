/*
 * Builds the intent that opens the shop screen from whatever context calls it.
 */
package torrino.instacaption.newPackaging.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import torrino.instacaption.newPackaging.views.activities.shop.ShopBazaarActivity;

/**
 * The intent for the shop screen (this build sells through Bazaar). From a context that is not an
 * activity, such as a service, the screen opens in a new task.
 */
public class ShopIntentFactory {

    public Intent createShopIntent(Context context) {
        Intent intent = new Intent(context, ShopBazaarActivity.class);
        // Android refuses to start an activity from a context that is not an activity unless
        // FLAG_ACTIVITY_NEW_TASK is set, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
