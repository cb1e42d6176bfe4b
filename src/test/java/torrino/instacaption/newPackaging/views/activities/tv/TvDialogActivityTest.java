/*
 * Tests the IGTV dialog. openLink launches TvDialogActivity with a link extra and new-task flags,
 * then waits until the video's details have loaded and the ad config has been stored. The tests
 * then read the detail views or tap download or copy caption, and check the download request,
 * toasts, clipboard and finishing. The purchase state and the ad values set on the backend decide
 * which download path runs.
 */
package torrino.instacaption.newPackaging.views.activities.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import torrino.instacaption.AppTestBase;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.views.activities.shop.ShopBazaarActivity;

public class TvDialogActivityTest extends AppTestBase {

    /** The IGTV dialog as the main screen's Go button opens it, once its details have come. */
    private static TvDialogActivity open(String code) throws InterruptedException {
        return openLink("https://www.instagram.com/tv/" + code + "/");
    }

    /** The same for the link as typed (the main screen passes it on trimmed). */
    private static TvDialogActivity openLink(String link) throws InterruptedException {
        TvDialogActivity tv = launch(TvDialogActivity.class, new Intent(app(), TvDialogActivity.class)
                .putExtra("link", link)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)).get();
        TextView size = tv.findViewById(R.id.tv_size);
        // The size text fills only once the details have arrived, and the interstitial_active key
        // appears once the ad config is stored, so together they mean the screen is ready.
        waitFor(() -> size.getText().length() > 0 && prefs().contains("interstitial_active"));
        // Drains intents started during loading, so later checks see only those caused by a tap.
        while (nextStarted() != null) {
            // what the start itself opened
        }
        return tv;
    }

    private static String text(TvDialogActivity tv, int id) {
        return ((TextView) tv.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailsShowThumbnailSizeResolutionAndDuration() throws Exception {
        TvDialogActivity tv = open("Tv1");
        // clip.mp4's Content-Length, in the app's Persian digits
        assertEquals("۲۵۶ B", text(tv, R.id.tv_size));
        // Resolution reads width x height, and duration reads minutes and seconds; for example, 96
        // s shows as 01:36.
        assertEquals("720x1280", text(tv, R.id.tv_resulation));
        assertEquals("01:36", text(tv, R.id.tv_duration));
        assertEquals(View.GONE, tv.findViewById(R.id.rtlPleasWait).getVisibility());
        ImageView thumbnail = tv.findViewById(R.id.iv_image);
        // The thumbnail loads separately, so the wait lasts until a bitmap is set.
        waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aLinkTypedWithoutItsSchemeShowsTheSameVideo() throws Exception {
        // A link with no scheme and no trailing slash must show the same duration as the full
        // address.
        assertEquals("01:36", text(openLink("instagram.com/tv/Tv1"), R.id.tv_duration));
    }

    @Test
    public void downloadTakesShortVideosWithAnAdAndLongOnesOnlyWhenBought() throws Exception {
        // Not bought, under 120 s: enqueued, with an interstitial asked for when the ad config allows one
        backend.set("ad", "interstitial_active", true);
        // These ad values are set before the screen opens, since it reads them while loading.
        backend.set("ad", "interstitial_random_count", 1);
        TvDialogActivity tv = open("Tv1");
        tv.findViewById(R.id.txtDownload).performClick();
        assertTrue(tv.isFinishing());
        // The same shadow download manager serves every screen in this test, so its request count
        // runs across the three downloads: 1, still 1 after the blocked one, then 2.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) tv.getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request video = downloads.getRequest(0);
        assertEquals(instagram.url() + "/media/clip.mp4", shadowOf(video).getUri().toString());
        assertTrue(shadowOf(video).getDestination().getPath().endsWith("/InstaCaption/InstaCaption videos/sample_user.mp4"));
        assertEquals(app().getString(R.string.tv_download_video_started), ShadowToast.getTextOfLatestToast());
        // Exactly one interstitial entry under the ad library's log tag shows that one ad was
        // asked for with this download.
        assertEquals(1, ShadowLog.getLogsForTag("TapsellPlus").stream().filter(l -> l.msg.contains("interstitial")).count());

        // Not bought, 120 s or more: the purchase message and the shop
        tv = open("TvLong1");
        tv.findViewById(R.id.txtDownload).performClick();
        assertEquals(1, downloads.getRequestCount());
        assertEquals(app().getString(R.string.tv_purchase_error), ShadowToast.getTextOfLatestToast());
        // No new request is added for the long video; the purchase toast comes with the shop being
        // started.
        assertEquals(ShopBazaarActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Bought: any length
        buyFullVersion();
        tv = open("TvLong1");
        tv.findViewById(R.id.txtDownload).performClick();
        assertEquals(2, downloads.getRequestCount());
        assertTrue(tv.isFinishing());
    }

    @Test
    public void copyCaptionPutsTheCaptionOnTheClipboard() throws Exception {
        TvDialogActivity tv = open("Tv1");
        tv.findViewById(R.id.tv_copy_caption).performClick();
        // The caption is the clipboard's first item, the toast confirms the copy and the dialog
        // closes.
        assertEquals("A short IGTV video", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app().getString(R.string.main_captions_copied), ShadowToast.getTextOfLatestToast());
        assertTrue(tv.isFinishing());
    }
}
