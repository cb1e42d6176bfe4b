/*
 * Hosts the app's main screen, where a pasted or typed link is sorted and handed to a matching
 * detail screen. The screen also holds the archive and gallery tabs, the account header, the ads
 * banner and the on/off switch for the background caption service. onCreate seeds defaults and a
 * demo post on first start, builds the pager, wires listeners and requests storage permission.
 * onResume re-applies the saved service state, re-reads the clipboard and refreshes the account
 * header. The switch handler, onResume and setupServiceSwitch share the "isActive" flag: the
 * service runs below Android 10, and only a pinned notification is shown from Android 10 on.
 */
package torrino.instacaption.newPackaging.views.activities.Main;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.suke.widget.SwitchButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;
import torrino.instacaption.newPackaging.data.models.post.ModelPost;
import torrino.instacaption.newPackaging.services.instacaptionService;
import torrino.instacaption.newPackaging.utils.AdBanner;
import torrino.instacaption.newPackaging.utils.AppConfig;
import torrino.instacaption.newPackaging.utils.VersionChecker;
import torrino.instacaption.newPackaging.utils.TimeHelper;
import torrino.instacaption.newPackaging.utils.PrefsHelper;
import torrino.instacaption.newPackaging.utils.ShopIntentFactory;
import torrino.instacaption.newPackaging.views.activities.dialogactivity.DialogActivity;
import torrino.instacaption.newPackaging.views.activities.profile.ProfileActivity;
import torrino.instacaption.newPackaging.views.activities.setting.SettingActivity;
import torrino.instacaption.newPackaging.views.activities.tv.TvDialogActivity;
import torrino.instacaption.newPackaging.views.dialogs.accounts.AccountsDialog;

import storage.db.AppDatabase;
import app.ui.tutorial.PostTutorialDialog;
import app.ui.tutorial.RestrictionDialog;
import app.ui.tutorial.TutorialsDialog;
import app.archive.ArchiveFragment;
import app.gallery2.GalleryFragment;
import app.ui.pager.TabPagerAdapter;

import ir.tapsell.plus.TapsellPlus;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Inherits from BaseActivity. Text is wrapped by Calligraphy in attachBaseContext, and Glide's
 * memory cache is cleared on destroy.
 */
public class MainActivity extends BaseActivity {

    /**********************/
    /*  BIND BUTTERKNIFE  */
    @BindView(R.id.et_postUrl_bar)
    EditText etUrl;
    @BindView(R.id.iv_past_postUrl_bar)
    ImageView ivPast;
    @BindView(R.id.button_getData) Button btnGetData;
    @BindView(R.id.iv_user_main) ImageView ivUser;
    @BindView(R.id.iv_settings_main) ImageView ivSettings;
    @BindView(R.id.iv_shop_main) ImageView ivShop;
    @BindView(R.id.tv_user_main) TextView tvUsername;
    @BindView(R.id.ln_changeAccount_main) LinearLayout lnChangeAccount;
    @BindView(R.id.ln_addAccount_main) LinearLayout lnAddAccount;
    @BindView(R.id.btn_tutorial_main) Button btnTutorial;
    @BindView(R.id.ln_btnRateApp_main) LinearLayout lnRate;
    /*********************/

    // GLOBAL VARIABLES
    int notificationId = 119 ;
    /**
     * Read by both paste helpers; set once in onCreate, before any listener or delayed task can
     * use it.
     */
    ClipboardManager clipboard;
    /**
     * Edits go to the same "instacaption" file that prefs reads, so a value read back with prefs
     * right after a commit shows the new value.
     */
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    /**
     * Built once so that startService, startForegroundService and stopService all target the same
     * service component.
     */
    private Intent serviceIntent;
    /**
     * Used both to post the pinned notification under notificationId and to cancel notifications
     * when the service is turned off.
     */
    NotificationManager notificationManager;

