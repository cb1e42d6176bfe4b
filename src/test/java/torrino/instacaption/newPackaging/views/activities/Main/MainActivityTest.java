/*
 * Drives MainActivity through Robolectric and checks the results in shared preferences, the
 * AppDatabase, the fragment manager, started intents and toasts. It covers the first-start
 * defaults, which dialogs appear, how text in the URL bar is routed to other activities, the tabs,
 * the account header, the settings, shop and rate rows, the change log and the service switch.
 * Most tests use startMainAgain, so the first-start path (sample archive entry and welcome dialog)
 * is skipped. One test changes the static SDK_INT, and restoreSdk puts it back after every test,
 * so test order does not matter.
 */
package torrino.instacaption.newPackaging.views.activities.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.archive.ArchiveFragment;
import app.gallery2.GalleryFragment;
import app.ui.pager.TabPagerAdapter;
import app.ui.tutorial.PostTutorialNewDialog;
import app.ui.tutorial.PreviewPostTutorialDialog;
import app.ui.tutorial.ProfileTutorialDialog;
import app.ui.tutorial.RestrictionDialog;
import app.ui.tutorial.StoryTutorialDialog;
import app.ui.tutorial.TutorialsDialog;
import app.ui.tutorial.TvTutorialDialog;
import storage.db.AppDatabase;
import torrino.instacaption.AppTestBase;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.data.models.post.ModelPost;
import torrino.instacaption.newPackaging.services.instacaptionService;
import torrino.instacaption.newPackaging.views.activities.dialogactivity.DialogActivity;
import torrino.instacaption.newPackaging.views.activities.profile.ProfileActivity;
import torrino.instacaption.newPackaging.views.activities.setting.SettingActivity;
import torrino.instacaption.newPackaging.views.activities.shop.ShopBazaarActivity;
import torrino.instacaption.newPackaging.views.activities.tv.TvDialogActivity;

public class MainActivityTest extends AppTestBase {

    /**
     * Launches with an empty intent, so no link extra is present, and returns the activity held by
     * the controller that launch hands back.
     */
    private static MainActivity startMain() {
        return launch(MainActivity.class, new Intent()).get();
    }

    private static MainActivity startMainAgain() {
        // Writing isFirstStart as false before launching makes the activity take the later-start
        // path, which neither archives the sample post nor writes the defaults again.
        prefs().edit().putBoolean("isFirstStart", false).commit();
        return startMain();
    }

