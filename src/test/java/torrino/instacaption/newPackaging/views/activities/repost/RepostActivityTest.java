/*
 * Tests the repost screen opened from a post dialog. It waits for its prompt fragment, copies the
 * caption with a repost signature to the clipboard, and sends a watermarked photo to Instagram
 * when an activity is there to take it. openInstagram and repostToInstagram are public so other
 * tests can reuse them, and the sent intent is read back through ShareActivityTest. One test also
 * recreates the activity between the prompt appearing and the tap.
 */
package torrino.instacaption.newPackaging.views.activities.repost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import torrino.instacaption.AppTestBase;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.views.activities.share.ShareActivityTest;

public class RepostActivityTest extends AppTestBase {

    /** Waits for the repost prompt over the activity and taps "open Instagram". */
    public static void openInstagram(Activity activity) throws InterruptedException {
        Fragment[] prompt = new Fragment[1];
        // The prompt is looked up by an empty tag and appears only after the post has loaded, so
        // the test polls. The assignment inside the lambda keeps the fragment it found.
        waitFor(() -> (prompt[0] = activity.getFragmentManager().findFragmentByTag("")) != null);
        prompt[0].getView().findViewById(R.id.txtOpenInstagram).performClick();
    }

    /** Reposts the post from its post dialog, with storage allowed, and returns what went to Instagram. */
    public static Intent repostToInstagram(String shortcode) throws InterruptedException {
        // Both storage permissions are granted before launch, so the repost does not stop at a
        // permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openInstagram(launch(RepostActivity.class, ShareActivityTest.fromPostDialog(shortcode, R.id.tv_repost)).get());
        return ShareActivityTest.sent();
    }

    private static String clipboard() {
        return ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void copiesTheCaptionAndSendsTheWatermarkedPhotoToInstagramOrSaysItIsMissing() throws Exception {
        prefs().edit().putBoolean("shareWithSignator", true).commit();
        // With checkActivities on, starting an intent that no registered activity resolves fails
        // instead of being recorded. That is why the first attempt toasts, starts nothing and
        // leaves the screen open.
        shadowOf(app()).checkActivities(true);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RepostActivity repost = launch(RepostActivity.class, ShareActivityTest.fromPostDialog("PhotoPost1", R.id.tv_repost)).get();
        openInstagram(repost);
        assertEquals(app().getString(R.string.repost_instagram_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertFalse(repost.isFinishing());
        // The caption is copied even though the send failed: a dot and newline, then the repost
        // signature with the poster's handle, then the caption.
        assertEquals(".\n" + app().getString(R.string.repost_signature_repost) + "@sample_user"
                + app().getString(R.string.repost_signature_with) + "A photo from the stand-in #sample", clipboard());

        // Registers Instagram's share activity with a SEND filter for image types, so the second
        // attempt resolves.
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.share.ShareHandlerActivity");
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.addActivityIfNotPresent(instagram);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        packages.addIntentFilterForActivity(instagram, filter);
        Intent sent = repostToInstagram("PhotoPost1");
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals("image/*", sent.getType());
        File picture = ShareActivityTest.file(sent);
        // The photo is written to the cache folder under a name ending in _watermarked.jpg.
        assertEquals(".InstaCaption cache", picture.getParentFile().getName());
        assertTrue(picture.getName().endsWith("_watermarked.jpg"));
    }

    @Test
    public void thePromptStillSendsThePhotoAfterTheScreenIsRecreated() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<RepostActivity> repost = launch(RepostActivity.class, ShareActivityTest.fromPostDialog("PhotoPost1", R.id.tv_repost));
        // The prompt must exist before recreate, so that it is the restored fragment, not a fresh
        // one, that gets tapped.
        waitFor(() -> repost.get().getFragmentManager().findFragmentByTag("") != null);
        repost.recreate();
        openInstagram(repost.get());
        // After sending, the repost screen finishes itself.
        assertTrue(repost.get().isFinishing());
        Intent sent = ShareActivityTest.sent();
        assertEquals("com.instagram.android", sent.getPackage());
        assertTrue(ShareActivityTest.file(sent).getName().endsWith("_watermarked.jpg"));
    }

    @Test
    public void anExpiredSessionAsksToSignInAgainOverTheOpenScreen() throws Exception {
        // An expired session is set up before launch. The test then waits for the sign-in request
        // and checks that the repost screen underneath stays open.
        ShareActivityTest.signInExpired();
        RepostActivity repost = launch(RepostActivity.class, ShareActivityTest.fromPostDialog("PhotoPost1", R.id.tv_repost)).get();
        ShareActivityTest.awaitSessionExpired();
        settle();
        assertFalse(repost.isFinishing());
    }
}