    /*************************** ON CREATE *********************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout must be set and ButterKnife bound before any bound view
        // field is touched, and the prefs, service intent and system services are fetched before
        // the first-start block and the listeners use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        ButterKnife.bind(this);
        // Initialises the TapsellPlus ad SDK before setupAds asks AdBanner to load a banner
        // further down.
        TapsellPlus.initialize(this, "YOUR_TAPSELL_PLUS_KEY");

        // get the shared preferences
        prefs = getSharedPreferences("instacaption", Context.MODE_PRIVATE);
        // A single editor instance is kept and reused by every method below; each batch of puts
        // ends in apply or commit.
        prefsEditor = prefs.edit();

        // service intent
        serviceIntent = new Intent(getApplicationContext(), instacaptionService.class);

        // notification manager
        notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Gets an instance of the Clipboard Service.
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // first start things
        if (prefs.getBoolean("isFirstStart", true)){
            // enable the instacaption service
            prefsEditor.putBoolean("isActive", true);
            // apply writes asynchronously, but the in-memory value is updated at once, so a later
            // read of "isActive" in this run already sees true.
            prefsEditor.apply();

            // create storage folders if sdk below 23
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Below Android 6 storage permission is granted at install, so the folders can be
                // made now. From 6 on this is skipped, since the runtime permission requested at
                // the end of onCreate may not have been granted yet.
                createStorageFolders();
            }
            /*************************************************/
            //save an example of post image to database
            ModelPost caption = new ModelPost();
            // Builds one demo entry so the archive tab is not empty on first launch; the image URL
            // carries the current "lang" value, for example "fa" gives a path ending in
            // "/fa/sample_post.jpg".
            caption.setUser("@demo_account");
            caption.setText(getResources().getString(R.string.archive_description));
            caption.setTime(new TimeHelper().getCurrentTime());
            caption.setDate(new TimeHelper().getCurrentDate());
            // Fixed id 1 for the demo row; the insert happens only inside the first-start branch,
            // so it runs once per fresh prefs file.
            caption.setId(1);
            caption.setCatLable("اینستاکپشن");
            caption.setProfilePicUrl("http://media.example/assets/res/profile_pic.gif");
            caption.setPostUrl("----------------------");
            caption.setPostPicUrl("http://media.example/assets/res/"
                    + PrefsHelper.getString("lang", "fa")
                    + "/sample_post.jpg");
            // The video URL is the literal text "null" rather than a Java null, and both loaded
            // flags start at 0 so the media is fetched on demand.
            caption.setPostVideoUrl("null");
            caption.setLocalMediaPath(".instacaption");
            caption.setIsLoadedVideo(0);
            caption.setIsLoadedImage(0);
            // update the db
            new AppDatabase(getApplicationContext()).insertCaption(caption);
            /*************************************************/
            //some things for reposter
            prefsEditor.putBoolean("isFirstStart", false);
            // These defaults are written together with clearing "isFirstStart" in one commit. If
            // anything above throws first, the flag stays true and the whole block runs again on
            // the next launch.
            prefsEditor.putBoolean("autoDownloadMedia", false);
            prefsEditor.putBoolean("autoLoadImages", true);
            prefsEditor.putBoolean("repostWithCaption", true);
            prefsEditor.putBoolean("repostWithSignator", true);
            prefsEditor.putBoolean("repostWithWatermark", true);
            prefsEditor.putBoolean("shareWithSignator", true);
            // commit is synchronous, so every first-start key is on disk before the welcome dialog
            // is shown.
            prefsEditor.commit();
            /*************************************************/

