/*
 * Tests the settings list as the main screen opens it: header and row labels, checkbox defaults,
 * archive deletion, checkbox storage in both preferences and AppConfig, the language switch that
 * restarts the main screen, and the share, change log, tutorial and about entries. Rows are
 * addressed by fixed child positions, which the label test pins down. The public helpers
 * (nextScreen, openSettings, row, pick, share) are reused by other screens' tests. They rely on
 * the started-activity queue, so earlier intents are drained before a target is read.
 */
package torrino.instacaption.newPackaging.views.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.ui.about.AboutDialog;
import app.ui.tutorial.PostTutorialDialog;
import app.ui.tutorial.TvTutorialDialog;
import storage.db.AppDatabase;
import torrino.instacaption.AppTestBase;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.data.models.post.ModelPost;
import torrino.instacaption.newPackaging.utils.AppConfig;
import torrino.instacaption.newPackaging.views.activities.Main.MainActivity;
import torrino.instacaption.newPackaging.views.activities.dialogactivity.DialogActivity;
import torrino.instacaption.newPackaging.views.activities.share.ShareActivity;

public class SettingActivityTest extends AppTestBase {

    /** The intent the app started last for one of its own screens. */
    public static Intent nextScreen() {
        Intent started;
        // Skips implicit intents, which have no component. It returns null once the queue is
        // empty.
        while ((started = nextStarted()) != null && started.getComponent() == null) {
            // Android's own screens (the permission prompt)
        }
        return started;
    }

    /** The settings screen as the main screen's icon opens it, after the first start. */
    public static SettingActivity openSettings() {
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        main.findViewById(R.id.iv_settings_main).performClick();
        Intent intent = nextScreen();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return launch(SettingActivity.class, intent).get();
    }

    public static View row(SettingActivity settings, int position) {
        // getChildAt counts laid-out children, so a position maps to a row only while the whole
        // list is on screen, as the 18-label check shows.
        return ((ViewGroup) settings.findViewById(R.id.recyclerViewSettings)).getChildAt(position);
    }

    private static void tap(SettingActivity settings, int position) {
        row(settings, position).findViewById(R.id.txt_item_settings).performClick();
    }

    private static String text(View row) {
        TextView title = row.findViewById(R.id.txt_item_settings);
        // Header rows have no txt_item_settings, so their label comes from txt_header_settings.
        return (title != null ? title : (TextView) row.findViewById(R.id.txt_header_settings)).getText().toString();
    }

    /** Taps an entry of the list dialog on top. */
    public static void pick(int index) {
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Position and id are both the entry's index. The view argument is null, so only the
        // list's click listener sees the pick.
        list.performItemClick(null, index, index);
    }

    /** The post dialog of the sample photo post, as the main screen opens it. */
    private static DialogActivity postDialog() {
        return launch(DialogActivity.class, new Intent().putExtra("link", "https://www.instagram.com/p/PhotoPost1/")).get();
    }

    /** Shares the sample photo post through its post dialog and the share screen's button; what is sent. */
    public static Intent share(int button) throws InterruptedException {
        DialogActivity post = postDialog();
        // Drains what the post dialog started, so nextScreen below returns the share screen.
        while (nextStarted() != null) {
            // what the screens opened so far
        }
        post.findViewById(R.id.tv_share).performClick();
        launch(ShareActivity.class, nextScreen()).get().findViewById(button).performClick();
        // The share button starts its intent asynchronously, so the test waits for one to be
        // queued before taking it.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return nextStarted();
    }

    private static List<String> users() {
        List<String> users = new ArrayList<>();
        // Collects the user of each stored post on the page read from AppDatabase, to check
        // whether an archived post is still there.
        for (ModelPost post : new AppDatabase(app()).getCaptionsPage(-1, 0, 10)) users.add(post.getUser());
        return users;
    }

