/*
 * Sells the "instacaption" product through the iranapps BillingHelper and unlocks the app by
 * setting the "isShare" flag in the "instacaption" preferences. onCreate starts the helper's async
 * setup only when the package checked by isPackageInstalled is found. Both the purchase and
 * restore buttons launch the same purchase flow. The result reaches purchaseListener after
 * onActivityResult forwards it to the helper. A success commits the flag, logs a Firebase
 * "purchase" event and closes the activity, while a failure shows a toast and logs the failure.
 * Clicks are not held back until setup finishes.
 */
package torrino.instacaption.newPackaging.views.activities.shop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alirezaafkar.toolbar.RtlToolbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;

import billing.market.iab.util.iranapps.BillingHelper;
import billing.market.iab.util.iranapps.BillingResult;
import billing.market.iab.util.iranapps.Purchase;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class ShopIranappsActivity extends BaseActivity {

    private SharedPreferences.Editor prefsEditor;
    /**
     * This field is null when the package check fails in onCreate and again after onDestroy. The
     * listener and onActivityResult treat null as nothing to do.
     */
    private BillingHelper billingHelper;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            // Results that arrive after onDestroy cleared the helper are ignored, so no flag is
            // written and nothing is logged.
            if (billingHelper == null) {
                return;
            }
            // Response code 7 is tested first and short-circuits the condition, so in that case
            // purchase is never read. Otherwise the result must not be a failure and the purchase
            // SKU must equal "instacaption".
            if (result.getResponse() == 7 || (!result.isFailure() && purchase.getSku().equals("instacaption"))) {
                prefsEditor.putBoolean("isShare", true);
                // commit writes synchronously, so the flag is stored before finish closes the
                // screen. No restart follows.
                prefsEditor.commit();
                Toast.makeText(ShopIranappsActivity.this, getResources().getString(R.string.shopping_purchase_suc), Toast.LENGTH_SHORT).show();
                Bundle params = new Bundle();
                params.putString("status", "successful");
                params.putString("details", result.getMessage());
                FirebaseAnalytics.getInstance(ShopIranappsActivity.this).logEvent("purchase", params);
                finish();
            } else {
                Toast.makeText(ShopIranappsActivity.this, getResources().getString(R.string.shopping_error_occurred_try_again), Toast.LENGTH_LONG).show();
                Bundle params = new Bundle();
                params.putString("status", "failed");
                params.putString("details", result.getMessage());
                FirebaseAnalytics.getInstance(ShopIranappsActivity.this).logEvent("purchase", params);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the request code, the result code, and the data URI, or null when no Intent came
        // back.
        Log.d("-------", "onActivityResult(" + requestCode + "," + resultCode + "," + (data != null ? data.getData() : null));
        if (billingHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so pass it on
            Log.d("-------", "onActivityResult not handled by IABUtil.");
            // Only results the helper does not claim reach the base class.
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("-------", "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping);

        //Logging
        FirebaseAnalytics.getInstance(ShopIranappsActivity.this).logEvent("opened_iranapps_shopping", new Bundle());

        prefsEditor = getSharedPreferences("instacaption", Context.MODE_PRIVATE).edit();

        Button btnCancle = (Button) findViewById(R.id.btnCancle);
        Button btnRestorePurchase = (Button) findViewById(R.id.btnRestorePurchase);
        Button btnPurchase = (Button) findViewById(R.id.btnPurchase);

        // Setup runs only when this package is found. A setup failure only shows a toast, and the
        // activity stays open with billingHelper still set.
        if (isPackageInstalled("com.farsitel.bazaar", getApplicationContext())) {
            String key = "YOUR_IRANAPPS_RSA_PUBLIC_KEY";
            billingHelper = new BillingHelper(getApplicationContext(), key);
            billingHelper.startSetup(new BillingHelper.SetupListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Toast.makeText(ShopIranappsActivity.this, getResources().getString(R.string.shopping_error_occurred), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(ShopIranappsActivity.this, getResources().getString(R.string.shopping_install_bazaar), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/install/?l=fa"));
            startActivity(intent);
        }

        RtlToolbar toolbar = (RtlToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(CalligraphyUtils.applyTypefaceSpan(toolbar.getTitle(), TypefaceUtils.load(getResources().getAssets(), getResources().getString(R.string.font_path_fa))));
        //Back button
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Restore does not query an inventory. It launches the same purchase flow as btnPurchase
        // and leaves purchaseListener to decide whether the result counts as success.
        btnRestorePurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isPackageInstalled("com.farsitel.bazaar", getApplicationContext())) {
                    try {
                        // The null guard covers only endAsyncOperation. When billingHelper is null
                        // the launch throws, and the catch shows the error toast.
                        if (billingHelper != null) billingHelper.endAsyncOperation();
                        // Uses request code 1, and the result returns through onActivityResult.
                        // The click is not tied to setup having finished.
                        billingHelper.launchPurchaseFlow(ShopIranappsActivity.this, "instacaption", 1, purchaseListener, "");
                    } catch (Exception e) {
                        Toast.makeText(ShopIranappsActivity.this, getResources().getString(R.string.shopping_error_occurred), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ShopIranappsActivity.this, getResources().getString(R.string.shopping_install_bazaar), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/install/?l=fa"));
                    startActivity(intent);
                }

            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isPackageInstalled("com.farsitel.bazaar", getApplicationContext())) {
                    try {
                        // Same sequence as restore: end any running helper operation, then launch
                        // the flow for "instacaption", with any exception becoming an error toast.
                        if (billingHelper != null) billingHelper.endAsyncOperation();
                        billingHelper.launchPurchaseFlow(ShopIranappsActivity.this, "instacaption", 1, purchaseListener, "");
                    } catch (Exception e) {
                        Toast.makeText(ShopIranappsActivity.this, getResources().getString(R.string.shopping_error_occurred), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ShopIranappsActivity.this, getResources().getString(R.string.shopping_install_bazaar), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/install/?l=fa"));
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the helper and nulls the field so purchaseListener and onActivityResult ignore
        // later calls.
        if (billingHelper != null) billingHelper.dispose();
        billingHelper = null;
    }

}
