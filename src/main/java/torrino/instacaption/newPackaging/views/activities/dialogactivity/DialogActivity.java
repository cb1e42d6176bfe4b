/*
 * Runs the pop-up screen that opens for a single Instagram link, given either as a "link" extra
 * from another activity or as text shared to the app. The link ends up in postUrl, and a short
 * ig.me link first goes through a background redirect lookup. Each action button reads postUrl:
 * archive, copy caption, download and profile hand it to helper objects together with the wait
 * panel, while repost and share pass it to a new activity and close this one. The loading flag
 * follows the wait panel and stops an outside tap from closing the screen. Shared preferences
 * drive the settings copied into AppConfig, the ad area, the account row and a counter that
 * sometimes opens the rate screen.
 */
package torrino.instacaption.newPackaging.views.activities.dialogactivity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;
import torrino.instacaption.newPackaging.utils.AdBanner;
import torrino.instacaption.newPackaging.utils.AppConfig;
import torrino.instacaption.newPackaging.utils.PrefsHelper;
import torrino.instacaption.newPackaging.utils.ShopIntentFactory;
import torrino.instacaption.newPackaging.utils.VersionChecker;
import torrino.instacaption.newPackaging.utils.download.CaptionCopier;
import torrino.instacaption.newPackaging.utils.download.PostArchiver;
import torrino.instacaption.newPackaging.utils.download.PostDownloader;
import torrino.instacaption.newPackaging.utils.download.ProfileOpener;
import torrino.instacaption.newPackaging.views.activities.profile.ProfileActivity;
import torrino.instacaption.newPackaging.views.activities.rate.RateActivity;
import torrino.instacaption.newPackaging.views.activities.repost.RepostActivity;
import torrino.instacaption.newPackaging.views.activities.share.ShareActivity;
import torrino.instacaption.newPackaging.views.activities.tv.TvDialogActivity;
import torrino.instacaption.newPackaging.views.dialogs.accounts.AccountsDialog;

import network.remote.instagram.api.client.RetrofitClient;