    @Test
    public void theListShowsItsHeadersRowsStoredCheckboxesAndLanguageInPersian() {
        SettingActivity settings = openSettings();

        ViewGroup list = settings.findViewById(R.id.recyclerViewSettings);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) labels.add(text(row(settings, i)));
        // Headers sit at positions 0, 4, 6, 10 and 12. The tests below tap the other positions by
        // number.
        assertEquals(List.of("عمومی", "حذف آرشیو", "واترمارک", "زبان", "عکس، ویدیو و حافظه",
                "بارگذاری خودکار عکس‌ها", "ریپست", "ریپست با کپشن", "امضا در کپشن ریپست", "واترمارک روی عکس ریپست",
                "اشتراک", "امضا در کپشن اشتراک", "دیگر", "معرفی به دوستان", "تازه‌ها", "راهنما: پست‌ها",
                "راهنما: IGTV", "درباره"), labels);
        // The five checkbox rows are all checked by default.
        for (int position : new int[]{5, 7, 8, 9, 11}) {
            assertTrue("row " + position, ((CheckBox) row(settings, position).findViewById(R.id.chkIsActive)).isChecked());
        }
        assertEquals("زبان فعلی: فارسی", ((TextView) row(settings, 3).findViewById(R.id.txt_description)).getText().toString());
    }

    @Test
    public void deleteArchiveAsksThenClearsTheArchiveAndSaysSo() throws Exception {
        // Archiving from the post dialog stores the post asynchronously, so the test waits until
        // its user appears.
        postDialog().findViewById(R.id.tv_archive).performClick();
        waitFor(() -> users().contains("@sample_user"));
        SettingActivity settings = openSettings();

        tap(settings, 1);
        // The negative button leaves the archive as it was. The positive one below empties it and
        // toasts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(users().contains("@sample_user"));

        tap(settings, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(users().contains("@sample_user"));
        assertEquals("آرشیو حذف شد.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachCheckboxStoresItsSettingWithAppConfigInStepAndTheShareCodeReadsIt() throws Exception {
        SettingActivity settings = openSettings();
        String[] keys = {"autoLoadImages", "repostWithCaption", "repostWithSignator", "repostWithWatermark", "shareWithSignator"};
        AppConfig config = AppConfig.getInstance();
        // One click turns each checkbox off. The keys array follows the same row order, 5, 7, 8,
        // 9, 11.
        for (int position : new int[]{5, 7, 8, 9, 11}) row(settings, position).findViewById(R.id.chkIsActive).performClick();
        for (String key : keys) assertFalse(key, prefs().getBoolean(key, true));
        // The AppConfig fields change along with the preferences, with no restart in between.
        assertEquals(List.of(false, false, false, false, false),
                List.of(config.autoLoadImages, config.repostWithCaption, config.repostWithSignator, config.repostWithWatermark, config.shareWithSignator));

        // Without the signature the shared caption is the post's caption alone
        assertEquals("A photo from the stand-in #sample", share(R.id.txtShareOnlyCaption).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theLanguageChosenIsStoredAppliedAndTheMainScreenRestartsInIt() {
        String[] langs = {"en", "fa"};
        String[] archiveTab = {"Archive", "آرشیو"};
        String[] tutorialsButton = {"Tutorials", "راهنما"}; // typed in the layout, not set by the code
        // The first pass picks English and the second Persian. Each opens a fresh settings screen
        // and picks the entry at that index.
        for (int choice = 0; choice < 2; choice++) {
            SettingActivity settings = openSettings();
            row(settings, 3).performClick();
            pick(choice);
            assertEquals(langs[choice], prefs().getString("lang", null));
            Intent restart = nextScreen();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            // Comparing with getFlags requires exactly NEW_TASK and CLEAR_TASK, with no other
            // flags.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
            MainActivity main = launch(MainActivity.class, restart).get();
            // The tab layout's first child is the tab strip, and each tab's first child is its
            // title text.
            ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
            assertEquals(archiveTab[choice], ((TextView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getText().toString());
            assertEquals(tutorialsButton[choice], ((TextView) main.findViewById(R.id.btn_tutorial_main)).getText().toString());
        }
    }

    @Test
    public void shareAppChangeLogTutorialsAndAboutOpen() {
        SettingActivity settings = openSettings();

        // Row 13 opens a chooser around a send intent whose text ends with the store link.
        tap(settings, 13);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttps://cafebazaar.ir/app/com.example.captions/"));

        // Row 14 shows the change log in an alert dialog.
        tap(settings, 14);
        TextView changeLog = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtChangeLog);
        assertEquals(settings.getString(R.string.change_log), changeLog.getText().toString());

        Class<?>[] dialogs = {PostTutorialDialog.class, TvTutorialDialog.class, AboutDialog.class};
        for (int i = 0; i < dialogs.length; i++) {
            tap(settings, 15 + i);
            // Runs the pending fragment commit first, so the new dialog is already in the list
            // when it is read.
            settings.getFragmentManager().executePendingTransactions();
            List<Fragment> shown = settings.getFragmentManager().getFragments();
            // The newest fragment is last, so each tap must have added the dialog for its row.
            assertEquals(dialogs[i], shown.get(shown.size() - 1).getClass());
        }
        // Index 2 is the about dialog, because the loop added the three dialogs in order.
        TextView version = ((DialogFragment) settings.getFragmentManager().getFragments().get(2)).getView().findViewById(R.id.tv_about_version);
        assertTrue(version.getText().toString().startsWith("نسخه "));
    }
}