    private static List<Class<?>> dialogs(MainActivity main) {
        // DialogFragment.show only commits its transaction, so pending transactions are run first;
        // without this a dialog added during start would be missing from the list.
        main.getFragmentManager().executePendingTransactions();
        // Classes are collected in fragment-manager order, so the last element is the most
        // recently added dialog, which the tutorials test relies on.
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            shown.add(fragment.getClass());
        }
        return shown;
    }

    /**
     * The paste button and the resume handler both read the primary clip this sets; the label is
     * not checked by either.
     */
    private static void copy(String text) {
        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", text));
    }

    @Test
    public void firstStartStoresTheDefaultsArchivesTheSamplePostAndShowsTheWelcomeDialog() {
        MainActivity main = startMain();

        // Each key is read with the default opposite to the expected value, so a key the activity
        // never wrote fails the assertion instead of passing on its default.
        assertFalse(prefs().getBoolean("isFirstStart", true));
        assertFalse(prefs().getBoolean("autoDownloadMedia", true));
        for (String key : new String[]{"autoLoadImages", "repostWithCaption", "repostWithSignator", "repostWithWatermark", "shareWithSignator"}) {
            assertTrue(key, prefs().getBoolean(key, false));
        }
        // On a fresh database the first page of captions must hold exactly one entry, the sample
        // post that first start archives.
        List<ModelPost> archive = new AppDatabase(app()).getCaptionsPage(-1, 0, 10);
        assertEquals(1, archive.size());
        assertEquals("@demo_account", archive.get(0).getUser());
        assertEquals(main.getString(R.string.archive_description), archive.get(0).getText());
        // The list equals exactly one RestrictionDialog, so first start adds no other fragment.
        assertEquals(List.of(RestrictionDialog.class), dialogs(main));
    }

    @Test
    public void laterStartsShowTheRestrictionTutorialUntilTheUserAsksNotTo() {
        // A later start still shows RestrictionDialog but archives nothing, because the sample
        // post belongs only to the first-start path.
        assertEquals(List.of(RestrictionDialog.class), dialogs(startMainAgain()));
        assertTrue(new AppDatabase(app()).getCaptionsPage(-1, 0, 10).isEmpty());

        // Storing showRestrictionTut as true is what suppresses the dialog; a later start then
        // leaves the fragment manager empty.
        prefs().edit().putBoolean("showRestrictionTut", true).commit();
        assertTrue(dialogs(startMainAgain()).isEmpty());
    }

    @Test
    public void thePasteButtonAndResumingFillTheFieldFromTheClipboard() {
        prefs().edit().putBoolean("isFirstStart", false).commit();
        // The controller is kept so the same activity instance can be paused and resumed below.
        ActivityController<MainActivity> controller = launch(MainActivity.class, new Intent());
        MainActivity main = controller.get();
        EditText field = main.findViewById(R.id.et_postUrl_bar);

        copy("some text");
        // The paste button copies any clipboard text verbatim, whether or not it is an Instagram
        // link.
        main.findViewById(R.id.iv_past_postUrl_bar).performClick();
        assertEquals("some text", field.getText().toString());

        // Only an Instagram link is pasted by itself when the screen comes back
        field.setText("");
        controller.pause().resume();
        // settle runs before each check so that work started by resume has completed before the
        // field is read.
        settle();
        assertEquals("", field.getText().toString());

        // With an Instagram post link on the clipboard, the same pause and resume now fill the
        // empty field.
        copy("https://www.instagram.com/p/SHORT1/");
        controller.pause().resume();
        settle();
        assertEquals("https://www.instagram.com/p/SHORT1/", field.getText().toString());
    }

    /**
     * Types the text, taps Get, then takes started intents until one names a component. Implicit
     * intents such as the permission request have none and are skipped. It returns null once the
     * queue is empty, and assertRefused relies on that null.
     */
    private static Intent get(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.et_postUrl_bar)).setText(text);
        main.findViewById(R.id.button_getData).performClick();
        Intent started;
        // The loop consumes each intent it reads, so an earlier route cannot leak into the next
        // call.
        while ((started = nextStarted()) != null && started.getComponent() == null) {
            // Android's own screens (the permission prompt) are not routes
        }
        return started;
    }

    /**
     * The input text is the message of every assertion, so a failure names the case that broke.
     * The flags must equal exactly NEW_TASK | CLEAR_TASK; any further flag fails the check.
     */
    private static void assertRoute(MainActivity main, String text, Class<?> target, String key, Object value) {
        Intent started = get(main, text);
        assertNotNull(text, started);
        assertEquals(text, target.getName(), started.getComponent().getClassName());
        assertEquals(text, value, started.getExtras().get(key));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }

    private static void assertRefused(MainActivity main, String text, int toast) {
        // Reset first so that a toast left by an earlier case cannot satisfy the check. A refused
        // input must start no component intent and must show the given string.
        ShadowToast.reset();
        assertNull(text, get(main, text));
        assertEquals(text, main.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getRoutesEachKindOfLinkAndRefusesTheRest() {
        MainActivity main = startMainAgain();
        // 1: a post, a reel or an ig.me link goes to the post dialog, without a query after "/"
        assertRoute(main, "https://www.instagram.com/p/SHORT1/?igshid=x", DialogActivity.class, "link", "https://www.instagram.com/p/SHORT1/");
        assertRoute(main, "https://www.instagram.com/reel/REEL1/", DialogActivity.class, "link", "https://www.instagram.com/reel/REEL1/");
        // An ig.me link is forwarded unchanged to the post dialog; it is not expanded here.
        assertRoute(main, "https://ig.me/p/abc", DialogActivity.class, "link", "https://ig.me/p/abc");
        // 4: IGTV
        assertRoute(main, " https://www.instagram.com/tv/TV1/ ", TvDialogActivity.class, "link", "https://www.instagram.com/tv/TV1/");
        // 5: stories open the profile with its stories
        assertRoute(main, "https://www.instagram.com/stories/sample_user/123/", ProfileActivity.class, "username", "sample_user");
        // get runs a second time because assertRoute does not return its intent; the stories route
        // also sets open_stories to true.
        assertTrue(get(main, "https://www.instagram.com/stories/sample_user/123/").getBooleanExtra("open_stories", false));
        // 2: a profile link
        assertRoute(main, "https://instagram.com/sample_user", ProfileActivity.class, "link", "https://www.instagram.com/sample_user");
        // 6 and 3: a bare username, short or long
        assertRoute(main, "sample_user", ProfileActivity.class, "link", "https://www.instagram.com/sample_user");
        // A long bare name with no slash and no space is still taken as a username and becomes a
        // www profile link, in the same way as the short name before it.
        assertRoute(main, "a_very_long_username_of_thirty_chars", ProfileActivity.class, "link", "https://www.instagram.com/a_very_long_username_of_thirty_chars");

        // Input of only spaces gets the enter-first toast rather than the incorrect-URL toast, so
        // the blank check sees the trimmed text.
        assertRefused(main, "   ", R.string.main_enter_url_first);
        // 0: too short, with a space, or a long text with a slash
        assertRefused(main, "ab", R.string.main_enter_correct_url);
        assertRefused(main, "two words", R.string.main_enter_correct_url);
        // This fails as a long text that holds a slash and matches none of the Instagram patterns.
        assertRefused(main, "https://example.com/not/instagram/at/all", R.string.main_enter_correct_url);
        // a stories link too short to hold a username
        assertRefused(main, "x/stories/", R.string.main_enter_correct_url);
    }

    @Test
    public void aTypedUsernameReachesItsProfile() throws Exception {
        // The routed intent is launched directly, which shows that its extras alone let
        // ProfileActivity load the profile. waitFor polls because the full name arrives
        // asynchronously from the server.
        Intent started = get(startMainAgain(), "sample_user");
        ProfileActivity profile = launch(ProfileActivity.class, started).get();
        TextView fullName = profile.findViewById(R.id.txtFullName);
        waitFor(() -> "Sample User".contentEquals(fullName.getText()));
    }

    @Test
    public void theTabsShowTheArchiveAndDownloadsAndOpenOnDownloads() {
        MainActivity main = startMainAgain();
        ViewPager pager = main.findViewById(R.id.viewpager);
        TabPagerAdapter adapter = (TabPagerAdapter) pager.getAdapter();
        assertTrue(adapter.getItem(0) instanceof ArchiveFragment);
        assertTrue(adapter.getItem(1) instanceof GalleryFragment);
        // The pager opens on index 1, the downloads tab, not the first tab.
        assertEquals(1, pager.getCurrentItem());

        // The first child of the tabs view holds one view per tab, and the first child of each tab
        // view is its title TextView.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
        assertEquals(main.getString(R.string.main_archives), ((TextView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(main.getString(R.string.main_downloads), ((TextView) ((ViewGroup) strip.getChildAt(1)).getChildAt(0)).getText().toString());
        // Selection follows the pager, so the downloads tab starts selected.
        assertTrue(strip.getChildAt(1).isSelected());

        // Clicking the first tab view moves the pager back to the archive page.
        strip.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void theTutorialsButtonOpensTheTutorialsAndEachEntryItsTutorial() {
        // Suppressing the restriction dialog makes TutorialsDialog the only fragment, so get(0)
        // below is that menu.
        prefs().edit().putBoolean("showRestrictionTut", true).commit();
        MainActivity main = startMainAgain();
        main.findViewById(R.id.btn_tutorial_main).performClick();
        assertEquals(List.of(TutorialsDialog.class), dialogs(main));
        View menu = ((DialogFragment) main.getFragmentManager().getFragments().get(0)).getView();

        int[] entries = {R.id.btn_tut_post, R.id.btn_tut_profile, R.id.btn_tut_story, R.id.btn_tut_igtv, R.id.btn_tut_prv_post};
        Class<?>[] tutorials = {PostTutorialNewDialog.class, ProfileTutorialDialog.class, StoryTutorialDialog.class, TvTutorialDialog.class, PreviewPostTutorialDialog.class};
        // Each entry adds its tutorial on top. Earlier tutorials are not assumed to close, so only
        // the last fragment is compared.
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(entries[i]).performClick();
            List<Class<?>> shown = dialogs(main);
            assertEquals(tutorials[i], shown.get(shown.size() - 1));
        }
    }

    @Test
    public void theAccountHeaderShowsTheStoredAccount() throws Exception {
        // With no stored login, the add-account row shows and the change-account row is gone.
        MainActivity loggedOut = startMainAgain();
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.ln_addAccount_main).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.ln_changeAccount_main).getVisibility());

        // The avatar URL points at the server behind instagram.url(), so the header image has to
        // be fetched.
        prefs().edit().putBoolean("isLoggedIn", true).putString("account_username", "sample_user")
                .putString("account_profile_image", instagram.url() + "/media/avatar.png").commit();
        MainActivity main = startMainAgain();
        assertEquals("sample_user", ((TextView) main.findViewById(R.id.tv_user_main)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ln_changeAccount_main).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ln_addAccount_main).getVisibility());
        ImageView picture = main.findViewById(R.id.iv_user_main);
        // The image counts as loaded only once it is a bitmap that was not created from the
        // R.mipmap.user placeholder.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.mipmap.user);
    }

    @Test
    public void theSettingsShopAndRateRowsOpenTheirScreens() {
        MainActivity main = startMainAgain();
        // Drains what the start opened, so each nextStarted below returns the intent of the row
        // just clicked.
        while (nextStarted() != null) {
            // what the start itself opened (Android's permission prompt)
        }
        main.findViewById(R.id.iv_settings_main).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.iv_shop_main).performClick();
        assertEquals(ShopBazaarActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Without Bazaar installed, the rate row opens its install page
        main.findViewById(R.id.ln_btnRateApp_main).performClick();
        // isRated is stored as true even when the store app is absent.
        assertTrue(prefs().getBoolean("isRated", false));
        assertEquals("https://cafebazaar.ir/install/?l=fa", nextStarted().getDataString());
        assertEquals(main.getString(R.string.shopping_install_bazaar), ShadowToast.getTextOfLatestToast());

        // With Bazaar installed, it opens the app's page there
        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = "com.farsitel.bazaar";
        // Installing a package under the store's package name through the shadow package manager
        // makes the second click take the installed branch.
        shadowOf(app().getPackageManager()).installPackage(bazaar);
        main.findViewById(R.id.ln_btnRateApp_main).performClick();
        Intent store = nextStarted();
        assertEquals("com.farsitel.bazaar", store.getPackage());
        // The details link carries the application id, and the intent is bound to the store
        // package.
        assertEquals("bazaar://details?id=org.example.captionapp", store.getDataString());
    }

    @Test
    public void anUpgradeShowsTheChangeLogOnce() {
        // A stored lastVersionCode of 110 differs from the value the activity holds, so the
        // change-log dialog appears. The activity then stores 116, and the next start, finding
        // that value, shows no alert dialog.
        prefs().edit().putInt("lastVersionCode", 110).commit();
        startMainAgain();
        TextView changeLog = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtChangeLog);
        assertEquals(app().getString(R.string.change_log), changeLog.getText().toString());
        assertEquals(116, prefs().getInt("lastVersionCode", 0));

        // Resetting clears the latest dialog, so the null check sees only what the second start
        // shows.
        ShadowAlertDialog.reset();
        startMainAgain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * JUnit creates a new instance for every test, so this field holds the level from before that
     * test changed it.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        // SDK_INT is a static final field, so it is reset through reflection; without this, later
        // tests would run at Android 9.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void theServiceSwitchStoresIsActiveAndStartsOrStopsTheServiceBelowAndroid10Only() {
        // Android 10 and above: the switch is off and disabled, and its cover opens the restriction notice
        prefs().edit().putBoolean("isActive", true).putBoolean("showRestrictionTut", true).commit();
        MainActivity q = startMainAgain();
        assertFalse(((SwitchButton) q.findViewById(R.id.switch_active)).isEnabled());
        // At this level a stored isActive of true is overwritten with false when the activity
        // starts.
        assertFalse(prefs().getBoolean("isActive", true));
        // The disabled switch takes no taps, so the cover view over it opens the restriction
        // notice.
        q.findViewById(R.id.view_android_10).performClick();
        assertEquals(List.of(RestrictionDialog.class), dialogs(q));

        // Android 9: the switch follows isActive and starts or stops the service
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        // isActive is written again because the previous start cleared it.
        prefs().edit().putBoolean("isActive", true).commit();
        MainActivity main = startMainAgain();
        SwitchButton active = main.findViewById(R.id.switch_active);
        TextView label = main.findViewById(R.id.tv_active);
        assertTrue(active.isChecked());
        assertEquals(main.getString(R.string.main_set_disable), label.getText().toString());
        // A stored isActive of true starts the service as soon as the activity starts.
        assertEquals(instacaptionService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // One click unchecks the switch. It stores false, shows the disabled toast, sets the label
        // to the enable text and stops the service.
        active.performClick();
        assertFalse(prefs().getBoolean("isActive", true));
        assertEquals(main.getString(R.string.main_service_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.main_set_enable), label.getText().toString());
        assertEquals(instacaptionService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        // A second click reverses each of these effects and starts the service again.
        active.performClick();
        assertTrue(prefs().getBoolean("isActive", false));
        assertEquals(main.getString(R.string.main_service_enabled), ShadowToast.getTextOfLatestToast());
        assertEquals(instacaptionService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }
}