            // show welcome dialog
            showWelcomeDialog();

        } else{
            // show restriction tut
            showRestrictionTutorial();
        }

        // create TabPagerAdapter
        TabPagerAdapter mTabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // The tab order follows insertion order: archive is index 0 and gallery is index 1.
        mTabPagerAdapter.addFragment(new ArchiveFragment(), getResources().getString(R.string.main_archives));
        mTabPagerAdapter.addFragment(new GalleryFragment(), getResources().getString(R.string.main_downloads));
        // Set up the ViewPager with the sections adapter.
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(mTabPagerAdapter);
        // getCount() is 2 here, one past the last index. ViewPager clamps an out-of-range item to
        // count minus 1, so the screen opens on the gallery tab.
        viewPager.setCurrentItem(mTabPagerAdapter.getCount());
        // set up tab layout
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager builds one tab per adapter page and takes their titles from the
        // adapter. That is why applyTabFont can only run after this call.
        tabLayout.setupWithViewPager(viewPager);
        // initialize shared prefs
        PrefsHelper.init(this);
        // The custom font is applied only for "fa". It is also the default when no language is
        // stored, so a fresh install gets the custom tab font.
        if (PrefsHelper.getString("lang", "fa").equals("fa")){
            applyTabFont(tabLayout);
        }

        // check version
        new VersionChecker().checkVersion(this);

        //*************************** ON CLICK LISTENERS *********************************/

        // paste button on click listener
        ivPast.setOnClickListener(view -> pasteClipboard(etUrl));

        //on click on get data button
        btnGetData.setOnClickListener(view -> {
            // The raw field text is passed on untrimmed; openLink does its own trimming and empty
            // check.
            String url = etUrl.getText().toString();
            openLink(url);
        });

        //view tutorial button
        btnTutorial.setOnClickListener(view -> {
           // Uses the framework fragment manager, because TutorialsDialog is shown through
           // getFragmentManager, while AccountsDialog further down uses the support manager.
           TutorialsDialog dialog = new TutorialsDialog();
           dialog.show(getFragmentManager() ,"");
        });

        // rate will open bazaar
        lnRate.setOnClickListener(view -> rateOnBazaar());

        // setup account views
        setupAccountViews();

        // setup service switch
        setupServiceSwitch();

        // setup ads
        setupAds();

        // check if user upgraded app
        showChangelogIfUpgraded();

        // request for storage permission
        com.yanzhenjie.permission.AndPermission.with(this)
                .runtime()
                .permission(com.yanzhenjie.permission.Permission.Group.STORAGE)
                .onDenied(permissions -> {
                    // Permanently denied means the system will not show the prompt again. In that
                    // case the user gets a toast and is sent to the app's permission settings
                    // instead of being asked again.
                    if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(MainActivity.this, permissions)){
                        // permission denied, sorry
                        Toast.makeText(this,
                                "از بخش دسترسی های اینستاکپشن، دسترسی حافظه را فعال کنید", Toast.LENGTH_LONG)
                                .show();

                        // Opens the system settings page for this app so storage access can be
                        // turned on by hand.
                        com.yanzhenjie.permission.AndPermission.with(this)
                                .runtime()
                                .setting()
                                .start();
                    } else {
                        // permission denied, sorry
                        Toast.makeText(MainActivity.this,
                                getResources().getString(R.string.main_error_permission_denied), Toast.LENGTH_LONG)
                                .show();
                    }
                })
                .start();

    }

    /**
     * Any child activity that returns RESULT_OK triggers setupAds again, so a change to the
     * "isShare" flag made there takes effect without restarting this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // refresh the ads views on success
        if (resultCode == Activity.RESULT_OK){
            // Calling setupAds again re-reads "isShare": the ad area is hidden if it is now set,
            // or a new banner is loaded and the click listener re-set if it is not.
            setupAds();
        }
    }

    /**
     * Wraps the base context so Calligraphy can apply its fonts to views inflated by this
     * activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees Glide's in-memory bitmap cache, such as the circle-cropped profile image, when the
        // screen is destroyed.
        Glide.get(getApplicationContext()).clearMemory();
    }

    /*************************** ON RESUME *********************************/
    @Override
    protected void onResume() {
        // Runs on every return to the screen, so a toggle made in settings or elsewhere is applied
        // here. Note that "isActive" defaults to false in this read, while the switch code
        // defaults it to true.
        super.onResume();
        // if its deactivated
        if (!prefs.getBoolean("isActive", false)){
            // From Android 10 the service is never started by this class, so turning it off only
            // removes the pinned notification. Below 10 the running service itself is stopped.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                notificationManager.cancel(notificationId);
            } else {
                stopService(serviceIntent);
            }
        } else {
            // is active
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

                // On Android 10 and above "active" is shown only as the pinned notification.
                // Posting it again with the same tag and id replaces the old one rather than
                // adding a second.
                showForegroundNotification();

            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                // start foreground service. For api 26 and above
                startForegroundService(serviceIntent);
            } else {
                // start as normal
                startService(serviceIntent);
            }
        }

        // paste instagram url from clipboard
        new Handler().postDelayed(() -> {
            // The clipboard read is delayed 350 ms rather than done inline in onResume. From
            // Android 10 only the app with input focus may read the clipboard, and the window may
            // not have focus yet during resume.
            pasteInstagramLink(etUrl);
        }, 350);

        // set user image and username
        Glide
                .with(MainActivity.this)
                .load(PrefsHelper.getString("account_profile_image",""))
                .apply(RequestOptions.circleCropTransform())
                .apply(new RequestOptions().placeholder(R.mipmap.user))
                .into(ivUser);
        // set username
        tvUsername.setText(PrefsHelper.getString("account_username", "Username"));
        // views
        if (PrefsHelper.getBoolean("isLoggedIn", false)){
            // A logged-in user sees the change-account row and an anonymous one the add-account
            // row. Exactly one of the two is visible after either branch.
            lnChangeAccount.setVisibility(View.VISIBLE);
            lnAddAccount.setVisibility(View.GONE);
        } else {
            lnAddAccount.setVisibility(View.VISIBLE);
            lnChangeAccount.setVisibility(View.GONE);
        }
    }
    /*************************** END ON RESUME *********************************/

    /*************************** CUSTOMIZE TAB FONTS *********************************/
    private void applyTabFont(TabLayout tabLayout) {
        // The font path comes from a string resource, so the asset file can be swapped without
        // changing this method.
        Typeface font = Typeface.createFromAsset(getAssets(),
                getResources().getString(R.string.font_path_fa));

        // loop all tab and set type face
        ViewGroup viewGroup = (ViewGroup) tabLayout.getChildAt(0);
        // Relies on TabLayout's view tree: child 0 is the strip holding one ViewGroup per tab, and
        // each tab view holds the title TextView among its children.
        int tabsCount = viewGroup.getChildCount();

        // Walks each tab and then each tab child. Only TextView children get the typeface, so
        // icons or other views inside a tab are left as they are.
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) viewGroup.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();

            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(font);
                }
            }
        }
    }
    /*************************** END CUSTOMIZE TAB FONTS *********************************/

    /*************************** OPEN CLICKED LINK *********************************/
    private void openLink(String url) {
        // Each branch below calls classifyLink again on the same trimmed text. Every call returns
        // the same code, so only one branch runs, and each one logs its own analytics event or
        // none.
        Intent intent;
        Bundle bundle;
        // if input url was empty
        if (url.trim().isEmpty()) {
            // this is the input url section
            Toast.makeText(this, getResources()
                    .getString(R.string.main_enter_url_first), Toast.LENGTH_LONG)
                    .show();
            // send status and type
            bundle = new Bundle();
            // An empty or whitespace-only field never reaches classifyLink; it is logged as status
            // "empty".
            bundle.putString("status", "empty");
            bundle.putString("type", "post");
            FirebaseAnalytics.getInstance(this).logEvent("get_manual", bundle);
        }
        else{
            // check the inserted url
            try{
                if (classifyLink(url.trim()) == 1){
                    // goto post
                    intent = new Intent(MainActivity.this, DialogActivity.class);
                    // The new-task and clear-task flags start the target on a fresh task, which
                    // removes this activity from the back stack.
                    intent.putExtra("link", url.contains("/?") ? url.split("\\?")[0].trim() : url.trim());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    // send status and type
                    bundle = new Bundle();
                    bundle.putString("status", "correct");
                    bundle.putString("type", "post");
                    FirebaseAnalytics.getInstance(this).logEvent("get_manual", bundle);
                }
                // goto profile
                else if (classifyLink(url.trim()) == 2) {
                    intent = new Intent(MainActivity.this, ProfileActivity.class);
                    intent.putExtra("link", "https://www.instagram.com/"
                            + url.trim().split("com/")[1]);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    // send status and type
                    bundle = new Bundle();
                    bundle.putString("status", "correct");
                    bundle.putString("type", "profile");
                    FirebaseAnalytics.getInstance(this).logEvent("get_manual", bundle);
                } else if (classifyLink(url.trim()) == 3){
                    // Code 3 is text of 30 or more characters with no "/" and no space, which is
                    // treated as a bare username and appended to the profile base URL.
                    intent = new Intent(MainActivity.this, ProfileActivity.class);
                    intent.putExtra("link", "https://www.instagram.com/" + url.trim());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    // send status and type
                    bundle = new Bundle();
                    bundle.putString("status", "correct");
                    bundle.putString("type", "profile_direct_username");
                    FirebaseAnalytics.getInstance(this).logEvent("get_manual", bundle);
                } else if (classifyLink(url.trim()) == 4){
                    // open tv activity
                    intent = new Intent(MainActivity.this, TvDialogActivity.class);
                    // Code 4 is a "/tv/" link; it goes to the TV screen with its query string left
                    // in place.
                    intent.putExtra("link", url.trim());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    // send status and type
                    bundle = new Bundle();
                    bundle.putString("status", "correct");
                    bundle.putString("type", "tv");
                    FirebaseAnalytics.getInstance(this).logEvent("get_manual", bundle);
                } else if (classifyLink(url.trim()) == 5){
                    // stories link
                    String cleanUrl = url.contains("/?") ? url.split("\\?")[0] : url;
                    String username = cleanUrl.split("/")[4];
                    Log.w(MainActivity.class.getSimpleName(), "username : " + username);
                    intent = new Intent(MainActivity.this, ProfileActivity.class);
                    intent.putExtra("username", username);
                    intent.putExtra("open_stories", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (classifyLink(url.trim()) == 6){
                    // profile_direct_username
                    intent = new Intent(MainActivity.this, ProfileActivity.class);
                    // Code 6 is text shorter than 30 characters that matched none of the URL
                    // patterns, for example "someuser". It gets the same profile URL build as code
                    // 3.
                    intent.putExtra("link", "https://www.instagram.com/" + url.trim());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // not instagram link
                    Toast.makeText(MainActivity.this,
                            getResources().getString(R.string.main_enter_correct_url),
                            Toast.LENGTH_SHORT)
                            .show();
                    // send status and type
                    bundle = new Bundle();
                    bundle.putString("status", "wrong");
                    FirebaseAnalytics.getInstance(this).logEvent("get_manual", bundle);
                }
            } catch (Exception e) {
                // Any exception in the branches above, such as an index out of range from a split,
                // ends the same way as an unrecognised link: a toast and a "wrong" event.
                Log.w(MainActivity.class.getSimpleName(), e.toString());
                // not instagram link
                Toast.makeText(MainActivity.this,
                        getResources().getString(R.string.main_enter_correct_url),
                        Toast.LENGTH_SHORT)
                        .show();
                // send status and type
                bundle = new Bundle();
                bundle.putString("status", "wrong");
                FirebaseAnalytics.getInstance(this).logEvent("get_manual", bundle);
            }
        }

    }
    /*************************** END OPEN CLICKED LINK *********************************/

    /*************************** PASTE MANUAL INSTAGRAM LINK  *********************************/
    // paste manual clipboard
    private void pasteClipboard(EditText targetEditText) {
        // An empty clipboard makes getPrimaryClip return null, and a non-text item makes getText
        // return null. Either one throws here, the empty catch swallows it, and the field is left
        // unchanged.
        try{
            ClipData clip = clipboard.getPrimaryClip(); //returns the primary clip of the ClipboardManager
            if (clip.getItemCount() > 0) {
                ClipData.Item item = clip.getItemAt(0); //returns the item at point 0
                CharSequence pasteData = item.getText(); //returns the text of the item at point 0
                // Copies any text, link or not. The automatic pasteInstagramLink below filters
                // instead.
                targetEditText.setText(pasteData.toString());
            }
        } catch (Exception e){

        }
    }
    // paste auto clipboard
    private void pasteInstagramLink(EditText targetEditText) {
        // Called from onResume, so the field is overwritten on each return to the screen, but only
        // when the clipboard text looks like a link. Null clips or text end in the empty catch.
        try{
            ClipData clip = clipboard.getPrimaryClip(); //returns the primary clip of the ClipboardManager
            if (clip.getItemCount() > 0) {
                ClipData.Item item = clip.getItemAt(0); //returns the item at point 0
                CharSequence pasteData = item.getText(); //returns the text of the item at point 0
                // A plain substring check: any text containing one of these markers anywhere, even
                // inside a longer message, is pasted whole into the field.
                if (pasteData.toString().contains("https://www.instagram.com/")
                        || pasteData.toString().contains("https://instagram.com/")
                        || pasteData.toString().contains("www.instagram.com/")
                        || pasteData.toString().contains("ig.me")) {
                    targetEditText.setText(pasteData.toString());
                }
            }
        } catch (Exception e){
        }
    }
    /*************************** END PASTE MANUAL INSTAGRAM LINK *********************************/

    /*************************** CLASSIFY LINK *********************************/
    private int classifyLink(String url){
        // Returns 0 to 6, matching the branches in openLink. The checks are ordered, so the first
        // match wins; for example a "/tv/" URL that also contains "ig.me/" is classed as 1, not 4.
        String code = url;
        Log.w(MainActivity.class.getSimpleName(), "text : " + url);
        // Text of 2 characters or fewer, or text with any space, is rejected as code 0 before any
        // pattern test.
        if (url.length() > 2 && !url.contains(" ")){

            // check for post
            if(url.contains("instagram.com/p/")
                    || url.contains("/reel/")
                    || url.contains("ig.me/")){
                // "/reel/" and "ig.me/" need no domain check, so for example "a/reel/b" is also
                // classed as a post.
                code = 1 + "";
            }
            // check for tv
            else if (url.contains("/tv/")){
                code = 4 + "";
            }
            // check for stories
            else if (url.contains("/stories/")){
                code = 5 + "";
            }
            // check for profile link
            else if(url.contains("instagram.com/")){
                code = 2 + "";
            }
            // check for direct username
            else if (url.length() < 30){
                // Reached only when no "instagram.com/" appears. Any such text under 30 characters
                // becomes 6, even if it contains "/", so the "/" test below only sees 30 or more
                // characters.
                code = 6 + "";
            }
            // check for username
            else if (url.contains("/")){
                // A long string with a slash but no known pattern is rejected with 0.
                code = 0 + "";
            } else {
                // A long string with no slash and no space falls through to 3, the bare-username
                // case.
                code = 3 + "";
            }
        } else {
            // wrong url
            code = 0 + "";
        }
        // Every branch above overwrites code with a digit, so the parse never sees the raw URL.
        return Integer.valueOf(code);
    }
    /*************************** END CLASSIFY LINK *********************************/

    /*************************** CHECK IS APP INSTALLED *********************************/
    private boolean isAppInstalled(String packageName, Context context) {
        // The lookup throws NameNotFoundException for a package that is not installed; that
        // exception is the false result here.
        PackageManager packageManager = context.getPackageManager();
        try {
            // The returned info is discarded; only whether the lookup succeeds matters.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /*************************** END CHECK IS APP INSTALLED *********************************/

    /*************************** SHOW NOTIFICATION*********************************/
    private void showForegroundNotification(){
        // Channels exist only from Android 8. This method is called only on Android 10 and above,
        // so the check always passes where it is used now.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String NOTIFICATION_CHANNEL_ID = "channel1";
            String channelName = "Run on background";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_MIN);
            // Minimum importance plus secret lockscreen visibility keep the notification out of
            // the status bar and off the lock screen, and no badge is shown. Creating a channel
            // that already exists is a no-op.
            chan.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            chan.setShowBadge(false);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            // Tapping brings back the existing instance of this screen: clear-top removes
            // activities above it and single-top reuses it instead of creating a new one.
            Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with no flags, so every call refers to the same PendingIntent for
            // this intent.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    0,
                    resultIntent,
                    0
            );

            RemoteViews notificationView =
                    new RemoteViews(getPackageName(), R.layout.notification_oreo);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

            mBuilder.setContentTitle("InstaCaption is running");
            mBuilder.setContentText("Tap to open");
            mBuilder.setSmallIcon(R.mipmap.tricker);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setOngoing(true);
            mBuilder.setColor(Color.WHITE);
            mBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            mBuilder.setCustomContentView(notificationView);
            mBuilder.setPriority(Notification.PRIORITY_MIN);
            Notification mNotification = mBuilder.build();
            // Posted under the tag "channel1" and id 119. Tag and id together name the
            // notification, so later calls replace this one.
            notificationManager.notify(NOTIFICATION_CHANNEL_ID, notificationId, mNotification);
        }
    }
    /*************************** END SHOW NOTIFICATION *********************************/

    /*************************** RATE ON BAZAAR*********************************/
    private void rateOnBazaar() {
        // save rated status
        prefsEditor.putBoolean("isRated", true);
        // "isRated" is saved before any store check, so it is set even if opening the store fails
        // below.
        prefsEditor.commit();

        // send the status and type
        Bundle bundle = new Bundle();
        bundle.putString("status", "correct");
        bundle.putString("type", "post");
        FirebaseAnalytics.getInstance(this).logEvent("get_manual", bundle);

        // Logs a "get_manual" event with post values as well as the plain "rated" event on each
        // tap.
        FirebaseAnalytics.getInstance(this).logEvent("rated", new Bundle());

        try {

            // if bazaar is installed
            if (isAppInstalled("com.farsitel.bazaar", getApplicationContext())) {
                // With the store app installed, an edit intent aimed at its package with its own
                // URI scheme opens the rating page for the app id in the URI.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setPackage("com.farsitel.bazaar");
                intent.setData(Uri.parse("bazaar://details?id=org.example.captionapp"));
                startActivity(intent);
            } else {
                Toast.makeText(MainActivity.this,
                        getResources().getString(R.string.shopping_install_bazaar),
                        Toast.LENGTH_SHORT)
                        .show();
                // open bazaar to install
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/install/?l=fa"));
                // Without the store app, a browser view of the store's install page is opened
                // after a toast. If no activity can handle it, the catch below shows a different
                // toast.
                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(MainActivity.this,
                    getResources().getString(R.string.rate_install_bazaar_for_rate),
                    Toast.LENGTH_SHORT)
                    .show();
            Log.w(MainActivity.class.getSimpleName(), e.toString());
        }
    }
    /*************************** END RATE ON BAZAAR *********************************/

    /*************************** SHOW WELCOME DIALOG *********************************/
    private void showWelcomeDialog(){
        // show restriction for android 10
        android.app.DialogFragment dialog;
        // Android 10 and above get the restriction dialog instead of the post tutorial, since from
        // 10 this screen keeps the service off.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
            dialog = new RestrictionDialog();
        } else {
            dialog = new PostTutorialDialog();
        }
        dialog.show(getFragmentManager(), "");
    }
    /*************************** END SHOW WELCOME DIALOG *********************************/

    /*************************** FUNCTION TO SETUP SERVICE SWITCH *********************************/
    private void setupServiceSwitch(){
        // Called again from its own switch listener after each toggle. Each call re-reads
        // "isActive", redraws the text and check state, and sets a new listener that replaces the
        // old one.
        SwitchButton switchActive = (SwitchButton) findViewById(R.id.switch_active);
        TextView tvActive = (TextView) findViewById(R.id.tv_active);
        View viewAndroid10 = findViewById(R.id.view_android_10);
        /**************** CHECK IF ANDROID 10 for access of service *********************/
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            // set the ui
            tvActive.setText(getResources().getString(R.string.main_set_enable));
            // On Android 10 and above the switch is forced off and disabled, so the user cannot
            // toggle it; the restriction view below is the only tap target.
            switchActive.setChecked(false);
            switchActive.setEnabled(false);
            // stop service
            if (prefs.getBoolean("isActive", true)){
                // Any saved "active" state is reset on Android 10 and above, and every
                // notification of this app is cancelled, the pinned one included.
                prefsEditor.putBoolean("isActive", false);
                prefsEditor.commit();
                notificationManager.cancelAll();
            }

            // show restriction view in android 10
            viewAndroid10.setVisibility(View.VISIBLE);
            // The overlay opens the restriction dialog on each tap; it is shown only on Android 10
            // and above.
            viewAndroid10.setOnClickListener(view -> {
                android.app.DialogFragment dialog = new RestrictionDialog();
                dialog.show(getFragmentManager() ,"");
            });

        } else {
        /********************** FOR OTHER THAN ANDROID 10 ******************************/
            // if its active
            if (prefs.getBoolean("isActive", true)){
                // Below Android 10 the switch mirrors the stored flag. A missing flag counts as
                // active here and shows the "disable" text.
                tvActive.setText(getResources().getString(R.string.main_set_disable));
                switchActive.setChecked(true);
            }
            else{ // if not active
                tvActive.setText(getResources().getString(R.string.main_set_enable));
                switchActive.setChecked(false);
            }
        }

        // The handler ignores isChecked and flips the stored flag instead, so the switch position
        // and the flag stay in step only because setupServiceSwitch redraws both after every
        // change.
        switchActive.setOnCheckedChangeListener((view, isChecked) -> {
            // is active
            if (prefs.getBoolean("isActive", true)) {
                // disable service
                prefsEditor.putBoolean("isActive", false);
                // commit rather than apply, so the setupServiceSwitch call at the end of this
                // handler reads the new value.
                prefsEditor.commit();

                // show toast for android 9 and below
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // send toast
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.main_service_disabled),
                            Toast.LENGTH_SHORT).show();
                }

                // stop the service
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // stop notification
                    notificationManager.cancelAll();
                } else{
                    // stop service older versions
                    stopService(serviceIntent);
                }
            }

            // if its deactivated
            else {
                // enable service
                prefsEditor.putBoolean("isActive", true);
                prefsEditor.commit();

                // show toast for android 9 and below
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // show toast
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.main_service_enabled),
                            Toast.LENGTH_SHORT)
                            .show();
                }

                // start service

                // show notification on android 10 and above, start service below
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // show notification
                    showForegroundNotification();
                } else {
                    // start service
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // for oreo and above
                        startForegroundService(serviceIntent);
                    } else {
                        // for normal
                        startService(serviceIntent);
                    }
                }
            }

            // ui stuff
            setupServiceSwitch();

        });
    }

    /*************************** END FUNCTION TO SETUP SERVICE SWITCH *********************************/
    /*************************** SHOW RESTRICTION TUTORIAL *********************************/
    private void showRestrictionTutorial() {
        // Shown on each launch after the first on Android 10 and above, unless
        // "showRestrictionTut" has been set to true. Nothing in this class writes that key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !prefs.getBoolean("showRestrictionTut", false)){
            new RestrictionDialog().show(getFragmentManager(), "");
        }
    }
    /*************************** END RESTRICTION TUTORIAL *********************************/

    /*************************** CHECK USER UPGRADE *********************************/
    private void showChangelogIfUpgraded() {
        // 0 means no version was ever stored. A stored value from 1 to 115 shows the changelog
        // once and is raised to 116; a stored 116 or 0 shows nothing.
        int lastVersion = prefs.getInt("lastVersionCode", 0);
        // For example a stored 110 passes both tests, so the dialog is shown and 116 is saved, and
        // later launches skip it. This class never writes the key outside this branch, so a fresh
        // install starts at 0 and never sees the dialog from here.
        if (lastVersion < 116 && lastVersion > 0){
            // save new version
            prefsEditor.putInt("lastVersionCode", 116);
            // Saved before the dialog is built, so the changelog is not shown again even if
            // building the dialog fails.
            prefsEditor.commit();

            // users update. Show what's new
            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this);

            final LayoutInflater factory = (LayoutInflater)
                    getSystemService(LAYOUT_INFLATER_SERVICE);

            // Passing a null parent means the header's root layout params are ignored; the view is
            // given to the builder as the whole dialog body.
            final View textEntryView = factory.inflate(R.layout.header_doalog_changelog, null);

            TextView txtChangeLog = (TextView) textEntryView.findViewById(R.id.txtChangeLog);

            txtChangeLog.setText(getResources().getString(R.string.change_log));

            builder.setView(textEntryView);
            builder.show();
        }
    }
    /*************************** END CHECK USER UPGRADE *********************************/

    /*************************** FUNCTION TO SETUP ACCOUNT VIEWS *********************************/
    private void setupAccountViews(){

        // The add and change rows open the same AccountsDialog with the same callback. The
        // callback re-reads the stored account image, username and login flag, so the header
        // matches whatever the dialog saved.
        lnAddAccount.setOnClickListener(view -> {
            // The result argument is not read; the callback relies only on the values
            // AccountsDialog leaves in PrefsHelper.
            AccountsDialog accountsDialog = new AccountsDialog(result -> {
                // load account image
                Glide
                        .with(MainActivity.this)
                        .load(PrefsHelper.getString("account_profile_image", ""))
                        .apply(RequestOptions.circleCropTransform())
                        .apply(new RequestOptions().placeholder(R.mipmap.user))
                        .into(ivUser);
                // load account username
                tvUsername.setText(PrefsHelper.getString("account_username", "Username"));

                if (PrefsHelper.getBoolean("isLoggedIn", false)){
                    lnChangeAccount.setVisibility(View.VISIBLE);
                    lnAddAccount.setVisibility(View.GONE);
                } else {
                    lnAddAccount.setVisibility(View.VISIBLE);
                    lnChangeAccount.setVisibility(View.GONE);
                }
            });
            accountsDialog.show(getSupportFragmentManager() ,"");
        });

        // Same refresh as the add-account callback, kept separate so each row has its own
        // listener.
        lnChangeAccount.setOnClickListener(view -> {
            AccountsDialog accountsDialog = new AccountsDialog(result -> {
                // load account image
                Glide
                        .with(MainActivity.this)
                        .load(PrefsHelper.getString("account_profile_image", ""))
                        .apply(RequestOptions.circleCropTransform())
                        .apply(new RequestOptions().placeholder(R.mipmap.user))
                        .into(ivUser);
                // load account username
                tvUsername.setText(PrefsHelper.getString("account_username", "Username"));

                if (PrefsHelper.getBoolean("isLoggedIn", false)){
                    lnChangeAccount.setVisibility(View.VISIBLE);
                    lnAddAccount.setVisibility(View.GONE);
                } else {
                    lnAddAccount.setVisibility(View.VISIBLE);
                    lnChangeAccount.setVisibility(View.GONE);
                }
            });
            accountsDialog.show(getSupportFragmentManager(), "");
        });


        // setup settings
        ivSettings.setOnClickListener(view -> {
            // Clears the shared AppConfig ban flag each time settings is opened, before the
            // settings screen starts.
            AppConfig.getInstance().isBanned = false;
            Intent settingsIntent = new Intent(MainActivity.this, SettingActivity.class);
            startActivity(settingsIntent);
        });

        /**************  SHOP BUTTON **********************/
        ivShop.setOnClickListener(view -> {
            // show shopping
            startActivity(new ShopIntentFactory().createShopIntent(MainActivity.this));
        });
        /*****************  END SHOP BUTTON *******************/

        // reset login state when no username is stored
        if (PrefsHelper.getBoolean("isLoggedIn", false) && PrefsHelper.getString("account_username", "").equals("")){
            // Clears the login flag when it is set but no username is stored, so the header below
            // shows add-account instead of an empty change-account row.
            PrefsHelper.putBoolean("isLoggedIn", false);
        }

        // load account image
        Glide
                .with(MainActivity.this)
                .load(PrefsHelper.getString("account_profile_image", ""))
                .apply(RequestOptions.circleCropTransform())
                .apply(new RequestOptions().placeholder(R.mipmap.user)) //loading image
                .into(ivUser); //destination

        // load account username
        tvUsername.setText(PrefsHelper.getString("account_username", "Username"));

        // Same visibility rule as in onResume, applied once at start so the header is right before
        // the first resume.
        if (PrefsHelper.getBoolean("isLoggedIn", false)){
            lnChangeAccount.setVisibility(View.VISIBLE);
            lnAddAccount.setVisibility(View.GONE);
        } else {
            lnAddAccount.setVisibility(View.VISIBLE);
            lnChangeAccount.setVisibility(View.GONE);
        }
    }
    /*************************** END FUNCTION TO SETUP ACCOUNT VIEWS *********************************/

    /*************************** FUNCTION TO SETUP ADS BANNER *********************************/
    private void setupAds(){
        // Both views are looked up on each call because setupAds runs again from onActivityResult.
        TextView tvRemoveAd = (TextView) findViewById(R.id.tv_remove_ads);
        LinearLayout lnAd = (LinearLayout) findViewById(R.id.ln_ad);
        // hide ads when the "isShare" flag is set
        if (prefs.getBoolean("isShare", false)){
            // When "isShare" is true the banner, the remove-ads text and the shop icon are all
            // hidden and no ad is requested.
            lnAd.setVisibility(View.GONE);
            tvRemoveAd.setVisibility(View.GONE);
            ivShop.setVisibility(View.GONE);
        } else {
            // load ads banner
            tvRemoveAd.setOnClickListener(view -> {
                Intent intent = new ShopIntentFactory().createShopIntent(MainActivity.this);
                startActivity(intent);
            });

            // A new AdBanner is built for the container on each call, so each call from
            // onActivityResult requests another banner.
            new AdBanner(lnAd, this).loadAds();
        }
    }
    /*************************** END FUNCTION TO SETUP ADS BANNER *********************************/

    /*************************** FUNCTION TO CREATE NEEDED STORAGE FOLDERS *********************************/
    private void createStorageFolders() {
        // create dir for instacaption
        try{
            // The root folder is made first because mkdir creates only the last path segment; the
            // three subfolders below would fail without it.
            File instaCaptionDir = new File(Environment.getExternalStorageDirectory() + "/InstaCaption");
            if (! instaCaptionDir.exists()){
                // mkdir's boolean result is not checked, and exceptions end in the empty catch, so
                // a failure here is silent and later folders are still attempted unless an
                // exception was thrown.
                instaCaptionDir.mkdir();
            }

            // create dir for instacaption images
            File instaCaptionImagesDirs = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/InstaCaption images");
            if (! instaCaptionImagesDirs.exists()){
                instaCaptionImagesDirs.mkdir();
            }

            // create dir for instacaption videos
            File instaCaptionVideoDir = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/InstaCaption videos");
            if (! instaCaptionVideoDir.exists()){
                instaCaptionVideoDir.mkdir();
            }

            // create dir for cache media
            File instaCaptionCacheDir = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache");

            if (! instaCaptionCacheDir.exists()){
                instaCaptionCacheDir.mkdir();
            }
        }catch (Exception e){

        }
    }
    /*************************** END FUNCTION TO CREATE NEEDED STORAGE FOLDERS *********************************/

}
