/*
 * Sells and restores one in-app product, "instacaptionp", through the bazaar BillingHelper, and
 * unlocks the app by writing the "isShare" flag into the "instacaption" preferences. onCreate
 * checks that the store package is installed, starts the helper's async setup, and wires the
 * purchase, restore and cancel buttons. A click made before setup finishes sets purchasePending or
 * restorePending and shows a wait dialog, and the setup callback then replays that click with
 * performClick. Purchase results reach purchaseListener after onActivityResult hands them to the
 * helper, and restore goes through restoreListener. Every success ends in handlePurchaseSuccess,
 * which commits the flag, logs a Firebase event and restarts the process.
 */
package torrino.instacaption.newPackaging.views.activities.shop;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alirezaafkar.toolbar.RtlToolbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;

import billing.market.iab.util.bazaar.BillingHelper;
import billing.market.iab.util.bazaar.BillingResult;
import billing.market.iab.util.bazaar.Inventory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class ShopBazaarActivity extends BaseActivity {

    Button btnCancle, btnPurchase, btnRestorePurchase;
    private BillingHelper mHelper;
    private SharedPreferences.Editor prefsEditor;
    RtlToolbar toolbar;
    /**
     * Each ProgressDialog.show call replaces this field, so it always points to the latest dialog,
     * and that is the one the setup callback and restoreListener dismiss.
     */
    private ProgressDialog progressDialog;
    /**
     * setupFinished gates both store buttons. The pending flags record a click made before setup
     * so the setup callback can replay it. They are never cleared, and purchase is checked before
     * restore, so only one pending click is replayed.
     */
    boolean setupFinished = false, purchasePending = false, restorePending = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Returns true when the package manager finds the package and false on NameNotFoundException.
     * The returned PackageInfo is discarded, so GET_ACTIVITIES has no effect on the answer.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Restores the purchase if the inventory has it, otherwise starts a new purchase.
    BillingHelper.QueryInventoryListener restoreListener = new BillingHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
            // Dismisses the non-cancelable checking dialog from the restore confirmation before
            // either branch runs, including on failure.
            progressDialog.dismiss();
            if (result.isFailure()) {
                Toast.makeText(ShopBazaarActivity.this, getResources().getString(R.string.shopping_error_occurred_try_again), Toast.LENGTH_LONG).show();
            } else {
                if (inv.hasPurchase("instacaptionp")) {
                    handlePurchaseSuccess("restore suc");
                } else {
                    // Ends the helper's current async operation (the inventory query that just
                    // finished) before launching the purchase flow, the same order the purchase
                    // button uses.
                    if (mHelper != null) mHelper.endAsyncOperation();
                    mHelper.launchPurchaseFlow(ShopBazaarActivity.this, "instacaptionp", 1, purchaseListener, "");
                    Toast.makeText(ShopBazaarActivity.this, getResources().getString(R.string.shopping_restore_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * The helper calls this after onActivityResult forwards the flow's result. A failure is only
     * logged as a "purchase" event with status failed and shows nothing to the user. A success for
     * any SKU other than "instacaptionp" is ignored.
     */
    BillingHelper.PurchaseListener purchaseListener = (result, info) -> {
        if (result.isFailure()) {
            Bundle params = new Bundle();
            params.putString("status", "failed");
            params.putString("details", result.getMessage());
            FirebaseAnalytics.getInstance(ShopBazaarActivity.this).logEvent("purchase", params);
        } else if (info.getSku().equals("instacaptionp")) {
            handlePurchaseSuccess(result.getMessage());
        }
    };

    /**
     * Shared by the purchase and restore paths. commit writes synchronously, so the flag is stored
     * before restartApp ends the process.
     */
    private void handlePurchaseSuccess(String purchaseInfo) {
        // Unlock the full version, log the purchase and restart the app.
        prefsEditor.putBoolean("isShare", true);
        prefsEditor.commit();
        Toast.makeText(this, getResources().getString(R.string.shopping_purchase_suc), Toast.LENGTH_SHORT).show();
        Bundle params = new Bundle();
        params.putString("status", "successful");
        params.putString("details", purchaseInfo);
        FirebaseAnalytics.getInstance(this).logEvent("purchase", params);
        restartApp();
    }

    /**
     * Posts to a Handler on the calling thread's looper. After 1500 ms it starts the launcher
     * activity as the root of a cleared task and then exits the runtime with status 0, so the
     * whole app starts again in a new process.
     */
    void restartApp() {
        final int restartDelay = 1500;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = Intent.makeRestartActivityTask(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent());
                startActivity(intent);
                Runtime.getRuntime().exit(0);
            }
        }, restartDelay);
    }

    /**
     * mHelper is null when the store package was missing in onCreate or after onDestroy. In that
     * case every result is dropped, including ones for requests the helper did not make.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper == null) {
            // not initialized, so we can't go forward with the result handling
            return;
        }
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three buttons share this layout with the other shop screen.
        setContentView(R.layout.activity_shopping);

        //Logging
        FirebaseAnalytics.getInstance(ShopBazaarActivity.this).logEvent("Opened_bazaar_Shopping", new Bundle());

        // Creates a dialog that is never shown, so the isShowing check in the setup callback has
        // an object even when no wait dialog was opened.
        progressDialog = new ProgressDialog(this);

        // The helper is created only when the store package is present. Otherwise the user is sent
        // to the install page and mHelper stays null, which is why the buttons repeat the same
        // check.
        if (isPackageInstalled("com.farsitel.bazaar", getApplicationContext())) {
            mHelper = new BillingHelper(getApplicationContext(), "YOUR_BAZAAR_RSA_PUBLIC_KEY");

            try {
                // Setup answers asynchronously. On failure the activity closes. On success
                // setupFinished is set, any wait dialog is dismissed, and a remembered click is
                // replayed.
                mHelper.startSetup(new BillingHelper.SetupListener() {
                    @Override
                    public void onSetupFinished(BillingResult result) {
                        if (!result.isSuccess()) {
                            // Oh no, there was a problem. Just prevent purchases.
                            Toast.makeText(ShopBazaarActivity.this, getResources().getString(R.string.shopping_error_occurred), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // Setup done; resume a click made while waiting.
                            setupFinished = true;
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (purchasePending) {
                                // performClick re-enters the button's listener, which now sees
                                // setupFinished true and takes the normal path.
                                btnPurchase.performClick();
                            } else if (restorePending)
                                btnRestorePurchase.performClick();
                        }
                    }
                });
            } catch (Exception e) {
                // An exception thrown by startSetup itself is logged and reported, and the
                // activity stays open with setupFinished false.
                Log.wtf("Shopping bazaar", "exeption : " + e.toString());
                Toast.makeText(ShopBazaarActivity.this, getResources().getString(R.string.main_error_occurred), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ShopBazaarActivity.this, getResources().getString(R.string.shopping_install_bazaar), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/install/?l=fa"));
            startActivity(intent);
        }

        // Only handlePurchaseSuccess writes through this editor, and it can run only after setup,
        // so this editor exists by then.
        prefsEditor = getSharedPreferences("instacaption", Context.MODE_PRIVATE).edit();

        toolbar = (RtlToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(CalligraphyUtils.applyTypefaceSpan(toolbar.getTitle(), TypefaceUtils.load(getResources().getAssets(), getResources().getString(R.string.font_path_fa))));
        //Back button
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });

        btnRestorePurchase = (Button) findViewById(R.id.btnRestorePurchase);
        btnRestorePurchase.setOnClickListener(v -> {
            if (isPackageInstalled("com.farsitel.bazaar", getApplicationContext())) {
                // Before setup completes, the click is remembered in restorePending and a
                // non-cancelable wait dialog stays up until the setup callback dismisses it.
                if (setupFinished) {
                    AlertDialog.Builder builder;

                    // Create the AlertDialog
                    builder = new AlertDialog.Builder(ShopBazaarActivity.this);
                    builder.setTitle("برگرداندن خرید");
                    builder.setMessage("اگر قبلا نسخه کامل اینستاکپشن رو فعال کردید میتونید بدون پرداخت هزینه اونو برگردونید. توجه داشته باشید پرداخت های شما روی حساب کافه بازارتون ذحیره میشه، پس الان باید با حسابی که قبلا باهاش اینستاکپشن رو خریدید توی کافه بازار وارد شده باشید. در غیر این صورت برنامه خرید شما رو شناسایی نمیکنه.");
                    // Confirming shows a non-cancelable checking dialog and queries the inventory
                    // asynchronously, and restoreListener dismisses the dialog. Declining closes
                    // the whole activity.
                    builder.setPositiveButton("فهمیدم، خریدمو برگردون", (dialog, which) -> {
                        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.shopping_checking), true);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        mHelper.queryInventoryAsync(restoreListener);
                    });
                    builder.setNegativeButton("بازگشت", (dialog, which) -> {
                        finish();
                    });
                    builder.show();
                } else {
                    restorePending = true;
                    progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.dialog_main_wait), true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            } else {
                Toast.makeText(ShopBazaarActivity.this, getResources().getString(R.string.shopping_install_bazaar), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/install/?l=fa"));
                startActivity(intent);
            }
        });

        btnCancle = (Button) findViewById(R.id.btnCancle);
        btnCancle.setOnClickListener(v -> finish());

        btnPurchase = (Button) findViewById(R.id.btnPurchase);
        btnPurchase.setOnClickListener(v -> {
            if (isPackageInstalled("com.farsitel.bazaar", getApplicationContext())) {
                if (setupFinished) {
                    try {
                        // Ends any running helper operation, then launches the flow for
                        // "instacaptionp" with request code 1. The result returns through
                        // onActivityResult, and an exception from the launch becomes an error
                        // toast.
                        if (mHelper != null) mHelper.endAsyncOperation();
                        mHelper.launchPurchaseFlow(this, "instacaptionp", 1, purchaseListener, "");
                    } catch (Exception e) {
                        Toast.makeText(ShopBazaarActivity.this, getResources().getString(R.string.shopping_error_occurred), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // This is the same deferral as restore. The setup callback checks
                    // purchasePending first, so a pending purchase wins over a pending restore.
                    purchasePending = true;
                    progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.dialog_main_wait), true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            } else {
                Toast.makeText(ShopBazaarActivity.this, getResources().getString(R.string.shopping_install_bazaar), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/install/?l=fa"));
                startActivity(intent);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling the field after dispose makes onActivityResult ignore any result that arrives
        // later.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

}
