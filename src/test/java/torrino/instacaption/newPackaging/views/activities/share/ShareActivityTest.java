/*
 * Robolectric tests drive the share screen as a user reaches it: a post dialog is launched with a
 * post link, its share button starts ShareActivity, and a tap on a share choice ends in a started
 * intent. awaitStarted, sent and file pick out that intent and unpack it. Settings the app reads,
 * such as the signature, watermark and sign-in keys, are written to the shared preferences with
 * commit before each step. Several static helpers here are also called from the repost, slider and
 * offline share tests, so their return contract matters beyond this class.
 */
package torrino.instacaption.newPackaging.views.activities.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Predicate;

import torrino.instacaption.AppTestBase;
import torrino.instacaption.R;
import torrino.instacaption.TextCanvas;
import torrino.instacaption.newPackaging.views.activities.dialogactivity.DialogActivity;
import torrino.instacaption.newPackaging.views.activities.repost.RepostActivity;
import torrino.instacaption.newPackaging.views.activities.repost.RepostActivityTest;
import torrino.instacaption.newPackaging.views.activities.shop.ShopBazaarActivity;

public class ShareActivityTest extends AppTestBase {

    /** The latest intent the app started that fits, waiting for it while the app works. */
    static Intent awaitStarted(Predicate<Intent> fits) throws InterruptedException {
        // A one-element array lets the lambda passed to waitFor store the match, since a captured
        // local can't be reassigned.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each pass takes started intents one at a time until one fits or none is left.
            // Intents that fail the test are consumed and dropped, so a later caller won't see
            // them.
            for (Intent next; found[0] == null && (next = nextStarted()) != null; ) {
                found[0] = fits.test(next) ? next : null;
            }
            // waitFor keeps calling this condition, so an intent the app starts later, after
            // background work, is still caught on a later pass.
            return found[0] != null;
        });
        return found[0];
    }

    /** The screen the post dialog of this post starts when its button is tapped. */
    public static Intent fromPostDialog(String shortcode, int button) throws InterruptedException {
        // The link extra is the full post address built from the shortcode; for example,
        // PhotoPost1 gives an address ending in /p/PhotoPost1/.
        Intent link = new Intent(app(), DialogActivity.class).putExtra("link", "https://www.instagram.com/p/" + shortcode + "/");
        launch(DialogActivity.class, link).get().findViewById(button).performClick();
        // Only an intent that names a component counts, so the screen the button opens is returned
        // and any implicit intent started on the way is skipped.
        return awaitStarted(started -> started.getComponent() != null);
    }

    /** What the app sent to the system's share (or Instagram). */
    public static Intent sent() throws InterruptedException {
        return awaitStarted(started -> Intent.ACTION_SEND.equals(started.getAction()));
    }

    /** The shared file, from its FileProvider URI (content://<authority>/instacaption/<path under InstaCaption>). */
    public static File file(Intent share) {
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The first path segment must be the provider's "instacaption" root; the rest of the path
        // is then laid over the InstaCaption folder in external storage.
        assertEquals("instacaption", uri.getPathSegments().get(0));
        // Trace: a URI path of /instacaption/InstaCaption images/a.jpg loses its first 13
        // characters, leaving /InstaCaption images/a.jpg, so the file is InstaCaption/InstaCaption
        // images/a.jpg under external storage.
        return new File(Environment.getExternalStorageDirectory(), "InstaCaption" + uri.getPath().substring("/instacaption".length()));
    }

    /**
     * Opens the share screen as the post dialog's share button does, taps the given choice and
     * waits for the send intent it leads to.
     */
    private static Intent share(String shortcode, int button) throws InterruptedException {
        launch(ShareActivity.class, fromPostDialog(shortcode, R.id.tv_share)).get().findViewById(button).performClick();
        return sent();
    }

    /**
     * The expected signature is two string resources around the username's profile address,
     * followed by the app's handle.
     */
    private static String signature(String username) {
        return app().getString(R.string.share_signature_from_instagram) + "instagram.com/" + username + app().getString(R.string.share_signature_with) + "@example_app";
    }

    @Test
    public void sharesTheCaptionTheVideoAsItIsAndTheWatermarkedPhotoWithItsCaption() throws Exception {
        // commit writes synchronously, so the share screen launched next already reads the
        // signature setting as on.
        prefs().edit().putBoolean("shareWithSignator", true).commit();
        Intent caption = share("PhotoPost1", R.id.txtShareOnlyCaption);
        assertEquals("text/plain", caption.getType());
        // With the signature on, caption-only sharing sends plain text: the signature, one blank
        // line, then the caption.
        assertEquals(signature("sample_user") + "\n\nA photo from the stand-in #sample", caption.getStringExtra(Intent.EXTRA_TEXT));

        Intent video = share("Reel1", R.id.txtShareOnlyMedia);
        assertEquals(signature("sample_user"), video.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(file(video).getName().endsWith(".mp4"));
        // Files.mismatch returns -1 only when both files are equal byte for byte, so the shared
        // video is the served clip unchanged, with no watermark.
        assertEquals(-1, Files.mismatch(file(video).toPath(), Paths.get("src/test/resources/servers/media/clip.mp4")));

        prefs().edit().putBoolean("shareWithSignator", false).commit();
        Intent both = share("PhotoPost1", R.id.txtShareBoth);
        assertEquals("A photo from the stand-in #sample", both.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(file(both).getName().endsWith("_watermarked.jpg"));
        // With the signature off, the text is the caption alone. The photo goes through the
        // watermark step and must decode as an image 16 pixels wide.
        assertEquals(16, BitmapFactory.decodeFile(file(both).getPath()).getWidth());
    }

    /** Signed in, as an earlier sign-in leaves it, with the account whose session the stand-in no longer knows. */
    public static void signInExpired() {
        prefs().edit().putBoolean("isLoggedIn", true).putString("account_username", "second_user")
                .putString("sessionid", "1003%3AsecondSession%3A1").commit();
    }

    /** Waits for the session-expired dialog. */
    public static void awaitSessionExpired() throws InterruptedException {
        // The wait ends only when an alert dialog exists and its title is the session-expired
        // title, so other dialogs don't end it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && app().getString(R.string.dialog_session_expired_title)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // Resetting clears the latest dialog, so the next wait, as in the loop below, can't be
        // satisfied by this one.
        ShadowAlertDialog.reset();
    }

    @Test
    public void anExpiredSessionAsksToSignInAgainForAShortAndALongLink() throws Exception {
        signInExpired();
        // A short shortcode and a long one must both lead to the dialog; the whole path from the
        // post dialog is repeated for each.
        for (String shortcode : new String[]{"PhotoPost1", "PrivateLongLinkPost0000001"}) {
            ShareActivity share = launch(ShareActivity.class, fromPostDialog(shortcode, R.id.tv_share)).get();
            share.findViewById(R.id.txtShareOnlyCaption).performClick();
            awaitSessionExpired();
        }
    }

    private static Intent shareLink() throws InterruptedException {
        launch(ShareActivity.class, fromPostDialog("PhotoPost1", R.id.tv_share)).get().findViewById(R.id.txtShareOnlyLink).performClick();
        // The next started intent is read without waiting, so the link share or the shop redirect
        // must start within the click itself.
        return nextStarted();
    }

    private static void assertShop(Intent started) {
        // A blocked action shows up as the shop being started together with the purchase toast.
        assertEquals(ShopBazaarActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(app().getString(R.string.main_purchase_to_continue), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void threeFreeSharesAndTwentyFreeRepostsThenTheShopUntilBought() throws Exception {
        prefs().edit().putBoolean("shareWithSignator", false).commit();
        // The first three link shares are free, each sending the post address as plain text; the
        // fourth goes to the shop.
        for (int i = 0; i < 3; i++) {
            assertEquals("https://www.instagram.com/p/PhotoPost1/", shareLink().getStringExtra(Intent.EXTRA_TEXT));
        }
        assertShop(shareLink());

        // With the count at 19, one more repost is allowed: the first launch below starts nothing,
        // and the next one is sent to the shop.
        prefs().edit().putInt("repostCount", 19).commit();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent repost = fromPostDialog("PhotoPost1", R.id.tv_repost);
        launch(RepostActivity.class, repost);
        assertNull(nextStarted());
        launch(RepostActivity.class, repost);
        assertShop(nextStarted());

        // After buying, both limits are lifted: the link share sends again, and the repost, though
        // its count is past the limit, starts nothing.
        buyFullVersion();
        assertEquals(Intent.ACTION_SEND, shareLink().getAction());
        launch(RepostActivity.class, repost);
        assertNull(nextStarted());
    }

    /** Where the watermark text was drawn since the last call: its outline, then its fill. */
    private static void assertWatermarkAt(String corner) {
        // Each placement appears twice because the text is drawn once as an outline and once as a
        // fill.
        assertEquals(List.of("WWWW at " + corner, "WWWW at " + corner), TextCanvas.drawn);
        // Clearing the shared list makes the next check see only new draws.
        TextCanvas.drawn.clear();
    }

    private static void chooseCorner(int direction) {
        prefs().edit().putBoolean("isActiveWatermark", true).putString("watermarkText", "WWWW")
                .putString("watermarkDirection", app().getString(direction)).commit();
    }

    @Test
    @Config(shadows = TextCanvas.class)
    public void theChosenTopCornerGetsTheWatermarkInShareRepostAndOfflineShare() throws Exception {
        chooseCorner(R.string.watermark_direction_top_left);
        // Drops draws left by earlier steps, so the share below is checked alone.
        TextCanvas.drawn.clear();
        assertTrue(file(share("DarkPhoto1", R.id.txtShareOnlyMedia)).getName().endsWith("_watermarked.jpg"));
        assertWatermarkAt("left top");

        chooseCorner(R.string.watermark_direction_top_right);
        // The corner is switched before the repost, which shows the setting is read again for each
        // watermark and not kept from the share before it.
        RepostActivityTest.repostToInstagram("DarkPhoto1");
        assertWatermarkAt("right top");

        chooseCorner(R.string.watermark_direction_top_left);
        // The offline share is only open to the full version, so it is bought first; the draws are
        // cleared afterwards, so only the offline share's draws count.
        buyFullVersion();
        TextCanvas.drawn.clear();
        ShareOfflineActivityTest.shareOffline(R.id.txtShareOnlyMedia);
        assertWatermarkAt("left top");
    }
}
