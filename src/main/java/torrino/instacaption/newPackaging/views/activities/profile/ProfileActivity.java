/*
 * Shows one account's profile in a dialog-styled screen. onCreate reads the link or username from
 * the intent extras, wires the buttons and calls fetchProfile. The Retrofit callback from
 * fetchProfile passes the response to handleProfileResponse, which fills biography, externalUrl,
 * hdProfilePicUrl, userId and isPrivate. The button listeners read those fields later, so the copy
 * and story buttons do nothing until the response arrives. Sharing, saving the picture and signing
 * in need the "isShare" preference and otherwise open the shop. Failed requests go through
 * showError, which closes the screen, and onStop counts closings to sometimes open the rating
 * screen.
 */
package torrino.instacaption.newPackaging.views.activities.profile;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.squareup.picasso.Picasso;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;
import torrino.instacaption.newPackaging.utils.AdBanner;
import torrino.instacaption.newPackaging.utils.AppConfig;
import torrino.instacaption.newPackaging.utils.PrefsHelper;
import torrino.instacaption.newPackaging.utils.TapsellAds;
import torrino.instacaption.newPackaging.utils.VersionChecker;
import torrino.instacaption.newPackaging.utils.ShopIntentFactory;
import torrino.instacaption.newPackaging.utils.download2.DownloadHelper;
import torrino.instacaption.newPackaging.utils.download.StoryFetcher;
import torrino.instacaption.newPackaging.utils.useragent.UserAgentProvider;
import torrino.instacaption.newPackaging.views.activities.login.instagram.LoginActivity;
import torrino.instacaption.newPackaging.views.activities.rate.RateActivity;

