/*
 * Robolectric tests for MainActivity's Archive tab. They cover stored posts being listed and
 * paged, media downloading into the app folders and opening, each row's menu acting on its post,
 * and the list following changes made on other screens. store writes posts straight to AppDatabase
 * before the activity starts. openArchive launches MainActivity, drains the intents its start
 * fired and selects the first tab. Every action that starts background or UI work is followed by
 * settle or waitFor, and nextStarted pops started intents in order, so intent checks must follow
 * the order of the actions. store and assertPlays are shared with the gallery tests.
 */
package app.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.ui.tutorial.RepostTutorialLegacyDialog;
import storage.db.AppDatabase;
import torrino.instacaption.AppTestBase;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.data.models.post.ModelPost;
import torrino.instacaption.newPackaging.views.activities.Main.DetailsGalleryActivity;
import torrino.instacaption.newPackaging.views.activities.Main.MainActivity;
import torrino.instacaption.newPackaging.views.activities.dialogactivity.DialogActivity;
import torrino.instacaption.newPackaging.views.activities.setting.SettingActivity;
import torrino.instacaption.newPackaging.views.activities.share.ShareOfflineActivity;
import torrino.instacaption.newPackaging.views.activities.shop.ShopBazaarActivity;

public class ArchiveFragmentTest extends AppTestBase {
    /**
     * The stored post URL. The share and open-in-Instagram checks compare against it, and the
     * copy-link check expects it without its scheme.
     */
    private static final String POST_URL = "https://www.instagram.com/p/PhotoPost1/";
    /**
     * Set by openArchive and reused by comeBack, so comeBack needs openArchive to have run earlier
     * in the same test.
     */
    private ActivityController<MainActivity> main;

    /** Stores a post as PostArchiver does, its media on the Instagram stand-in; its media file is "<user>-1". */
    public static void store(String instagramUrl, String user, boolean video) {
        ModelPost post = new ModelPost();
        post.setUser("@" + user);
        post.setText("Caption of " + user);
        post.setDate("2024/01/02");
        post.setTime("10:30");
        post.setPostUrl(POST_URL);
        post.setProfilePicUrl(instagramUrl + "/media/avatar.png");
        post.setPostPicUrl(instagramUrl + "/media/post.png");
        // Photo posts store the text "null", not a null reference, as their video URL.
        post.setPostVideoUrl(video ? instagramUrl + "/media/clip.mp4" : "null");
        post.setCatId("1");
        post.setCatLable("پیش فرض");
        // The media name has no folder or extension; downloads add them. For example, user "reel"
        // with a video is expected at InstaCaption videos/reel-1.mp4, and a photo of "photo_user"
        // at InstaCaption images/photo_user-1.jpg.
        post.setLocalMediaPath(user + "-1");
        new AppDatabase(app()).insertCaption(post);
    }

    /** MainActivity as on a later start, switched to its Archive tab. */
    private RecyclerView openArchive() {
        // Marking the start as not the first makes MainActivity behave as on a later launch.
        prefs().edit().putBoolean("isFirstStart", false).commit();
        main = launch(MainActivity.class, new Intent());
        // Drains every intent queued during launch, so later nextStarted calls return only what
        // the test itself triggers.
        while (nextStarted() != null) {
            // what the start itself opened (Android's permission prompt)
        }
        // The first child of the tab layout holds the tab views. Clicking the first of them
        // selects the Archive tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.get().findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(0).performClick();
        settle();
        return main.get().findViewById(R.id.rv_archive);
    }

