/*
 * Runs a repost of the post whose address arrives in the "POST_URL" extra, handing the work to
 * RepostManager together with the status text and two progress wheels. onCreate reads the extra
 * and the preferences, finds the views, then calls setupAds and startRepost in that order. The
 * "isShare" preference decides both whether ads show and whether reposts are counted; without it,
 * a counter lets 20 reposts through before sending the user to the shop. A result with request
 * code 1 carrying "urlMedia" and "isImage" extras starts a media download, and onDestroy cancels
 * the download queue.
 */
package torrino.instacaption.newPackaging.views.activities.repost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pnikosis.materialishprogress.ProgressWheel;

import com.thin.downloadmanager.ThinDownloadManager;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;
import torrino.instacaption.newPackaging.utils.AdBanner;
import torrino.instacaption.newPackaging.utils.ShopIntentFactory;
import torrino.instacaption.newPackaging.utils.download.RepostManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RepostActivity extends BaseActivity {

    /**
     * Assigned only in startRepost when a repost goes ahead, so it stays null when the shop path
     * was taken.
     */
    ThinDownloadManager downloadQueue;
    TextView statusText;
    ProgressWheel gettingDataProgress, downloadProgress;

    private String postUrl;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    void setupAds() {
        TextView tvRemoveAds = (TextView) findViewById(R.id.tv_remove_ads);
        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.ln_ad);
        // When "isShare" is true, both the ad layout and the remove-ads link are hidden. Otherwise
        // the link opens the shop and a banner loads into the ad layout.
        boolean hasLicense = prefs.getBoolean("isShare", false);
        if (hasLicense) {
            adLayout.setVisibility(View.GONE);
            tvRemoveAds.setVisibility(View.GONE);
        } else {
            tvRemoveAds.setOnClickListener(view -> {
                Intent intent = new ShopIntentFactory().createShopIntent(RepostActivity.this);
                startActivity(intent);
            });


            AdBanner adBanner = new AdBanner(adLayout, RepostActivity.this);
            adBanner.loadAds();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the returned extras drive a media download through a new
                // RepostManager. It gets an empty string in place of postUrl and is handed the
                // current downloadQueue field.
                String urlMedia = resultIntent.getStringExtra("urlMedia");
                boolean isImage = resultIntent.getBooleanExtra("isImage", false);
                RepostManager repostManager = new RepostManager(this, "", statusText,
                        getFragmentManager(),
                        gettingDataProgress, downloadProgress, downloadQueue);
                repostManager.downloadMedia(urlMedia, isImage);

            }

            // A cancelled result closes the screen.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repost);

        Intent intent = getIntent();
        postUrl = intent.getStringExtra("POST_URL");


        prefs =
                getSharedPreferences("instacaption", MODE_PRIVATE);
        // This editor writes to the same "instacaption" file that prefs reads, so a commit is
        // visible through prefs right away.
        prefsEditor = getSharedPreferences("instacaption", MODE_PRIVATE).edit();


        statusText = (TextView) findViewById(R.id.txtPleasWaitRepostAndShare);
        gettingDataProgress = ((ProgressWheel) findViewById(R.id.progressPleasWaitGettingData));
        downloadProgress = ((ProgressWheel) findViewById(R.id.progressPleasWaitDownload));

        // setupAds has to come after prefs is assigned, because it reads the "isShare" flag.
        setupAds();
        startRepost();
    }


    void startRepost() {

        boolean isPublisher = prefs.getBoolean("isShare", false);

        if (isPublisher) {
            downloadQueue = new ThinDownloadManager();
            RepostManager repostManager = new RepostManager(this, postUrl, statusText,
                    getFragmentManager(),
                    gettingDataProgress, downloadProgress, downloadQueue);

            repostManager.startRepost();
        } else {

            // The count is incremented and committed synchronously before it is read back, so the
            // check below sees the new value. A stored 19 becomes 20 and the repost runs. A stored
            // 20 becomes 21, exceeds 20, and the shop opens instead. A negative count also goes to
            // the shop.
            prefsEditor.putInt("repostCount", prefs.getInt("repostCount", 0) + 1);
            prefsEditor.commit();
            if (prefs.getInt("repostCount", 0) < 0
                    || prefs.getInt("repostCount", 0) > 20) {

                Toast.makeText(this, getResources().getString(R.string.main_purchase_to_continue), Toast.LENGTH_LONG).show();

                ShopIntentFactory shopIntentFactory = new ShopIntentFactory();
                Intent intent = shopIntentFactory.createShopIntent(RepostActivity.this);

                startActivity(intent);


            } else {
                downloadQueue = new ThinDownloadManager();
                RepostManager repostManager = new RepostManager(this, postUrl, statusText,
                        getFragmentManager(),
                        gettingDataProgress, downloadProgress, downloadQueue);

                repostManager.startRepost();
            }
        }

        // This event is logged on every call, including when the shop was opened instead of a
        // repost.
        Bundle b = new Bundle();
        b.putString("type", "direct");
        FirebaseAnalytics.getInstance(this).logEvent("repost", b);

    }

    @Override
    protected void onDestroy() {
        // downloadQueue is null when the shop path was taken. Otherwise cancelling stops a download
        // that would outlive the screen.
        if (downloadQueue != null)
            downloadQueue.cancelAll();
        super.onDestroy();
    }


}
