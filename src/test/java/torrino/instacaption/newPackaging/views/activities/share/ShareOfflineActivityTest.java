/*
 * Tests the offline share screen as the archive opens it for a saved post. shareOffline first lays
 * the downloaded picture into the InstaCaption images folder, then launches ShareOfflineActivity
 * with the extras the archive passes, taps a choice and returns whatever the screen started.
 * Results are checked through the started intent's text and, via ShareActivityTest.file, through
 * the shared file it points to. Purchase state and the signature setting are set before each call,
 * since the screen reads both at the tap.
 */
package torrino.instacaption.newPackaging.views.activities.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import torrino.instacaption.AppTestBase;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.views.activities.shop.ShopBazaarActivity;

public class ShareOfflineActivityTest extends AppTestBase {

    /**
     * Taps a choice on the screen as the archive's row menu opens it for an archived photo post
     * whose picture was downloaded, and returns what the screen started.
     */
    public static Intent shareOffline(int button) throws Exception {
        return shareOffline(button, true);
    }

    /** The same for an archived video post (image false) whose video was downloaded. */
    private static Intent shareOffline(int button, boolean image) throws Exception {
        // The images folder and the hidden cache folder are created first so the screen finds the
        // places it reads and writes; mkdirs does nothing when they already exist.
        File images = new File(Environment.getExternalStorageDirectory(), "InstaCaption/InstaCaption images");
        images.mkdirs();
        new File(Environment.getExternalStorageDirectory(), "InstaCaption/.InstaCaption cache").mkdirs();
        // REPLACE_EXISTING lets a test call this several times without the copy failing on the
        // file left by the previous call.
        Files.copy(Paths.get("src/test/resources/servers/media/dark.png"), new File(images, "sample_user1234.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // localfilepath is the base name without an extension. The screen adds one per case,
        // giving sample_user1234.mp4 for a video and sample_user1234_watermarked.jpg for a
        // watermarked picture. The loaded flag that is set matches the media type.
        Intent archived = new Intent(app(), ShareOfflineActivity.class)
                .putExtra("isimage", image).putExtra(image ? "getisloadedimage" : "getisloadedvideo", 1)
                .putExtra("caption", "A dark photo").putExtra("localfilepath", "sample_user1234")
                .putExtra("username", "@sample_user").putExtra("posturl", "https://www.instagram.com/p/DarkPhoto1/");
        launch(ShareOfflineActivity.class, archived).get().findViewById(button).performClick();
        // The next started intent is read without waiting, so the screen must start it within the
        // click.
        return nextStarted();
    }

    @Test
    public void onlyTheFullVersionSharesTheArchivedCaptionPictureAndLink() throws Exception {
        // Before buying, even caption-only sharing goes to the shop with the purchase toast.
        assertEquals(ShopBazaarActivity.class.getName(), shareOffline(R.id.txtShareOnlyCaption).getComponent().getClassName());
        assertEquals(app().getString(R.string.main_purchase_to_continue), ShadowToast.getTextOfLatestToast());

        buyFullVersion();
        // With the signature off, the caption and link shares carry the bare caption and the post
        // address.
        prefs().edit().putBoolean("shareWithSignator", false).commit();
        assertEquals("A dark photo", shareOffline(R.id.txtShareOnlyCaption).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://www.instagram.com/p/DarkPhoto1/", shareOffline(R.id.txtShareOnlyLink).getStringExtra(Intent.EXTRA_TEXT));

        prefs().edit().putBoolean("shareWithSignator", true).commit();
        // With the signature on, the combined share sends the signature, a blank line and the
        // caption, and it shares the watermarked copy of the picture.
        Intent both = shareOffline(R.id.txtShareBoth);
        assertEquals(app().getString(R.string.share_signature_from_instagram) + "instagram.com/sample_user"
                + app().getString(R.string.share_signature_with) + "@insta_caption\n\nA dark photo", both.getStringExtra(Intent.EXTRA_TEXT));
        File picture = ShareActivityTest.file(both);
        assertEquals("sample_user1234_watermarked.jpg", picture.getName());
        // A length above zero shows the watermarked file was written, not just named.
        assertTrue(picture.length() > 0);
    }

    @Test
    public void theCombinedShareOfAVideoOrPictureKeepsTheCaptionWithOrWithoutTheSignature() throws Exception {
        buyFullVersion();
        prefs().edit().putBoolean("shareWithSignator", true).commit();
        // The video case has no watermark step, so the shared file is the base name with .mp4.
        Intent video = shareOffline(R.id.txtShareBoth, false);
        assertEquals(app().getString(R.string.share_signature_from_instagram) + "instagram.com/sample_user"
                + app().getString(R.string.share_signature_with) + "@insta_caption\n\nA dark photo", video.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("sample_user1234.mp4", ShareActivityTest.file(video).getName());

        prefs().edit().putBoolean("shareWithSignator", false).commit();
        // With the signature off, both the video and the photo combined shares send the caption
        // alone.
        assertEquals("A dark photo", shareOffline(R.id.txtShareBoth, false).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("A dark photo", shareOffline(R.id.txtShareBoth).getStringExtra(Intent.EXTRA_TEXT));
    }
}