    /** The Archive tab once MainActivity comes back to the front. */
    private RecyclerView comeBack() {
        // Pausing and resuming makes the tab reload from the store. The tests rely on this to see
        // posts or downloads that changed while the activity was away.
        main.pause().resume();
        settle();
        return main.get().findViewById(R.id.rv_archive);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The path is relative to the InstaCaption folder on external storage, the same root
     * DownloadHelper writes to.
     */
    private static File media(String name) {
        return new File(Environment.getExternalStorageDirectory(), "InstaCaption/" + name);
    }

    private static ModelPost stored() {
        // With offset 0 and limit 10 the newest post comes first, so with a single stored post
        // this returns that post.
        return new AppDatabase(app()).getCaptionsPage(-1, 0, 10).get(0);
    }

    /** Chooses an item of the row's menu (opened by its dots button). */
    private static void choose(View row, int item) {
        // The dots button opens a list dialog, and clicking a position picks that item. The tests
        // use this order: 0 copy caption, 1 repost, 2 share, 3 copy link, 4 open in Instagram, 5
        // remove.
        row.findViewById(R.id.imgBtnDots).performClick();
        ListView items = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        items.performItemClick(null, item, item);
        settle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The intent opens the video in a player, through a FileProvider URI that the player may read. */
    public static void assertPlays(Intent player, File video) {
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/mp4", player.getType());
        // The read grant is needed because another app reads the content URI.
        assertTrue((player.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content", player.getData().getScheme());
        // Querying the content URI checks that it resolves to the downloaded file: its display
        // name and byte size must both match.
        try (Cursor file = app().getContentResolver().query(player.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(video.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(video.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /**
     * Swaps the active network and returns the previous one, so a test can go offline with null
     * and later restore the original.
     */
    private static NetworkInfo online(NetworkInfo network) {
        NetworkInfo was = app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        return was;
    }

    @Test
    public void theArchiveListsPostsNewestFirstAndLoadsTenMoreOnScroll() throws Exception {
        // Twelve posts exceed the ten-item page. The first load shows user11 down to user2, and
        // the scroll must fetch the remaining two.
        for (int i = 0; i < 12; i++) {
            store(instagram.url(), "user" + i, false);
        }
        RecyclerView list = openArchive();
        assertEquals(10, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("@user11", text(row, R.id.txtFullName));
        // The row joins date and time with two spaces.
        assertEquals("2024/01/02  10:30", text(row, R.id.txtTime));
        assertEquals("پیش فرض", text(row, R.id.txtCatItem));
        assertEquals("Caption of user11", text(row, R.id.expandable_text));
        // The profile picture loads asynchronously, so the test waits for a bitmap before
        // scrolling.
        waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.imgProfile)).getDrawable() instanceof BitmapDrawable);

        // Scrolling far past the end triggers the next page. Twelve children then means both pages
        // are bound, with the oldest, user0, last.
        list.scrollBy(0, 100000);
        settle();
        assertEquals(12, list.getChildCount());
        assertEquals("@user0", text(list.getChildAt(11), R.id.txtFullName));
    }

    @Test
    public void aPictureLoadsIntoTheImagesFolderAndATapOpensItInTheViewer() throws Exception {
        // Starting offline makes the first tap on the picture report no connection, and no file is
        // written.
        NetworkInfo network = online(null);
        store(instagram.url(), "photo_user", false);
        RecyclerView list = openArchive();
        list.getChildAt(0).findViewById(R.id.imgPost).performClick();
        assertEquals(app().getString(R.string.main_connect_device_to_internet), toast());
        File picture = media("InstaCaption images/photo_user-1.jpg");
        assertFalse(picture.exists());

        // Back online, the tab loads the picture by itself
        online(network);
        // Going back online and resuming is enough for the tab to download the picture without a
        // tap. The stored isLoadedImage flag turns 1 once the download is done.
        comeBack();
        waitFor(() -> picture.length() > 0 && stored().getIsLoadedImage() == 1);
        list.getChildAt(0).findViewById(R.id.imgPost).performClick();
        Intent viewer = nextStarted();
        assertEquals(DetailsGalleryActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the absolute local file path, not the remote URL.
        assertEquals(picture.getPath(), viewer.getStringExtra("image_path"));
    }

    @Test
    public void playDownloadsTheVideoThenOpensAPlayer() throws Exception {
        store(instagram.url(), "video_user", true);
        RecyclerView list = openArchive();
        // The play button is visible because this post has a video URL.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.playVideo).getVisibility());
        list.getChildAt(0).findViewById(R.id.playVideo).performClick();
        File video = media("InstaCaption videos/video_user-1.mp4");
        waitFor(() -> stored().getIsLoadedVideo() == 1);
        // Comparing byte length with the served test clip confirms the whole file was written.
        assertEquals(new File("src/test/resources/servers/media/clip.mp4").length(), video.length());
        assertPlays(nextStarted(), video);

        // Once downloaded, play opens it at once
        list.getChildAt(0).findViewById(R.id.playVideo).performClick();
        assertPlays(nextStarted(), video);
    }

    @Test
    public void aLongPressOnThePictureOpensTheMenuAndNotTheViewer() throws Exception {
        store(instagram.url(), "photo_user", false);
        RecyclerView list = openArchive();
        waitFor(() -> stored().getIsLoadedImage() == 1);
        View picture = list.getChildAt(0).findViewById(R.id.imgPost);
        // Clearing earlier dialogs means any dialog found afterwards came from the long press.
        ShadowAlertDialog.reset();
        // Down and up are sent as separate events, with the main looper advanced past the
        // long-press timeout between them, so the view sees a long press rather than a click.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 500, TimeUnit.MILLISECONDS);
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // No intent was started, so the long press did not also fire the tap that opens the
        // viewer.
        assertNull(nextStarted());
    }

    @Test
    public void theRowMenuCopiesSharesOpensAndRemoves() {
        store(instagram.url(), "photo_user", false);
        RecyclerView list = openArchive();
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);

        // Item 0 copies the caption to the clipboard.
        choose(list.getChildAt(0), 0);
        assertEquals("Caption of photo_user", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app().getString(R.string.main_captions_copied), toast());

        // Item 2 hands the stored media name and post URL to the offline share screen, and isimage
        // is true for a photo post.
        choose(list.getChildAt(0), 2);
        Intent share = nextStarted();
        assertEquals(ShareOfflineActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("isimage", false));
        assertEquals("photo_user-1", share.getStringExtra("localfilepath"));
        assertEquals(POST_URL, share.getStringExtra("posturl"));

        choose(list.getChildAt(0), 3);
        // The copied link is the post URL without its scheme prefix.
        assertEquals("www.instagram.com/p/PhotoPost1/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app().getString(R.string.main_url_copied_to_clipboard), toast());

        choose(list.getChildAt(0), 4);
        // Item 4 opens the post URL pinned to the Instagram app package.
        Intent instagramApp = nextStarted();
        assertEquals(POST_URL, instagramApp.getDataString());
        assertEquals("com.instagram.android", instagramApp.getPackage());

        // Item 5 removes the post: the row disappears and the store's pages come back empty too.
        choose(list.getChildAt(0), 5);
        assertEquals(0, list.getChildCount());
        assertTrue(new AppDatabase(app()).getCaptionsPage(-1, 0, 10).isEmpty());
        assertEquals(app().getString(R.string.main_post_removed), toast());
    }

    @Test
    public void repostNeedsTheFullVersionAndTheDownloadedPicture() throws Exception {
        NetworkInfo network = online(null);
        store(instagram.url(), "photo_user", false);
        RecyclerView list = openArchive();
        // Without the full version, repost shows a purchase toast and opens the shop.
        choose(list.getChildAt(0), 1);
        assertEquals(app().getString(R.string.main_error_purchase_to_use_this_item), toast());
        assertEquals(ShopBazaarActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With the full version bought but still offline, the picture is not downloaded, so repost
        // is refused with its own toast.
        buyFullVersion();
        choose(list.getChildAt(0), 1);
        assertEquals(app().getString(R.string.main_error_image_not_downloaded), toast());

        online(network);
        comeBack();
        waitFor(() -> stored().getIsLoadedImage() == 1);
        choose(list.getChildAt(0), 1);
        // The tutorial arrives through a fragment transaction, so pending transactions are run
        // before checking for it.
        main.get().getFragmentManager().executePendingTransactions();
        assertTrue(main.get().getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RepostTutorialLegacyDialog));
    }

    @Test
    public void theAuthorLinkOpensTheProfileInInstagramElseInTheBrowser() {
        store(instagram.url(), "photo_user", false);
        RecyclerView list = openArchive();
        list.getChildAt(0).findViewById(R.id.imgProfile).performClick();
        Intent profile = nextStarted();
        // The author picture opens the profile through the _u path form, pinned to the Instagram
        // package.
        assertEquals("http://instagram.com/_u/photo_user", profile.getDataString());
        assertEquals("com.instagram.android", profile.getPackage());

        // Without Instagram, a browser opens it
        shadowOf(app()).checkActivities(true);
        // With activity checking on, the pinned intent finds no handler and the row falls back to
        // a plain web intent. Registering a resolver for that web intent lets it start.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/photo_user"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.browser";
        info.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(browser, info);
        list.getChildAt(0).findViewById(R.id.txtFullName).performClick();
        Intent opened = nextStarted();
        assertEquals("http://instagram.com/photo_user", opened.getDataString());
        // The fallback names no package, so the system picks any matching handler.
        assertNull(opened.getPackage());
    }

    @Test
    public void theListAndItsEmptyMessageFollowTheStoreWhenTheTabComesBack() throws Exception {
        RecyclerView list = openArchive();
        // The status text is the empty-archive message. It shows with no posts and hides once the
        // list has rows.
        View status = main.get().findViewById(R.id.tv_archive_status);
        assertEquals(View.VISIBLE, status.getVisibility());

        // A post archived from a shared link shows when the app comes back
        main.pause();
        // A text share of the post URL goes to DialogActivity, whose archive action stores the
        // post. The test waits for that dialog to finish before MainActivity resumes.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, POST_URL);
        DialogActivity dialog = launch(DialogActivity.class, share).get();
        dialog.findViewById(R.id.tv_archive).performClick();
        waitFor(dialog::isFinishing);
        list = comeBack();
        assertEquals(1, list.getChildCount());
        assertEquals("@sample_user", text(list.getChildAt(0), R.id.txtFullName));
        assertEquals(View.GONE, status.getVisibility());

        // Once the archive is deleted in the settings, the list empties and the message shows
        main.get().findViewById(R.id.iv_settings_main).performClick();
        main.pause();
        // The settings button's intent is launched by hand, because the test drives each activity
        // itself. The second settings row deletes the archive, and the dialog's positive button
        // confirms it.
        SettingActivity settings = launch(SettingActivity.class, nextStarted()).get();
        ((RecyclerView) settings.findViewById(R.id.recyclerViewSettings)).getChildAt(1).findViewById(R.id.txt_item_settings).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        list = comeBack();
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, status.getVisibility());
    }
}
