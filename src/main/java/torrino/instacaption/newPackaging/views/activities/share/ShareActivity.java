/*
 * Offers four ways to share the post whose URL arrives in the POST_URL extra: caption only, media
 * only, caption and media, or link only. Each option first checks the isShare preference. When it
 * is not set, a shareCount preference shared by all four options allows three uses and then sends
 * the user to the shop; when it is set, there is no limit and ads are hidden. The first three
 * options pass the work to MediaShareTask with mode 1, 2 or 3, along with the activity's single
 * ThinDownloadManager and its progress views. The link option sends a text intent directly. A
 * result for request code 1 makes downloadMedia fetch the file into an external cache folder and
 * share it with the caption. onDestroy releases the downloader.
 */
package torrino.instacaption.newPackaging.views.activities.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pnikosis.materialishprogress.ProgressWheel;

import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;
import torrino.instacaption.newPackaging.utils.AdBanner;
import torrino.instacaption.newPackaging.utils.AppConfig;
import torrino.instacaption.newPackaging.utils.PrefsHelper;
import torrino.instacaption.newPackaging.utils.ShopIntentFactory;
import torrino.instacaption.newPackaging.utils.TapsellAds;
import torrino.instacaption.newPackaging.utils.download.MediaShareTask;

import java.io.File;
import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ShareActivity extends BaseActivity {

    /**
     * Taken from the POST_URL extra; getStringExtra gives null when the extra is missing, and that
     * value is passed on unchanged to every share option.
     */
    private String postUrl;
    /**
     * Created once in setupShareButtons, lent to every MediaShareTask, used by downloadMedia and
     * released in onDestroy.
     */
    private ThinDownloadManager downloader;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        postUrl = getIntent().getStringExtra("POST_URL");

        setupAds();

        setupShareButtons();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled. An OK result supplies the media URL, an isImage flag
        // that defaults to false, and the caption text. A cancelled result closes the screen, and
        // any other result code leaves it open.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String urlMedia = data.getStringExtra("urlMedia");
                boolean isImage = data.getBooleanExtra("isImage", false);
                String text = data.getStringExtra("text");
                downloadMedia(urlMedia, isImage, text);
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }
    }

    private void setupShareButtons() {

        TextView onlyCaptionView, onlyMediaView, bothView, onlyLinkView, waitText;
        onlyCaptionView = findViewById(R.id.txtShareOnlyCaption);
        onlyMediaView = findViewById(R.id.txtShareOnlyMedia);
        bothView = findViewById(R.id.txtShareBoth);
        onlyLinkView = findViewById(R.id.txtShareOnlyLink);
        waitText = findViewById(R.id.txtPleasWaitRepostAndShare);

        // The downloader must exist before the click listeners run, because they and downloadMedia
        // read it through this field.
        downloader = new ThinDownloadManager();

        onlyCaptionView.setOnClickListener(v -> {

            Bundle bundle;

            // When isShare is set, the limit check is skipped and shareCount is left unchanged.
            if (PrefsHelper.getBoolean("isShare", false)) {
                showProgress();
                ProgressWheel progressWheelLeft = findViewById(R.id.progressPleasWaitDownload);
                // Mode 1 passes the download wheel for both wheel parameters, while modes 2 and 3
                // pass separate data and download wheels.
                new MediaShareTask(this, postUrl, 1, waitText, progressWheelLeft, progressWheelLeft, downloader).startShare();
                bundle = new Bundle();
            } else {
                // The count goes up before the check, so it rises even on a blocked click.
                // Starting from 0, the first three clicks across any options give 1, 2 and 3 and
                // go ahead; the fourth gives 4 and opens the shop. The negative test also blocks a
                // count that has wrapped past Integer.MAX_VALUE.
                PrefsHelper.putInt("shareCount", PrefsHelper.getInt("shareCount", 0) + 1);

                if (PrefsHelper.getInt("shareCount", 0) < 0 || PrefsHelper.getInt("shareCount", 0) > 3) {
                    Toast.makeText(this, getResources().getString(R.string.main_purchase_to_continue), Toast.LENGTH_LONG).show();
                    Intent shopIntent = new ShopIntentFactory().createShopIntent(this);
                    startActivity(shopIntent);
                    // Returning here skips the analytics call below, so only shares that go ahead
                    // are logged.
                    return;
                } else {
                    showProgress();
                    ProgressWheel progressWheelLeft = findViewById(R.id.progressPleasWaitDownload);
                    new MediaShareTask(this, postUrl, 1, waitText, progressWheelLeft, progressWheelLeft, downloader).startShare();
                    bundle=new Bundle();

                }
            }
            // Every path that reaches this line has assigned bundle, so each logged share event
            // carries a type.
            bundle.putString("type","caption");
            FirebaseAnalytics.getInstance(this).logEvent("share",bundle);

        });


        onlyMediaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle;

                if (PrefsHelper.getBoolean("isShare", false)) {
                    showProgress();
                    ProgressWheel progressWheelLeft = findViewById(R.id.progressPleasWaitGettingData);
                    ProgressWheel progressWheelRight = findViewById(R.id.progressPleasWaitDownload);
                    // Mode 2 shares media only, with the getting-data wheel on the left and the
                    // download wheel on the right.
                    new MediaShareTask(ShareActivity.this, postUrl, 2, waitText, progressWheelLeft, progressWheelRight, downloader).startShare();
                    bundle=new Bundle();

                } else {
                    // The same three-use limit as the caption option, counted on the same
                    // shareCount key.
                    PrefsHelper.putInt("shareCount", PrefsHelper.getInt("shareCount", 0) + 1);

                    if (PrefsHelper.getInt("shareCount", 0) < 0 || PrefsHelper.getInt("shareCount", 0) > 3) {
                        Toast.makeText(ShareActivity.this, getResources().getString(R.string.main_purchase_to_continue), Toast.LENGTH_LONG).show();
                        Intent shopIntent = new ShopIntentFactory().createShopIntent(ShareActivity.this);
                        startActivity(shopIntent);
                        return;
                    } else {
                        showProgress();
                        ProgressWheel progressWheelLeft = findViewById(R.id.progressPleasWaitGettingData);
                        ProgressWheel progressWheelRight = findViewById(R.id.progressPleasWaitDownload);
                        new MediaShareTask(ShareActivity.this, postUrl, 2, waitText, progressWheelLeft, progressWheelRight, downloader).startShare();
                        bundle=new Bundle();

                    }
                }
                bundle.putString("type","media");
                FirebaseAnalytics.getInstance(ShareActivity.this).logEvent("share",bundle);

            }
        });

        bothView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle;

                if (PrefsHelper.getBoolean("isShare", false)) {
                    showProgress();
                    ProgressWheel progressWheelLeft = findViewById(R.id.progressPleasWaitGettingData);
                    ProgressWheel progressWheelRight = findViewById(R.id.progressPleasWaitDownload);
                    new MediaShareTask(ShareActivity.this, postUrl, 3, waitText, progressWheelLeft, progressWheelRight, downloader).startShare();
                    // Besides starting mode 3, this option replaces the repost description with
                    // the Telegram limitation notice while the task runs.
                    TextView ct = findViewById(R.id.txtDescriptionRepost);
                    ct.setText(getResources().getString(R.string.share_telegram_limitation_description));
                    bundle=new Bundle();

                } else {
                    PrefsHelper.putInt("shareCount", PrefsHelper.getInt("shareCount", 0) + 1);

                    if (PrefsHelper.getInt("shareCount", 0) < 0 || PrefsHelper.getInt("shareCount", 0) > 3) {
                        // The same limit as the other options; this message uses a short toast
                        // where the caption and media options use a long one.
                        Toast.makeText(ShareActivity.this, getResources().getString(R.string.main_purchase_to_continue), Toast.LENGTH_SHORT).show();
                        Intent shopIntent = new ShopIntentFactory().createShopIntent(ShareActivity.this);
                        startActivity(shopIntent);
                        return;
                    } else {
                        showProgress();
                        ProgressWheel progressWheelLeft = findViewById(R.id.progressPleasWaitGettingData);
                        ProgressWheel progressWheelRight = findViewById(R.id.progressPleasWaitDownload);
                        new MediaShareTask(ShareActivity.this, postUrl, 3, waitText, progressWheelLeft, progressWheelRight, downloader).startShare();
                        TextView ct = findViewById(R.id.txtDescriptionRepost);
                        ct.setText(getResources().getString(R.string.share_telegram_limitation_description));
                        bundle=new Bundle();

                    }
                }
                bundle.putString("type","caption_and_media");
                FirebaseAnalytics.getInstance(ShareActivity.this).logEvent("share",bundle);

            }
        });

        onlyLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle;

                // The link option builds its own plain-text send intent instead of using
                // MediaShareTask, so it needs neither the downloader nor the progress wheels.
                if (PrefsHelper.getBoolean("isShare", false)) {
                    showProgress();
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The signature prefix is added only when AppConfig.shareWithSignator is set.
                    // Otherwise the text is the bare post URL.
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            AppConfig.getInstance().shareWithSignator
                                    ? getResources().getString(R.string.share_signature_from_instagram) +
                                    getResources().getString(R.string.share_signature_with)
                                    + "@example_account\n\n" + postUrl :
                                    postUrl);

                    // The activity finishes right after starting the send intent, so the user does
                    // not return to this screen afterwards.
                    startActivity(shareIntent);
                    finish();
                    bundle=new Bundle();

                } else {
                    // The same limit as the other options, counted on the shared shareCount key.
                    PrefsHelper.putInt("shareCount", PrefsHelper.getInt("shareCount", 0) + 1);

                    if (PrefsHelper.getInt("shareCount", 0) < 0 || PrefsHelper.getInt("shareCount", 0) > 3) {
                        Toast.makeText(ShareActivity.this, getResources().getString(R.string.main_purchase_to_continue), Toast.LENGTH_SHORT).show();
                        Intent shopIntent = new ShopIntentFactory().createShopIntent(ShareActivity.this);
                        startActivity(shopIntent);
                        return;
                    } else {
                        showProgress();
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                AppConfig.getInstance().shareWithSignator
                                        ? getResources().getString(R.string.share_signature_from_instagram) +
                                        getResources().getString(R.string.share_signature_with)
                                        + "@example_account\n\n" + postUrl :
                                        postUrl);

                        startActivity(shareIntent);
                        finish();
                        bundle=new Bundle();

                    }
                }
                bundle.putString("type","link");
                FirebaseAnalytics.getInstance(ShareActivity.this).logEvent("share",bundle);

            }
        });
    }

    /**
     * With isShare set, the ad container and the remove-ads link are hidden and the method returns
     * before AdBanner is created, so no ad loads. Otherwise the remove-ads link opens the shop and
     * a banner is loaded into the container.
     */
    void setupAds() {
        LinearLayout ad = findViewById(R.id.ln_ad);
        TextView remove_ads = findViewById(R.id.tv_remove_ads);
        if (PrefsHelper.getBoolean("isShare", false)) {
            ad.setVisibility(View.GONE);
            remove_ads.setVisibility(View.GONE);
            return;
        }
        remove_ads.setOnClickListener(v -> {
            Intent shopIntent = new ShopIntentFactory().createShopIntent(ShareActivity.this);
            startActivity(shopIntent);
        });
        new AdBanner(ad, this).loadAds();
    }

    /**
     * Shows the loading overlay; every share option calls this before starting its work.
     */
    void showProgress() {
        RelativeLayout ln_loadingpage = findViewById(R.id.rtl_pleas_wait_repost_share);
        ln_loadingpage.setVisibility(View.VISIBLE);
    }

    /**
     * Downloads the media at urlMedia into the cache folder under a random numeric name, updating
     * the download wheel while it runs. When the download completes, it sends the file and the
     * caption in one ACTION_SEND intent and closes the screen. On failure it shows error toasts
     * and closes the screen.
     */
    private void downloadMedia(String urlMedia, boolean isImage, String caption) {

        //show progress
        TextView waitText = findViewById(R.id.txtPleasWaitRepostAndShare);
        ProgressWheel progressWheelLeft = findViewById(R.id.progressPleasWaitDownload);


        waitText.setText(getResources().getString(R.string.main_download_image_started));

        // creates the app folder first; the cache folder only once the app folder exists
        File file = new File(Environment.getExternalStorageDirectory() + "/InstaCaption");
        if (!file.exists()) {
            file.mkdir();
        } else {
            file = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache");
            if (!file.exists())
                file.mkdir();
        }

        // The id is in the range 0 to 9999 and is used both for the destination name and to
        // rebuild the same path once the download completes.
        final int fileId = new Random().nextInt(10000);

        Uri uri = Uri.parse(urlMedia);
        // isImage chooses the extension, .jpg for images and .mp4 otherwise, and the same choice
        // is repeated when the file is rebuilt.
        Uri destinationUri = isImage ?
                Uri.parse(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/" + fileId + ".jpg") :
                Uri.parse(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/" + fileId + ".mp4");
        DownloadRequest request = new DownloadRequest(uri);
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setDestinationURI(destinationUri);

        request.setPriority(DownloadRequest.Priority.HIGH);
        // This policy, with 10000, 10 and 2f, is set after the default one above and is the one
        // set last on the request.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 10, 2f);
        request.setRetryPolicy(retryPolicy);

        request.setDownloadListener(new DownloadStatusListener() {
            // Holds the digit count of the latest progress value and is overwritten on each
            // callback.
            int lastDigits;

            @Override
            public void onDownloadComplete(int id) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The path must match destinationUri exactly, or the content URI would point to a
                // different file from the one just downloaded.
                File newFile = isImage ? new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/" + fileId + ".jpg") :
                        new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/" + fileId + ".mp4");
                // FileProvider turns the file into a content URI that receiving apps can read; the
                // authority string has to match the provider's declared authority, or
                // getUriForFile fails.
                Uri contentUri = FileProvider.getUriForFile(ShareActivity.this, "example.instacaption.provider", newFile);
                // A wildcard type covers both the image and the video case in one intent.
                intent.setType("*/*");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, caption);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(intent);
                finish();

            }

            @Override
            public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                // Two toasts are queued: first the image or video message chosen by isImage, then
                // a general media error.
                Toast.makeText(ShareActivity.this, isImage ? getResources().getString(R.string.share_error_downloading_image_try_again) : getResources().getString(R.string.share_error_downloading_video_try_again), Toast.LENGTH_SHORT).show();
                Toast.makeText(ShareActivity.this, ShareActivity.this.getResources().getString(R.string.share_error_downloading_media_try_again), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                // The digit count of progress picks the format. For example, 7 gives "0.07", which is
                // 0.07; 45 gives "0.45"; 100 has three digits and sets 1. For 0, log10 is
                // -Infinity and the cast gives Integer.MIN_VALUE, so no branch runs and the wheel
                // keeps its last value.
                lastDigits = (int) (Math.log10(progress) + 1);
                if (lastDigits == 1)
                    progressWheelLeft.setInstantProgress(Float.valueOf("0.0" + progress));
                else if (lastDigits == 2)
                    progressWheelLeft.setInstantProgress(Float.valueOf("0." + progress));
                else if (lastDigits == 3) {
                    progressWheelLeft.setInstantProgress(1);
                }
            }
        });

        // Adding the request starts the download; progress and the final result arrive through the
        // listener above.
        downloader.add(request);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers the case where setupShareButtons never created the downloader;
        // releasing it stops this activity's downloader when the screen is destroyed.
        if (downloader != null)
            downloader.release();

        //for adds
        new TapsellAds(this);
    }
}
