/*
 * Shows an IGTV post in a dialog-styled activity. It cuts the post code out of the "link" extra,
 * builds a canonical instagram.com/tv URL, and hands that URL, the info views and the system
 * DownloadManager to an IgtvDownloader. It starts that downloader with loadVideo and routes the
 * download and copy-caption taps to it. When the "isShare" preference is true the ad banner and
 * remove-ads label are hidden; otherwise the label opens the shop. The pending Picasso load for
 * the preview image is cancelled when the activity is destroyed.
 */
package torrino.instacaption.newPackaging.views.activities.tv;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;
import torrino.instacaption.newPackaging.utils.AdBanner;
import torrino.instacaption.newPackaging.utils.PrefsHelper;
import torrino.instacaption.newPackaging.utils.ShopIntentFactory;
import torrino.instacaption.newPackaging.utils.VersionChecker;
import torrino.instacaption.newPackaging.utils.download.IgtvDownloader;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TvDialogActivity extends BaseActivity {

    private Animation slideInAnimation;
    private DownloadManager downloadManager;

    private String postLink;
    private String instagramUrl;

    private TextView copyCaptionText;
    private TextView downloadText;
    private TextView durationText;
    private TextView resolutionText;
    private TextView sizeText;
    IgtvDownloader downloader;

    private ImageView imageView;

    RelativeLayout baseLayout;
    RelativeLayout waitLayout;

    private LinearLayout adLayout;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to views
        // inflated in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tv_activity);


        ConstraintLayout background = findViewById(R.id.cl_dialog_tv);
        baseLayout = findViewById(R.id.rtlBase);
        waitLayout = findViewById(R.id.rtlPleasWait);
        imageView = findViewById(R.id.iv_image);
        sizeText = findViewById(R.id.tv_size);
        resolutionText = findViewById(R.id.tv_resulation);
        durationText = findViewById(R.id.tv_duration);
        downloadText = findViewById(R.id.txtDownload);
        copyCaptionText = findViewById(R.id.tv_copy_caption);
        adLayout = findViewById(R.id.ln_ad);

        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.material_transition_top_to_down);

        new AdBanner(adLayout, this).loadAds();
        new VersionChecker().checkVersion(this);

        // The base layout slides in from the top as it is made visible.
        baseLayout.startAnimation(slideInAnimation);
        baseLayout.setVisibility(View.VISIBLE);

        // "isShare" true removes the remove-ads label and the ad container; otherwise the label
        // logs an analytics event and opens the shop intent.
        if (PrefsHelper.getBoolean("isShare", false)) {
            ((TextView)findViewById(R.id.tv_remove_ads)).setVisibility(View.GONE);
            adLayout.setVisibility(View.GONE);
        } else {
            ((TextView)findViewById(R.id.tv_remove_ads)).setOnClickListener(v -> {
                FirebaseAnalytics.getInstance(this).logEvent("removed_ad_button", new Bundle());
                startActivity(new ShopIntentFactory().createShopIntent(this));
            });
        }


        // getExtras() must be non-null here; a missing "link" falls back to "".
        postLink = getIntent().getExtras().getString("link", "");
        instagramUrl = "https://www.instagram.com/tv/" + postLink.split("/tv/")[1].split("/")[0] + "/";

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        downloader=new IgtvDownloader(TvDialogActivity.this,instagramUrl,waitLayout,resolutionText,durationText,sizeText,imageView,downloadManager);


        downloadText.setOnClickListener(v->downloader.downloadVideo());
        copyCaptionText.setOnClickListener(v->downloader.copyCaption());

        downloader.loadVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any Picasso load still aimed at imageView so it is not delivered after the
        // activity is gone.
        com.squareup.picasso.Picasso.with(this).cancelRequest(imageView);
    }

}