import java.net.HttpURLConnection;
import java.net.URL;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DialogActivity extends BaseActivity {

    /**
     * Link every action works on. It can change after the screen is shown, because
     * resolveShortLink writes it from a background thread.
     */
    private String postUrl;
    /**
     * True while the wait panel is shown by showLoading. Only hideLoading sets it back to false,
     * and while it is true the outer-area tap listener in onCreate does not close the screen.
     */
    private Boolean loading = false;

    @BindView(R.id.clBase)
    ConstraintLayout clDialogBase;
    @BindView(R.id.cl_dialog_activity)
    ConstraintLayout rtlDialogActivity;
    /**
     * Wait panel. It is also passed to each helper in onCreate, so they get the same view that
     * showLoading and hideLoading toggle.
     */
    @BindView(R.id.rtlPleasWait)
    RelativeLayout rtlPleasWaitDialog;
    @BindView(R.id.tv_archive)
    TextView tvArchive;
    @BindView(R.id.tv_copy_caption)
    TextView tvCaption;
    @BindView(R.id.tv_download)
    TextView tvDownload;
    @BindView(R.id.tv_repost)
    TextView tvRepost;
    @BindView(R.id.tv_share)
    TextView tvShare;
    @BindView(R.id.tv_profile)
    TextView tvProfile;
    @BindView(R.id.ln_add_account)
    LinearLayout lnAddAccount;
    @BindView(R.id.ln_change_account)
    LinearLayout lnChangeAccount;
    @BindView(R.id.iv_user)
    ImageView ivUser;
    @BindView(R.id.tv_username)
    TextView tvUsername;


    /**
     * Shows the cancel and continue choices during a download with a slide-up animation. Cancel
     * calls cancel() on the same PostDownloader instance whose download() onCreate starts, then
     * closes the screen. Continue only closes the screen and makes no call on the downloader.
     */
    private void showCancelOptions(final PostDownloader postDownloader) {
        Animation slideUp;
        final TextView txtCancelRequest = (TextView) findViewById(R.id.txtCancelRequest);
        final TextView txtContinue = (TextView) findViewById(R.id.txtContnue);

        txtCancelRequest.setVisibility(View.VISIBLE);
        txtContinue.setVisibility(View.VISIBLE);

        slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.material_transition_down_to_up);
        txtCancelRequest.startAnimation(slideUp);
        txtContinue.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.material_transition_down_to_up));

        txtCancelRequest.setOnClickListener(v -> {
            postDownloader.cancel();
            finish();
        });

        txtContinue.setOnClickListener(v -> finish());
    }

    private void handleLink( String link) {
        postUrl = link;

        if(postUrl.contains("ig.me")) {
            resolveShortLink(postUrl);
        } else if(postUrl.startsWith("www.")) {
            postUrl = postUrl.replace("www.","https://");
        }
    }

    // Replaces the short link with the target of its redirect, without the query
    private void resolveShortLink(final String link) {
        // The panel is shown before the job starts and hidden in doWhenFinished, so it covers the
        // whole lookup, whether it succeeds or not.
        showLoading();
        com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder task = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<>();
        task.doInBackground(() -> {
            try {
                URL url = new URL(RetrofitClient.rewrite(link));

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Redirects are not followed, so the response is the redirect itself and its
                // Location header can be read.
                connection.setInstanceFollowRedirects(false);

                String location = connection.getHeaderField("Location");
                connection.disconnect();
                URL urlRedirect = new URL(location);
                postUrl = urlRedirect.getProtocol() + "://" + urlRedirect.getHost() + urlRedirect.getPath();

            } catch (Exception ex) {

            }

            return true;
        });

        task.doWhenFinished(result -> hideLoading());
        task.create().start();
    }

    /**
     * Acts only on a plain-text ACTION_SEND whose text names instagram.com or ig.me. Text that
     * passes none of these checks leaves the screen open with postUrl unset. Post and reel links
     * stay on this screen. Every other matching link opens another activity or shows a toast, and
     * then this screen closes.
     */
    private void handleSharedIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.equals("text/plain")) {
                String url = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (url != null) {
                    try{
                        if (url.contains("https://www.instagram.com/")
                                || url.contains("https://instagram.com/")
                                || url.contains("ig.me")) {
                            if(url.contains("/p/") || url.contains("/reel/")) {

                                if(url.contains("/?")) {
                                    url = url.split("\\?")[0];
                                }
                                postUrl = url;

                                handleLink(url);

                            } else {
                                Intent profileIntent;
                                if(url.contains("/tv/")) {
                                    profileIntent = new Intent(DialogActivity.this, TvDialogActivity.class);
                                    profileIntent.putExtra("link", url);
                                    // NEW_TASK together with CLEAR_TASK starts the target as the
                                    // root of a new task and clears the activities already in that
                                    // task. The profile branches below do the same.
                                    profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                    startActivity(profileIntent);
                                } else if(url.contains("/stories/")) {
                                    if(url.contains("/?")){
                                        url = url.split("\\?")[0];
                                    }
                                    String[] urlArray = url.split("/");
                                    String username = urlArray[4];


                                    profileIntent = new Intent(DialogActivity.this, ProfileActivity.class);
                                    profileIntent.putExtra("username", username);
                                    profileIntent.putExtra("open_stories", true);
                                    profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                    startActivity(profileIntent);
                                } else if(url.contains("instagram.com/")) {
                                    profileIntent = new Intent(DialogActivity.this, ProfileActivity.class);

                                    // Unlike the branches above, this one cuts at any "?", with or
                                    // without a slash before it.
                                    url = url.split("\\?")[0];
                                    profileIntent.putExtra("link", url);
                                    profileIntent.putExtra("open_story", false);
                                    profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                    startActivity(profileIntent);
                                } else {
                                    Toast.makeText(this, getResources().getString(R.string.main_enter_correct_url), Toast.LENGTH_SHORT).show();
                                }

                                finish();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception raised while the shared link is parsed or routed shows
                        // this fixed message instead of crashing.
                        Toast.makeText(this,"خطایی رخ داد، دوباره امتحان کنید", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            }
        }

    private void hideLoading() {
        loading = false;
        rtlPleasWaitDialog.clearAnimation();
        rtlPleasWaitDialog.setVisibility(View.GONE);
    }

    private void openRepost() {
        Intent intent = new Intent(DialogActivity.this, RepostActivity.class);
        intent.putExtra("POST_URL", postUrl);
        startActivity(intent);
        finish();

        // Logged after finish(). finish() only schedules the close, so the event is still sent
        // from this instance.
        FirebaseAnalytics.getInstance(this).logEvent("repost", new Bundle());
    }

    private void openShare() {
        Intent intent = new Intent(DialogActivity.this, ShareActivity.class);
        intent.putExtra("POST_URL", postUrl);
        startActivity(intent);
        finish();
    }

    /**
     * The callback runs when the accounts dialog reports back. It repeats the avatar, name and
     * add-or-change refresh from setupAccounts, so the row shows whatever account the dialog left
     * in preferences.
     */
    private void showAccountsDialog() {
        AccountsDialog dialog = new AccountsDialog(accountsDialog -> {
            Glide.with(DialogActivity.this)
                    .load(PrefsHelper.getString("account_profile_image", ""))
                    .apply(RequestOptions.circleCropTransform())
                    .apply(new RequestOptions().placeholder(R.mipmap.user))
                    .into(ivUser);
            tvUsername.setText(PrefsHelper.getString("account_username", "Username"));
            if(PrefsHelper.getBoolean("isLoggedIn", false)) {
                lnChangeAccount.setVisibility(View.VISIBLE);
                lnAddAccount.setVisibility(View.GONE);
            } else {
                lnAddAccount.setVisibility(View.VISIBLE);
                lnChangeAccount.setVisibility(View.GONE);
            }
        });

        dialog.show(getSupportFragmentManager(), "");
    }

    private void showLoading() {
        loading = true;
        Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.material_transition_top_to_down);
        // Clearing any running animation first lets the slide-down restart from the top, even if
        // the panel was already animating.
        rtlPleasWaitDialog.clearAnimation();
        rtlPleasWaitDialog.startAnimation(slideDown);
        rtlPleasWaitDialog.setVisibility(View.VISIBLE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Adds one to the stored "dialogCount" each time it runs, then reads the new value. On the
     * listed counts the rate screen opens unless "isRated" is set. For example, the fifth run
     * stores 5 and opens RateActivity. After 400, no count matches again.
     */
    void countDialogOpenAndMaybeRate() {

        PrefsHelper.putInt("dialogCount", PrefsHelper.getInt("dialogCount", 0) + 1);
        int dialogCount = PrefsHelper.getInt("dialogCount", 0);

        if(dialogCount == 5 || dialogCount == 25 || dialogCount == 38 || dialogCount == 50 ||
                dialogCount == 70 || dialogCount ==  100 || dialogCount ==  140 || dialogCount ==  190 || dialogCount ==  250 || dialogCount == 300
                || dialogCount == 350 || dialogCount == 400 ) {
            if(!PrefsHelper.getBoolean("isRated", false)) {
                Intent rateActivity = new Intent(DialogActivity.this, RateActivity.class);
                startActivity(rateActivity);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_new);
        // Views must be bound before setupAds, setupAccounts or the listeners below touch the
        // annotated fields.
        ButterKnife.bind(this);

        Bundle bundle = getIntent().getExtras();

        // These preference values overwrite the shared AppConfig settings on every open, with the
        // defaults given here used when a key was never saved. Helpers started from this screen
        // see them there.
        AppConfig.getInstance().autoDownloadMedia = PrefsHelper.getBoolean("autoDownloadMedia", false);
        AppConfig.getInstance().autoLoadImages = PrefsHelper.getBoolean("autoLoadImages", true);
        AppConfig.getInstance().repostWithCaption = PrefsHelper.getBoolean("repostWithCaption", true);
        AppConfig.getInstance().repostWithSignator = PrefsHelper.getBoolean("repostWithSignator", true);
        AppConfig.getInstance().repostWithWatermark = PrefsHelper.getBoolean("repostWithWatermark", true);
        AppConfig.getInstance().shareWithSignator = PrefsHelper.getBoolean("shareWithSignator", true);
        AppConfig.getInstance().isActiveWatermark = PrefsHelper.getBoolean("isActiveWatermark", false);
        AppConfig.getInstance().watermarkText = PrefsHelper.getString("watermarkText","");
        setupAds();
        setupAccounts();

        new VersionChecker().checkVersion(this);

        // Determine if called from another activity
        if(bundle.getString("link", null) != null) {
            // A "link" extra from another activity takes priority. Only when it is absent is the
            // incoming intent treated as shared text.
            handleLink(bundle.getString("link", ""));
        } else {
            handleSharedIntent();
        }

        FirebaseAnalytics.getInstance(this).logEvent("opened_doalogactivity", new Bundle());


        Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.material_transition_top_to_down);
        clDialogBase.startAnimation(slideDown);
        clDialogBase.setVisibility(View.VISIBLE);

        rtlDialogActivity.setOnClickListener(v -> {
            if(!loading)
                finish();
        });

        tvArchive.setOnClickListener(v -> {
            showLoading();
            PostArchiver postArchiver = new PostArchiver(this, postUrl, rtlPleasWaitDialog);
            postArchiver.processPost();

            FirebaseAnalytics.getInstance(this).logEvent("archive", new Bundle());
        });

        tvCaption.setOnClickListener(v -> {

            showLoading();

            CaptionCopier captionCopier = new CaptionCopier(this, postUrl, rtlPleasWaitDialog);
            captionCopier.copyCaption();

            FirebaseAnalytics.getInstance(this).logEvent("copy_caption", new Bundle());

        });

        tvDownload.setOnClickListener(v -> {
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            PostDownloader postDownloader = new PostDownloader(this, downloadManager, postUrl, rtlPleasWaitDialog);

            showLoading();
            // The cancel choices appear before the download starts, so the listener already holds
            // this postDownloader when the user taps cancel.
            showCancelOptions(postDownloader);
            postDownloader.download();

            FirebaseAnalytics.getInstance(this).logEvent("download_media", new Bundle());
        });

        tvRepost.setOnClickListener(v -> {
            openRepost();
        });

        tvShare.setOnClickListener(v -> {
            openShare();
        });

        tvProfile.setOnClickListener(v -> {
            showLoading();
            ProfileOpener profileOpener = new ProfileOpener(this, postUrl, rtlPleasWaitDialog);
            profileOpener.openProfile();
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Counting happens in onStop, so every time the screen leaves view adds one, not only the
        // first open.
        countDialogOpenAndMaybeRate();
    }

    void setupAds() {
        TextView tvRemoveAds = (TextView) findViewById(R.id.tv_remove_ads);
        LinearLayout lnAd = (LinearLayout) findViewById(R.id.ln_ad);
        // When "isShare" is true the ad container and the remove-ads link are both hidden and no
        // banner loads. Otherwise the link opens the shop intent and AdBanner fills the container.
        if(PrefsHelper.getBoolean("isShare", false)) {
            lnAd.setVisibility(View.GONE);
            tvRemoveAds.setVisibility(View.GONE);
        } else {
            tvRemoveAds.setOnClickListener(view ->
                    startActivity(new ShopIntentFactory().createShopIntent(DialogActivity.this))
            );
            AdBanner adBanner = new AdBanner(lnAd, DialogActivity.this);
            adBanner.loadAds();
        }
    }

    void setupAccounts() {
        // Clears a logged-in flag that has no stored username, so the row below never shows the
        // change-account option for an account with no name.
        if(PrefsHelper.getBoolean("isLoggedIn", false) && PrefsHelper.getString("account_username","").equals("")) {
            PrefsHelper.putBoolean("isLoggedIn", false);
        }

        lnAddAccount.setOnClickListener(view -> showAccountsDialog());

        lnChangeAccount.setOnClickListener(view -> showAccountsDialog());

        // An empty stored image URL falls back to the user placeholder, and a missing username
        // shows "Username".
        Glide.with(DialogActivity.this)
                .load(PrefsHelper.getString("account_profile_image", ""))
                .apply(RequestOptions.circleCropTransform())
                .apply(new RequestOptions().placeholder(R.mipmap.user))
                .into(ivUser);
        tvUsername.setText(PrefsHelper.getString("account_username", "Username"));
        if(PrefsHelper.getBoolean("isLoggedIn", false)) {
            lnChangeAccount.setVisibility(View.VISIBLE);
            lnAddAccount.setVisibility(View.GONE);
        } else {
            lnAddAccount.setVisibility(View.VISIBLE);
            lnChangeAccount.setVisibility(View.GONE);
        }
    }
}
