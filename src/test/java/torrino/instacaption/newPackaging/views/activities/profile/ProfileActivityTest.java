/*
 * Tests the profile screen and the story screen it opens, driving them with intents and clicks and
 * checking their views, toasts, clipboard, download requests and the activities they start. The
 * helpers build intents in two shapes: a profile link, or a username with a stories flag. They
 * launch and wait for loading to end, or pull started intents off the shared queue until one
 * matches. Every nextStarted call consumes an intent, so a check that reads the queue must run
 * before anything else drains it. Purchases are checked twice: before buyFullVersion the shop
 * opens, and after it the real action runs.
 */
package torrino.instacaption.newPackaging.views.activities.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;

import torrino.instacaption.AppTestBase;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.views.activities.shop.ShopBazaarActivity;
import torrino.instacaption.newPackaging.views.activities.story.StoryActivity;

public class ProfileActivityTest extends AppTestBase {

    /** What MainActivity sends for a profile link or a typed username. */
    private static Intent profileLink(String username) {
        // The username reaches the screen only as the last path segment of a full profile URL.
        // Both builders set the same NEW_TASK and CLEAR_TASK flags, so each launch starts a fresh
        // task.
        return new Intent(app(), ProfileActivity.class).putExtra("link", "https://www.instagram.com/" + username)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /** What MainActivity sends for a stories link. */
    private static Intent storiesLink(String username) {
        // There is no link here, only the username and open_stories. Launching with this intent
        // starts StoryActivity with no tap, as the stories tests rely on.
        return new Intent(app(), ProfileActivity.class).putExtra("username", username).putExtra("open_stories", true)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /** The profile screen once its details have come in. */
    private static ProfileActivity open(Intent intent) throws InterruptedException {
        ProfileActivity profile = launch(ProfileActivity.class, intent).get();
        // The details fields are only filled once rtlPleasWait is gone, so reading them earlier
        // would see empty text. A profile that fails to load is launched directly instead, and its
        // test waits for a toast.
        waitFor(() -> profile.findViewById(R.id.rtlPleasWait).getVisibility() == View.GONE);
        return profile;
    }

    /** Waits for the app to start a screen by class name, or by action when it names none; what comes before is passed. */
    private static Intent started(String target) throws InterruptedException {
        // The one-element array lets the lambda keep the match across polls, because a lambda
        // cannot assign a local variable.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Intents are consumed one at a time until one matches or the queue is empty. Intents
            // that do not match are dropped for good, and waitFor polls again while nothing has
            // matched.
            for (Intent i; found[0] == null && (i = nextStarted()) != null; ) {
                // Explicit intents are matched by component class name and implicit ones by
                // action. For example, started(Intent.ACTION_SEND) skips a StoryActivity intent
                // and returns the later send intent. Storing null on a mismatch keeps the loop
                // going.
                found[0] = target.equals(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void assertToast(int text) {
        assertEquals(app().getString(text), ShadowToast.getTextOfLatestToast());
    }

    private static ShadowDownloadManager.ShadowRequest lastDownload() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        // Takes the newest request (count minus one), so a check made right after a download reads
        // that download.
        return shadowOf(downloads.getRequest(downloads.getRequestCount() - 1));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aProfileLinkShowsTheDetailsAndHidesAnEmptyBio() throws Exception {
        ProfileActivity profile = open(profileLink("sample_user"));
        // The id is shown after the title and a space, with a grouping comma.
        assertEquals(profile.getString(R.string.profile_user_id_title) + " 1,001", text(profile, R.id.txtNumberId));
        assertEquals("Sample User", text(profile, R.id.txtFullName));
        assertEquals("Photos from the stand-in server", text(profile, R.id.txtBio));
        ImageView picture = profile.findViewById(R.id.imgProfileDialog);
        // Passes only when the image holds a bitmap that was not created from the R.mipmap.user
        // placeholder, meaning the fetched picture has replaced the default.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.mipmap.user);

        // private_user has an empty bio, so only the bio view is hidden while the full name stays
        // visible.
        ProfileActivity noBio = open(profileLink("private_user"));
        assertEquals(View.GONE, noBio.findViewById(R.id.txtBio).getVisibility());
        assertEquals(View.VISIBLE, noBio.findViewById(R.id.txtFullName).getVisibility());
    }

    @Test
    public void copyBioAndWebsitePutThemOnTheClipboardOrSayTheyDoNotExist() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        ProfileActivity profile = open(profileLink("sample_user"));
        profile.findViewById(R.id.txtDialogCopyCaption).performClick();
        assertEquals("Photos from the stand-in server", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertToast(R.string.profile_bio_copied_to_clipboard);
        // Copying the bio also finishes the screen, so the website copy below needs a freshly
        // opened profile.
        assertTrue(profile.isFinishing());

        open(profileLink("sample_user")).findViewById(R.id.txtDialogCopyWebsite).performClick();
        assertEquals("https://example.com/sample", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertToast(R.string.profile_website_copied_to_clipboard);

        ProfileActivity empty = open(profileLink("private_user"));
        empty.findViewById(R.id.txtDialogCopyCaption).performClick();
        assertToast(R.string.profile_bio_not_exist);
        empty.findViewById(R.id.txtDialogCopyWebsite).performClick();
        assertToast(R.string.profile_website_not_exist);
        // The failed copies only toast: the clipboard still holds the website copied earlier.
        assertEquals("https://example.com/sample", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void copyAndStoryTapsDoNothingWhileAProfileHasNotLoaded() throws Exception {
        // This profile fails to load, so the test waits for the toast instead of the loading view.
        ProfileActivity profile = launch(ProfileActivity.class, profileLink("no_such_user")).get();
        waitFor(() -> "درخواست موفقیت آمیز نبود".equals(ShadowToast.getTextOfLatestToast()));
        for (int button : new int[]{R.id.txtDialogCopyCaption, R.id.txtDialogCopyWebsite, R.id.txtOpenStory}) {
            profile.findViewById(button).performClick();
        }
        // The latest toast is still the load failure, which proves none of the three taps showed a
        // toast, finished the screen or started anything.
        assertEquals("درخواست موفقیت آمیز نبود", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void shareAndSavePictureUseTheLinksUsernameOnceBoughtAndOpenTheShopBefore() throws Exception {
        ProfileActivity profile = open(profileLink("sample_user"));
        // Before the purchase, each button toasts and opens the shop. nextStarted consumes that
        // shop intent, so each round sees its own.
        for (int button : new int[]{R.id.txtDialogShare, R.id.txtDialogSaveMedia}) {
            profile.findViewById(button).performClick();
            assertToast(R.string.main_error_purchase_to_use_this_item);
            assertEquals(ShopBazaarActivity.class.getName(), nextStarted().getComponent().getClassName());
        }

        buyFullVersion();
        open(profileLink("sample_user")).findViewById(R.id.txtDialogShare).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is built from the username in the link, on instagram.com without the www
        // prefix.
        assertEquals("https://instagram.com/sample_user", share.getStringExtra(Intent.EXTRA_TEXT));

        open(profileLink("sample_user")).findViewById(R.id.txtDialogSaveMedia).performClick();
        assertToast(R.string.profile_download_picture_started);
        // The picture URL comes from the server's reply. The download is titled with the username
        // and saved as username.jpg under the app's images folder.
        assertEquals(instagram.url() + "/media/avatar.png", lastDownload().getUri().toString());
        assertEquals("sample_user", lastDownload().getTitle().toString());
        assertTrue(lastDownload().getDestination().getPath().endsWith("/InstaCaption/InstaCaption images/sample_user.jpg"));
    }

    @Test
    public void storiesOpenFromTheProfileAndFromAStoriesLinkOnePagePerItem() throws Exception {
        open(profileLink("sample_user")).findViewById(R.id.txtOpenStory).performClick();
        // The stories extra is JSON that carries the profile's username.
        assertTrue(started(StoryActivity.class.getName()).getStringExtra("stories").contains("\"username\":\"sample_user\""));

        launch(ProfileActivity.class, storiesLink("sample_user"));
        // started() waits for the intent the profile launched by itself, and that same intent is
        // then used to launch StoryActivity.
        StoryActivity stories = launch(StoryActivity.class, started(StoryActivity.class.getName())).get();
        ViewPager pager = stories.findViewById(R.id.pager);
        // Two story items give two pages, and both are laid out as children, so getChildAt(0) and
        // getChildAt(1) are the image and the video.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, pager.getChildCount());
        // The image item hides the play icon. The video item below shows it and loads a poster
        // image.
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.imgStoryPlayVideo).getVisibility());
        View video = pager.getChildAt(1);
        assertEquals(View.VISIBLE, video.findViewById(R.id.imgStoryPlayVideo).getVisibility());
        ImageView poster = video.findViewById(R.id.imgStory);
        waitFor(() -> poster.getDrawable() instanceof BitmapDrawable);
        // The page indicator is checked to be bound to this pager by reading its private viewPager
        // field.
        assertEquals(pager, ReflectionHelpers.getField(stories.findViewById(R.id.pageIndicatorView), "viewPager"));
    }

    @Test
    public void aProfileWithoutStoriesSaysSoAndAPrivateOneAsksToSignIn() throws Exception {
        ProfileActivity none = open(profileLink("second_user"));
        none.findViewById(R.id.txtOpenStory).performClick();
        // second_user has no stories. The toast arrives after the async fetch, and the loading
        // view is hidden again afterwards.
        waitFor(() -> app().getString(R.string.profile_story_not_exist).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, none.findViewById(R.id.rtlPleasWait).getVisibility());

        open(profileLink("private_user")).findViewById(R.id.txtOpenStory).performClick();
        // A private profile toasts the sign-in title and shows a dialog. Its positive button leads
        // to the purchase gate, because nothing has been bought.
        assertToast(R.string.profile_signin_title);
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.profile_signin_description), shadowOf(signIn).getMessage().toString());
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertToast(R.string.main_error_purchase_to_use_this_item);
        assertEquals(ShopBazaarActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void storyDownloadAndShareFetchTheItemOnceBoughtAndOpenTheShopBefore() throws Exception {
        launch(ProfileActivity.class, storiesLink("sample_user"));
        StoryActivity stories = launch(StoryActivity.class, started(StoryActivity.class.getName())).get();
        ViewPager pager = stories.findViewById(R.id.pager);
        View image = pager.getChildAt(0);
        // Before the purchase, both actions on the image page toast and open the shop.
        for (int button : new int[]{R.id.txtStoryDownload, R.id.txtStoryShare}) {
            image.findViewById(button).performClick();
            assertToast(R.string.main_purchase_to_continue);
            assertEquals(ShopBazaarActivity.class.getName(), nextStarted().getComponent().getClassName());
        }

        buyFullVersion();
        // The video page downloads the served clip.mp4 and saves it as username.mp4 in the videos
        // folder.
        pager.getChildAt(1).findViewById(R.id.txtStoryDownload).performClick();
        assertToast(R.string.main_download_video_started);
        assertEquals(instagram.url() + "/media/clip.mp4", lastDownload().getUri().toString());
        assertTrue(lastDownload().getDestination().getPath().endsWith("/InstaCaption videos/sample_user.mp4"));

        image.findViewById(R.id.txtStoryShare).performClick();
        // The share is an implicit ACTION_SEND, so it is matched by action. Its stream is a
        // content URI from the app's provider, pointing at a cache file named by digits.
        Intent share = started(Intent.ACTION_SEND);
        assertEquals("*/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().matches("content://sampleuser\\.instacaption\\.provider/instacaption/\\.InstaCaption%20cache/\\d+\\.jpg"));
        // The shared file holds exactly the bytes the server served for story.png.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/test/resources/servers/media/story.png")),
                app().getContentResolver().openInputStream(stream).readAllBytes());
    }

    @Test
    public void aStoryShareThatEndsAfterTheStoriesAreClosedIsDropped() throws Exception {
        buyFullVersion();
        // Two stories: the first one's picture is gone from the server, the second one's is there
        String item = "{\"pk\":\"%s\",\"media_type\":1,\"image_versions2\":{\"candidates\":[{\"url\":\"%s\"}]}}";
        // Each item is an image (media_type 1) with its own pk, and the two are wrapped as a reel
        // for sample_user.
        String reel = "{\"reel\":{\"user\":{\"username\":\"sample_user\"},\"items\":["
                + String.format(item, "1", instagram.url() + "/media/gone.png") + ","
                + String.format(item, "2", instagram.url() + "/media/story.png") + "]}}";
        // StoryActivity is launched straight from the hand-built JSON, with no profile screen in
        // front of it.
        ActivityController<StoryActivity> stories = launch(StoryActivity.class, new Intent(app(), StoryActivity.class).putExtra("stories", reel));
        ViewPager pager = stories.get().findViewById(R.id.pager);
        View gone = pager.getChildAt(0);
        View there = pager.getChildAt(1);
        gone.findViewById(R.id.txtStoryShare).performClick();
        there.findViewById(R.id.txtStoryShare).performClick();
        // The screen is destroyed while both shares are still downloading.
        stories.pause().stop().destroy();
        // Both progress overlays being hidden means both downloads have ended, one failing and one
        // succeeding.
        waitFor(() -> gone.findViewById(R.id.rtlProgressDownloadStory).getVisibility() == View.GONE
                && there.findViewById(R.id.rtlProgressDownloadStory).getVisibility() == View.GONE);
        // The whole queue is drained, and no send intent may appear, not even from the download
        // that succeeded.
        for (Intent started; (started = nextStarted()) != null; ) {
            assertNotEquals(Intent.ACTION_SEND, started.getAction());
        }
    }
}
