/*
 * Exercises DialogActivity, the post action sheet, opened either with a link extra as routed from
 * the main screen or with text shared through ACTION_SEND. Each test taps an action (archive, copy
 * caption, download, profile) and checks its effect in the AppDatabase, the clipboard, the
 * DownloadManager shadow, started intents or toasts. The actions run asynchronously against the
 * server behind instagram.url(), so a successful tap waits for the activity to finish and a
 * failure path waits for its toast. Accounts are inserted into the database and chosen through the
 * sheet opened from the header, to check which session goes with a request.
 */
package torrino.instacaption.newPackaging.views.activities.dialogactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import storage.db.AppDatabase;
import torrino.instacaption.AppTestBase;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.data.models.account.Account;
import torrino.instacaption.newPackaging.data.models.post.ModelPost;
import torrino.instacaption.newPackaging.utils.TimeHelper;
import torrino.instacaption.newPackaging.views.activities.Main.MainActivity;
import torrino.instacaption.newPackaging.views.activities.profile.ProfileActivity;
import torrino.instacaption.newPackaging.views.activities.share.ShareActivityTest;
import torrino.instacaption.newPackaging.views.activities.slide.SliderActivity;
import torrino.instacaption.newPackaging.views.activities.tv.TvDialogActivity;

public class DialogActivityTest extends AppTestBase {
    /**
     * The server answers this link with an image post owned by sample_user; several tests compare
     * against its caption.
     */
    private static final String PHOTO = "https://www.instagram.com/p/PhotoPost1/";
    /**
     * Compared with equals, so the line break and the space after it must match the toast exactly.
     */
    private static final String PRIVATE_TOAST = "این صفحه شخصی است و با این حساب فالو نشده است.\n"
            + " حساب خود را تغییر دهید یا حساب جدید اضافه کنید";