import network.remote.instagram.api.client.InstagramApi;
import network.remote.instagram.api.client.RetrofitClient;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileActivity extends BaseActivity {

    ConstraintLayout dialogLayout;
    RelativeLayout baseLayout;
    RelativeLayout pleaseWaitLayout;
    ImageView profileImage;
    TextView userIdView;
    TextView fullNameView;
    TextView bioView;
    TextView openStoryButton;
    TextView shareButton;
    TextView saveMediaButton;
    TextView copyCaptionButton;
    TextView copyWebsiteButton;
    /**
     * Holds the raw "biography" value. org.json's getString turns a JSON null into the text
     * "null", so that string is checked for here and in the copy listener.
     */
    private String biography;
    private String fullName;
    /**
     * profilePicUrl is the picture shown on screen. hdProfilePicUrl comes from a separate response
     * field and is only used by the save button.
     */
    private String profilePicUrl;
    private String hdProfilePicUrl;
    private String sourceLink;
    private String externalUrl;
    private DownloadManager downloadManager;

    private String userId;
    private String username;
    /**
     * A Boolean rather than a boolean: null means the profile has not loaded yet, and the story
     * listener returns early on null.
     */
    private Boolean isPrivate;
    /**
     * Only read by the background click listener. While it is true, tapping outside the card does
     * not close the activity.
     */
    private Boolean isLocked = false;

    /**
     * When true, handleProfileResponse presses the story button itself as soon as the profile has
     * loaded.
     */
    private boolean openStories;

    private Animation slideAnimation;

    /**
     * Public entry point that only delegates to fetchProfile, which starts the network request.
     */
    public void loadProfile(String url) {
        fetchProfile(url);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context so Calligraphy can apply its custom fonts to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_profile_activity);
        Bundle extras = getIntent().getExtras();
        // Extras are read only inside this check. If it fails, sourceLink and username stay null
        // and openStories stays false.
        if (getExternalCacheDir().exists()) {
            sourceLink = extras.getString("link");
            // A missing "username" extra becomes an empty string, not null.
            username = extras.getString("username", "");
            openStories = extras.getBoolean("open_stories", false);
        }

        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        FirebaseAnalytics.getInstance(this).logEvent("opened_profile_activity",new Bundle());

        // Copies the saved settings into the shared AppConfig instance so other code sees the
        // user's choices. Each key has its own default, for example true for "autoLoadImages" and
        // false for "isActiveWatermark".
        AppConfig.getInstance().autoDownloadMedia = PrefsHelper.getBoolean("autoDownloadMedia", false);
        AppConfig.getInstance().autoLoadImages = PrefsHelper.getBoolean("autoLoadImages", true);
        AppConfig.getInstance().repostWithCaption = PrefsHelper.getBoolean("repostWithCaption", true);
        AppConfig.getInstance().repostWithSignator = PrefsHelper.getBoolean("repostWithSignator", true);
        AppConfig.getInstance().repostWithWatermark = PrefsHelper.getBoolean("repostWithWatermark", true);
        AppConfig.getInstance().shareWithSignator = PrefsHelper.getBoolean("shareWithSignator", true);
        AppConfig.getInstance().isActiveWatermark = PrefsHelper.getBoolean("isActiveWatermark", false);
        AppConfig.getInstance().watermarkText = PrefsHelper.getString("watermarkText", "");

        VersionChecker versionChecker = new VersionChecker();
        versionChecker.checkVersion(this);

        // Users with the "isShare" flag get no ad strip and no remove-ads label. Everyone else
        // gets a remove-ads label that logs an event and opens the shop.
        if (PrefsHelper.getBoolean("isShare", false)) {
            TextView tv_remove = findViewById(R.id.tv_remove_ads);
            LinearLayout ln_ads = findViewById(R.id.ln_ad);
            tv_remove.setVisibility(View.GONE);
            ln_ads.setVisibility(View.GONE);
        } else {
            TextView tv_remove = findViewById(R.id.tv_remove_ads);
            tv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalytics.getInstance(ProfileActivity.this).logEvent("remove_ad_button",new Bundle());

                    Intent intent = new ShopIntentFactory().createShopIntent(ProfileActivity.this);
                    startActivity(intent);
                }
            });
        }

        if (!PrefsHelper.getBoolean("isShare", false)) {

            // The footer is inflated with no parent. Its only wiring here is a button that opens
            // the shop.
            @SuppressLint("InflateParams") RelativeLayout footer = (RelativeLayout)
                    getLayoutInflater().inflate(R.layout.item_footer_dialig_activity, null);
            @SuppressLint({"CutPasteId", "LocalSuppress"})
            Button btn = footer.findViewById(R.id.btnGotoShopDialogActivity);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new ShopIntentFactory().createShopIntent(ProfileActivity.this);
                    startActivity(intent);
                }
            });

        }

        dialogLayout = findViewById(R.id.cl_dialog_profile);
        LinearLayout linearLayout = findViewById(R.id.linearLayout1);
        baseLayout = findViewById(R.id.rtlBase);
        pleaseWaitLayout = findViewById(R.id.rtlPleasWait);
        profileImage = findViewById(R.id.imgProfileDialog);
        userIdView = findViewById(R.id.txtNumberId);
        fullNameView = findViewById(R.id.txtFullName);
        bioView = findViewById(R.id.txtBio);
        shareButton = findViewById(R.id.txtDialogShare);
        saveMediaButton = findViewById(R.id.txtDialogSaveMedia);
        copyCaptionButton = findViewById(R.id.txtDialogCopyCaption);
        copyWebsiteButton = findViewById(R.id.txtDialogCopyWebsite);
        openStoryButton = findViewById(R.id.txtOpenStory);

        // The banner is given the same ad container that the "isShare" branch above may already
        // have hidden.
        LinearLayout adLayoutMain = findViewById(R.id.ln_ad);
        AdBanner adBanner = new AdBanner(adLayoutMain, ProfileActivity.this);
        adBanner.loadAds();

        // A single animation instance is started on both layouts here and reused later by
        // loadStories.
        this.slideAnimation = AnimationUtils.loadAnimation(this, R.anim.material_transition_top_to_down);

        baseLayout.startAnimation(slideAnimation);
        baseLayout.setVisibility(View.VISIBLE);
        pleaseWaitLayout.startAnimation(slideAnimation);

        // Tapping the dimmed background acts as the dialog's dismiss gesture.
        dialogLayout.setOnClickListener(v -> {
            if (!isLocked) {
                finish();
            }
        });

        shareButton.setOnClickListener(v -> {
            FirebaseAnalytics.getInstance(this).logEvent("profile_share_url",new Bundle());

            if (!PrefsHelper.getBoolean("isShare", false)) {
                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.main_error_purchase_to_use_this_item),
                        Toast.LENGTH_SHORT).show();
                Intent intent = new ShopIntentFactory().createShopIntent(ProfileActivity.this);
                startActivity(intent);
            } else {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://instagram.com/" + username);
                startActivity(Intent.createChooser(share, getResources().getString(R.string.main_items_dialog_share)));
                finish();
            }
        });

        saveMediaButton.setOnClickListener(v -> {
            FirebaseAnalytics.getInstance(this).logEvent("profile_download_avater",new Bundle());

            // Drops a query string from the username and stores the result back in the field, so
            // "abc?x=1" becomes "abc" for this tap and for later ones.
            if (username.contains("?")) {
                username = username.split("\\?")[0];
            }

            if (!PrefsHelper.getBoolean("isShare", false)) {
                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.main_error_purchase_to_use_this_item),
                        Toast.LENGTH_SHORT).show();
                Intent intent = new ShopIntentFactory().createShopIntent(ProfileActivity.this);
                startActivity(intent);
            } else {
                // Uses hdProfilePicUrl, which stays null until handleProfileResponse has run. The
                // activity finishes straight after, and the toast is still shown.
                new DownloadHelper(ProfileActivity.this,
                        downloadManager, hdProfilePicUrl, username, true, false);
                finish();

                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.profile_download_picture_started),
                        Toast.LENGTH_SHORT).show();
            }
        });

        copyCaptionButton.setOnClickListener(v -> {
            FirebaseAnalytics.getInstance(this).logEvent("profile_copy_caption",new Bundle());

            // Until the profile has loaded there is no bio to copy, so the tap does nothing.
            if (biography == null) return;
            // The text "null" means the response held a JSON null, so a message is shown and the
            // screen stays open.
            if (!biography.equals("null")) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("instacaption", biography);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.profile_bio_copied_to_clipboard),
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.profile_bio_not_exist),
                        Toast.LENGTH_SHORT).show();
            }
        });
        copyWebsiteButton.setOnClickListener(v -> {
            FirebaseAnalytics.getInstance(this).logEvent("profile_copy_website",new Bundle());

            // externalUrl is null until the profile loads, so an early tap does nothing.
            if (externalUrl == null) return;
            if (!externalUrl.equals("null")) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("instacaption", externalUrl);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.profile_website_copied_to_clipboard),
                        Toast.LENGTH_SHORT).show();
                finish();
                // The ad helper is constructed after finish() has been called. finish() only
                // schedules the close, so this line still runs.
                new TapsellAds(ProfileActivity.this);
            } else {
                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.profile_website_not_exist),
                        Toast.LENGTH_SHORT).show();
            }
        });

        openStoryButton.setOnClickListener(v -> {
            FirebaseAnalytics.getInstance(this).logEvent("profile_story_view",new Bundle());

            // Until the profile has loaded, neither its privacy nor its id is known.
            if (isPrivate == null) return;
            // Private accounts show the sign-in title as a toast. Signed-in users then go on to
            // load stories; everyone else gets the sign-in dialog instead.
            if (isPrivate) {
                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.profile_signin_title),
                        Toast.LENGTH_SHORT).show();
                if (!isLoggedIn()) {
                    showSignInDialog();
                    return;
                }
            }

            // userId is the "pk" value set by handleProfileResponse. For public accounts no login
            // is needed.
            loadStories(userId);
        });

        // The username is the fourth segment of the profile link
        String url;
        if (sourceLink != null) {
            url = username = sourceLink.split("/")[3];
        } else {
            url = username;
        }
        // The username is passed as the url argument that InstagramApi.getProfile receives.
        loadProfile(url);
    }

    /**
     * Called only from the request failure callbacks. The activity always finishes, even when
     * there is no message to show.
     */
    private void showError(Throwable t) {
        if (t != null && t.getMessage() != null) {
            String errorMsg;
            // A cancelled call gets a fixed, hard-coded message. A message containing "Unable", as
            // a failed host lookup produces, asks the user to connect to the internet. Anything
            // else gets the generic error string.
            if (t.getMessage().contains("Canceled")) {
                errorMsg = "درخواست لغو شد";
            } else if (t.getMessage().contains("Unable")) {
                errorMsg = getResources().getString(R.string.main_connect_device_to_internet);
            } else {
                errorMsg = getString(R.string.main_error_occurred);
            }
            Toast.makeText(ProfileActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * Expects a JSON body with a top-level "user" object. A missing key, a wrong type or an empty
     * picture array throws JSONException, which shows a toast and closes the screen. An
     * unsuccessful response only shows a toast, leaving the wait layout visible.
     */
    private void handleProfileResponse(Response<String> response) {
        if (response.isSuccessful() && response.body() != null) {
            try {
                JSONObject json = new JSONObject(response.body());
                JSONObject user = json.getJSONObject("user");
                // Every field is assigned before any view is touched, so the button listeners
                // never see a partly loaded profile after this block succeeds.
                userId = user.getString("pk");
                fullName = user.getString("full_name");
                biography = user.getString("biography");
                // Takes the first entry of "hd_profile_pic_versions" for display, while the
                // separate "hd_profile_pic_url_info" url is kept for the save button.
                profilePicUrl = user.getJSONArray("hd_profile_pic_versions")
                        .getJSONObject(0).getString("url");
                hdProfilePicUrl = user.getJSONObject("hd_profile_pic_url_info")
                        .getString("url");
                externalUrl = user.getString("external_url");
                isPrivate = user.getBoolean("is_private");


                // Hides the views whose JSON value was null, instead of showing the literal text
                // "null".
                if (fullName.equals("null")) {
                    fullNameView.setVisibility(View.GONE);
                }
                if (biography.equals("null")) {
                    bioView.setVisibility(View.GONE);
                }

                try {
                    // Reads "pk" again as a long to format it with US grouping, so 1234567 shows
                    // as "1,234,567". If this fails, the label keeps whatever text the layout gave
                    // it.
                    String userIdText = getResources().getString(R.string.profile_user_id_title) + " " + NumberFormat.getNumberInstance(Locale.US).format(user.getLong("pk"));
                    userIdView.setText(userIdText);
                } catch (Exception ignored) {
                }

                fullNameView.setText(fullName);
                bioView.setText(biography);
                // Picasso loads the image asynchronously into profileImage, and onDestroy cancels
                // the request.
                Picasso.with(getApplicationContext()).load(profilePicUrl).into(profileImage);

                // The wait layout is hidden only after the views are filled, so the user never
                // sees an empty card.
                pleaseWaitLayout.setVisibility(View.GONE);
                pleaseWaitLayout.clearAnimation();


                // performClick runs the story listener now that isPrivate is set, so an automatic
                // open goes through the same privacy and login checks as a tap.
                if (openStories) {
                    openStoryButton.performClick();
                }
            } catch (JSONException e) {
                Toast.makeText(ProfileActivity.this, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(ProfileActivity.this, "درخواست موفقیت آمیز نبود", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the wait layout again with the shared slide animation. StoryFetcher receives that
     * layout together with the id and the privacy flag.
     */
    private void loadStories(String userId) {
        baseLayout.clearAnimation();
        pleaseWaitLayout.setVisibility(View.VISIBLE);
        pleaseWaitLayout.startAnimation(slideAnimation);

        StoryFetcher storyFetcher = new StoryFetcher(this, pleaseWaitLayout, userId, isPrivate);
        storyFetcher.loadStories();
    }

    private void fetchProfile(String url) {
        Call<String> profileCall;
        // Signed-in users send their saved "sessionid" cookie with a fixed user agent; a missing
        // id falls back to "---". Otherwise UserAgentProvider supplies both the user agent and the
        // cookie. Both callbacks route to the same two handlers.
        if (isLoggedIn()) {
            profileCall = RetrofitClient.getRetrofit().create(InstagramApi.class).getProfile(url,
                    "Instagram 9.5.1 (Android 4.1; Linux; Opera Mobi/ADR-1111101157; U; en-US) Presto/2.9.201 Version/12.02",
                    "sessionid=" + PrefsHelper.getString("sessionid", "---"));

            profileCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    handleProfileResponse(response);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    showError(t);
                }
            });
        } else {
            profileCall = RetrofitClient.getRetrofit().create(InstagramApi.class).getProfile(url,
                    new UserAgentProvider().getUserAgent(),
                    new UserAgentProvider().getCookie());

            profileCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    handleProfileResponse(response);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    showError(t);
                }
            });
        }
    }

    /**
     * Login state is only this saved flag; no session is checked.
     */
    private boolean isLoggedIn() {
        return PrefsHelper.getBoolean("isLoggedIn", false);
    }

    private void showSignInDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.profile_signin_title));
        builder.setMessage(getResources().getString(R.string.profile_signin_description));
        // Without "isShare" the tap opens the shop and this screen stays open. With the flag it
        // opens the login screen and closes this one.
        builder.setPositiveButton(getResources().getString(R.string.profile_signin_yes), (di, i) -> {
            if (!PrefsHelper.getBoolean("isShare", false)) {
                Toast.makeText(this, getResources().getString(R.string.main_error_purchase_to_use_this_item),
                        Toast.LENGTH_SHORT).show();
                Intent intent = new ShopIntentFactory().createShopIntent(this);
                startActivity(intent);
            } else {
                startActivity(new Intent(ProfileActivity.this, LoginActivity.class));
                finish();
            }
        });
        // Cancel only closes the dialog, leaving the profile on screen.
        builder.setNegativeButton(getResources().getString(R.string.profile_signin_cancel), (di, i) -> di.dismiss());
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any picture load still pending so Picasso does not write into the view of a
        // destroyed activity.
        Picasso.with(profileImage.getContext()).cancelRequest(profileImage);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The counter grows on every stop, including when another screen such as the shop covers
        // this one, not only when the dialog closes.
        PrefsHelper.putInt("dialogCount", (PrefsHelper.getInt("dialogCount", 0) + 1));
        int dialogCount = PrefsHelper.getInt("dialogCount", 0);
        // The rating screen opens only when the new count hits one of the listed values and the
        // user has not rated yet. For example, the fifth stop opens it, and counts past 300 never
        // do.
        if ((dialogCount == 5|| dialogCount == 25 || dialogCount == 38 || dialogCount ==50 ||
                dialogCount == 70 ||dialogCount == 100 || dialogCount == 140 ||dialogCount == 190 || dialogCount == 250 ||
                dialogCount == 300) && !PrefsHelper.getBoolean("isRated", false)) {
                startActivity(new Intent(ProfileActivity.this, RateActivity.class));
        }
}
}
