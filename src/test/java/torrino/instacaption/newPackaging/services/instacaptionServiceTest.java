/*
 * Tests the clipboard-watching service. startService builds and starts it. copy sets a plain-text
 * clip and reads the next started activity, which the service opens in response to the clip.
 * assertRoute checks that intent's screen, one extra and its flags. It shows that query strings
 * are stripped, that posts, reels and ig.me links go to DialogActivity, tv links to
 * TvDialogActivity, and profiles and stories to ProfileActivity. The second test covers the
 * service starting again after destroy, and stopping once isActive is false.
 */
package torrino.instacaption.newPackaging.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import torrino.instacaption.AppTestBase;
import torrino.instacaption.newPackaging.views.activities.Main.MainActivity;
import torrino.instacaption.newPackaging.views.activities.dialogactivity.DialogActivity;
import torrino.instacaption.newPackaging.views.activities.profile.ProfileActivity;
import torrino.instacaption.newPackaging.views.activities.tv.TvDialogActivity;

public class instacaptionServiceTest extends AppTestBase {

    @Before
    public void android9() {
        // MainActivity runs the service only below Android 10
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
    }

    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** Starts the service as MainActivity does. */
    private static ServiceController<instacaptionService> startService() {
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(instacaptionService.class, new Intent(app(), instacaptionService.class))
                .create().startCommand(0, 1);
    }

    /** Copies the text and gives the screen the service opened for it, or null. */
    private static Intent copy(String text) {
        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", text));
        // The looper is not idled in between, so the screen must already be started by the time
        // setPrimaryClip returns.
        return nextStarted();
    }

    private static Intent assertRoute(String text, Class<?> target, String key, String value) {
        Intent started = copy(text);
        assertEquals(text, target.getName(), started.getComponent().getClassName());
        assertEquals(text, value, started.getStringExtra(key));
        // The flags must equal exactly NEW_TASK | CLEAR_TASK. A service context has no task of its
        // own, so NEW_TASK is needed, and any extra flag fails this check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        return started;
    }

    @Test
    public void theServiceShowsItsNotificationAndOpensEachCopiedLinkInItsScreen() {
        instacaptionService service = startService().get();
        // The service must have called startForeground with id 1 and this notification, which
        // opens MainActivity when tapped.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("InstaCaption is running", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tap to open", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        assertRoute("https://www.instagram.com/p/SHORT1/?igshid=x", DialogActivity.class, "link", "https://www.instagram.com/p/SHORT1/");
        assertRoute("https://www.instagram.com/reel/REEL1/", DialogActivity.class, "link", "https://www.instagram.com/reel/REEL1/");
        assertRoute("https://ig.me/p/abc", DialogActivity.class, "link", "https://ig.me/p/abc");
        assertRoute("https://www.instagram.com/tv/TV1/", TvDialogActivity.class, "link", "https://www.instagram.com/tv/TV1/");
        assertRoute("https://www.instagram.com/sample_user/", ProfileActivity.class, "link", "https://www.instagram.com/sample_user/");
        assertRoute("https://instagram.com/sample_user?igshid=x", ProfileActivity.class, "link", "https://instagram.com/sample_user");
        // A stories link passes only the username, sample_user from /stories/sample_user/123/,
        // with open_stories set to true, with or without a query.
        assertTrue(assertRoute("https://www.instagram.com/stories/sample_user/123/", ProfileActivity.class, "username", "sample_user")
                .getBooleanExtra("open_stories", false));
        assertTrue(assertRoute("https://www.instagram.com/stories/sample_user/123/?igshid=x", ProfileActivity.class, "username", "sample_user")
                .getBooleanExtra("open_stories", false));

        // Other text opens nothing; a stories link too short to hold a username shows the error toast
        assertNull(copy("just some text"));
        // A /p/ path on a host other than instagram.com or ig.me opens nothing.
        assertNull(copy("https://example.com/p/abc/"));
        assertNull(copy("ig.me/stories/"));
        assertEquals("خطایی رخ داد، دوباره امتحان کنید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theServiceComesBackWhileActiveAndStopsOnceTurnedOff() {
        ServiceController<instacaptionService> running = startService();
        // isActive has not been written yet at this point, and destroying the service makes it
        // start itself again.
        running.destroy();
        assertEquals(instacaptionService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        prefs().edit().putBoolean("isActive", false).commit();
        ServiceController<instacaptionService> off = startService();
        // With isActive false, a copied post opens nothing and the service stops itself. Its
        // destroy then starts no new instance.
        assertNull(copy("https://www.instagram.com/p/SHORT1/"));
        assertTrue(shadowOf(off.get()).isStoppedBySelf());
        off.destroy();
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