    /** The dialog as the main screen's Go button opens it. */
    private static DialogActivity open(String link) {
        // Sets the same flags that routing from the main screen sets, which MainActivityTest
        // checks.
        return launch(DialogActivity.class, new Intent(app(), DialogActivity.class).putExtra("link", link)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)).get();
    }

    /** The dialog as another app's share sheet opens it. */
    private static DialogActivity share(String text) {
        // No link extra is set; the link arrives only as EXTRA_TEXT of a text/plain ACTION_SEND
        // intent.
        return launch(DialogActivity.class, new Intent(Intent.ACTION_SEND).setClass(app(), DialogActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)).get();
    }

    /** Taps an action and waits until the dialog closes. */
    private static void tap(DialogActivity dialog, int action) throws InterruptedException {
        dialog.findViewById(action).performClick();
        // A successful action finishes the activity. Failures leave it open, so the failure tests
        // wait on a toast instead of calling tap.
        waitFor(dialog::isFinishing);
    }

    private static String clipboard() {
        // Throws if no clip is set, so it is called only after a copy has succeeded.
        return ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    @Test
    public void archiveStoresThePostAndTheArchiveTabShowsIt() throws Exception {
        tap(open(PHOTO), R.id.tv_archive);

        ModelPost post = new AppDatabase(app()).getCaptionsPage(-1, 0, 10).get(0);
        assertEquals("@sample_user", post.getUser());
        assertEquals("A photo from the stand-in #sample", post.getText());
        assertEquals(instagram.url() + "/media/post.png", post.getPostPicUrl());
        // For a photo post the video URL is stored as the four-letter string "null", not as a Java
        // null.
        assertEquals("null", post.getPostVideoUrl());
        assertEquals(PHOTO, post.getPostUrl());
        assertEquals(instagram.url() + "/media/avatar.png", post.getProfilePicUrl());
        assertEquals(new TimeHelper().getCurrentDate(), post.getDate());
        // The time is stored as two digits, a colon and two digits; only the format is checked,
        // because the minute depends on the clock.
        assertTrue(post.getTime().matches("\\d\\d:\\d\\d"));
        // The local media name begins with the owner's username followed by a dash.
        assertTrue(post.getLocalMediaPath().startsWith("sample_user-"));

        // A later start adds no sample post, so row 0 of the archive list is the post just
        // archived.
        prefs().edit().putBoolean("isFirstStart", false).commit();
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        View row = ((ViewGroup) main.findViewById(R.id.rv_archive)).getChildAt(0);
        assertEquals("@sample_user", ((TextView) row.findViewById(R.id.txtFullName)).getText().toString());
    }

    @Test
    public void copyCaptionPutsTheCaptionOnTheClipboardOrSaysThereIsNone() throws Exception {
        tap(open(PHOTO), R.id.tv_copy_caption);
        assertEquals("A photo from the stand-in #sample", clipboard());
        assertEquals(app().getString(R.string.main_captions_copied), ShadowToast.getTextOfLatestToast());

        // A post without a caption shows its fixed toast and leaves the clipboard as the earlier
        // copy set it.
        tap(open("https://www.instagram.com/p/NoCaption1/"), R.id.tv_copy_caption);
        assertEquals("پست مورد نظر کپشن ندارد", ShadowToast.getTextOfLatestToast());
        assertEquals("A photo from the stand-in #sample", clipboard());
    }

    @Test
    public void downloadEnqueuesTheImageOrVideoOpensACarouselAndCancelLeavesNothing() throws Exception {
        DialogActivity cancelled = open(PHOTO);
        // Cancel is tapped while the request is running. The activity finishes at once, and the
        // request count of 1 below shows that the cancelled download was never enqueued.
        cancelled.findViewById(R.id.tv_download).performClick();
        cancelled.findViewById(R.id.txtCancelRequest).performClick();
        assertTrue(cancelled.isFinishing());

        tap(open(PHOTO), R.id.tv_download);
        // The download service is a system service, so the shadow obtained through the cancelled
        // activity records the requests of every later dialog.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) cancelled.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request image = downloads.getRequest(0);
        assertEquals(instagram.url() + "/media/post.png", shadowOf(image).getUri().toString());
        // Images go to the images folder as the username, a dash, digits and .jpg.
        assertTrue(shadowOf(image).getDestination().getPath().matches(".*/InstaCaption/InstaCaption images/sample_user-\\d+\\.jpg"));

        tap(open("https://www.instagram.com/reel/Reel1/"), R.id.tv_download);
        DownloadManager.Request video = downloads.getRequest(1);
        assertEquals(instagram.url() + "/media/clip.mp4", shadowOf(video).getUri().toString());
        // A reel's video goes to the videos folder with an .mp4 name.
        assertTrue(shadowOf(video).getDestination().getPath().matches(".*/InstaCaption/InstaCaption videos/sample_user-\\d+\\.mp4"));

        // A carousel opens SliderActivity with the post JSON, which includes the clip URL, and
        // enqueues nothing, so the count stays at 2.
        tap(open("https://www.instagram.com/p/Carousel1/"), R.id.tv_download);
        Intent slider = nextStarted();
        assertEquals(SliderActivity.class.getName(), slider.getComponent().getClassName());
        assertTrue(slider.getStringExtra("json").contains("/media/clip.mp4"));
        assertEquals(2, downloads.getRequestCount());
    }

    /** Taps archive and waits for the toast, after which the wait panel is gone. */
    private static void archiveFails(DialogActivity dialog, String toast) throws InterruptedException {
        dialog.findViewById(R.id.tv_archive).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // The wait panel is checked after the toast, because failure hides it without closing the
        // sheet.
        assertEquals(View.GONE, dialog.findViewById(R.id.rtlPleasWait).getVisibility());
    }

    @Test
    public void archiveHidesTheWaitPanelWhenNoPostOrNoJsonComesBack() throws Exception {
        // An unknown post gives the request-failed toast.
        archiveFails(open("https://www.instagram.com/p/Missing1/"), "درخواست موفقیت آمیز نبود");
        // A long link with a session the stand-in no longer knows gets its login page
        ShareActivityTest.signInExpired();
        // After signInExpired, the reply to this long link is not JSON, so parsing fails and the
        // parse-error toast appears.
        archiveFails(open("https://www.instagram.com/p/PrivateLongLinkPost0000001/"), "Gson parse error");
    }

    @Test
    public void profileOpensTheOwnersProfile() throws Exception {
        tap(open(PHOTO), R.id.tv_profile);
        Intent profile = nextStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The username extra is the post owner's name.
        assertEquals("sample_user", profile.getStringExtra("username"));
    }

    @Test
    public void sharedTextKeepsPostsRoutesTheRestAndFollowsIgMe() throws Exception {
        // A post link stays, without the query after "/"
        DialogActivity post = share("https://www.instagram.com/p/PhotoPost1/?igsh=abc");
        // A post link keeps the sheet open. The caption copied next shows that the link, with its
        // query removed, loaded PHOTO's post.
        assertFalse(post.isFinishing());
        tap(post, R.id.tv_copy_caption);
        assertEquals("A photo from the stand-in #sample", clipboard());

        // A TV link closes the sheet at once and forwards the link to TvDialogActivity.
        assertTrue(share("https://www.instagram.com/tv/Tv1/").isFinishing());
        Intent tv = nextStarted();
        assertEquals(TvDialogActivity.class.getName(), tv.getComponent().getClassName());
        assertEquals("https://www.instagram.com/tv/Tv1/", tv.getStringExtra("link"));

        share("https://www.instagram.com/stories/sample_user/3001/");
        Intent stories = nextStarted();
        assertEquals(ProfileActivity.class.getName(), stories.getComponent().getClassName());
        assertEquals("sample_user", stories.getStringExtra("username"));
        assertTrue(stories.getBooleanExtra("open_stories", false));

        share("https://instagram.com/sample_user?igsh=abc");
        assertEquals("https://instagram.com/sample_user", nextStarted().getStringExtra("link"));

        // An ig.me link acts on the post its redirect names
        DialogActivity shortLink = share("https://ig.me/p/ShortPhoto1/");
        // The wait panel hides once the redirect has been followed and the post has loaded.
        View wait = shortLink.findViewById(R.id.rtlPleasWait);
        waitFor(() -> wait.getVisibility() == View.GONE);
        tap(shortLink, R.id.tv_archive);
        // The archived URL is PHOTO, the redirect target, not the ig.me link.
        assertEquals(PHOTO, new AppDatabase(app()).getCaptionsPage(-1, 0, 10).get(0).getPostUrl());
    }

    /**
     * Builds a stored account whose full name equals its username and whose profile image is
     * empty; session is kept as the caller gives it.
     */
    private static Account account(String pk, String username, String session) {
        Account account = new Account();
        account.setPk(pk);
        account.setUsername(username);
        account.setFullname(username);
        account.setSessionid(session);
        account.setProfile_image("");
        return account;
    }

    /** Opens the account sheet from the header and picks the account. */
    private static void choose(DialogActivity dialog, int header, String username) {
        // The caller passes whichever header the dialog shows, the add one or the change one.
        dialog.findViewById(header).performClick();
        settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup accounts = sheet.findViewById(R.id.rv_accounts);
        // Every row whose name matches is clicked; the loop does not stop at the first match.
        for (int i = 0; i < accounts.getChildCount(); i++) {
            View row = accounts.getChildAt(i);
            if (username.contentEquals(((TextView) row.findViewById(R.id.tv_username)).getText())) {
                row.performClick();
            }
        }
        settle();
        // The header's name view shows the account that was picked.
        assertEquals(username, ((TextView) dialog.findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void theChosenAccountsSessionGoesWithTheRequestAndItsAnswersAreTold() throws Exception {
        // Without a session the stand-in hides a private post
        DialogActivity hidden = open("https://www.instagram.com/p/PrivatePost1/");
        // Without a chosen account, this private post gives PRIVATE_TOAST and the sheet stays
        // open, so the test waits on the toast.
        hidden.findViewById(R.id.tv_copy_caption).performClick();
        waitFor(() -> PRIVATE_TOAST.equals(ShadowToast.getTextOfLatestToast()));

        // Two accounts stored by earlier sign-ins, with their sessions from users.json
        AppDatabase db = new AppDatabase(app());
        db.insertAccount(account("1001", "sample_user", "1001%3AsampleSession%3A1"));
        db.insertAccount(account("1003", "second_user", "1003%3AsecondSession%3A1"));

        // A long link needs a session: the chosen account's sees the private post
        DialogActivity longLink = open("https://www.instagram.com/p/PrivateLongLinkPost0000001/");
        choose(longLink, R.id.ln_add_account, "sample_user");
        tap(longLink, R.id.tv_copy_caption);
        assertEquals("Behind a long link", clipboard());

        // The stand-in no longer knows this account's session
        DialogActivity expired = open(PHOTO);
        choose(expired, R.id.ln_change_account, "second_user");
        expired.findViewById(R.id.tv_copy_caption).performClick();
        // A session the server rejects opens an alert dialog whose title is the session-expired
        // string.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app().getString(R.string.dialog_session_expired_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
