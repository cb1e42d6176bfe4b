/*
 * Tests the carousel picker: a share, repost or download of a multi-item post opens
 * SliderActivity, and the items picked there decide what is shared or queued. pick plays both
 * sides of a result round trip: it catches the host's start-for-result, runs the slider and hands
 * its result back. queued reads and clears the shadow download manager's requests, so each batch
 * is checked alone. The download test repeats a full batch many times because the file names have
 * a random part.
 */
package torrino.instacaption.newPackaging.views.activities.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import torrino.instacaption.AppTestBase;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.views.activities.repost.RepostActivity;
import torrino.instacaption.newPackaging.views.activities.repost.RepostActivityTest;
import torrino.instacaption.newPackaging.views.activities.share.ShareActivity;
import torrino.instacaption.newPackaging.views.activities.share.ShareActivityTest;

public class SliderActivityTest extends AppTestBase {

    /** Lets the host's tap open the carousel, taps item i there and hands the pick back to the host. */
    private static void pick(Activity host, int i) throws InterruptedException {
        // The wait ends only when the host's next start-for-result targets SliderActivity; peeking
        // leaves it in place so it can be taken on the next line.
        waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null
                && shadowOf(host).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(SliderActivity.class.getName()));
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        SliderActivity slider = launch(SliderActivity.class, opened.intent).get();
        ((ViewGroup) slider.findViewById(R.id.rcSlides)).getChildAt(i).performClick();
        // Tapping a row picks it, and the slider must finish at once with its result set.
        assertTrue(slider.isFinishing());
        // receiveResult hands the slider's result code and intent to the host, matched to the
        // intent the host opened.
        shadowOf(host).receiveResult(opened.intent, shadowOf(slider).getResultCode(), shadowOf(slider).getResultIntent());
    }

    @Test
    public void thePickedItemIsSharedOrReposted() throws Exception {
        ShareActivity share = launch(ShareActivity.class, ShareActivityTest.fromPostDialog("Carousel1", R.id.tv_share)).get();
        share.findViewById(R.id.txtShareOnlyMedia).performClick();
        // Item 1 of this carousel is a video, so the share sends an .mp4 file.
        pick(share, 1);
        assertTrue(ShareActivityTest.file(ShareActivityTest.sent()).getName().endsWith(".mp4"));

        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RepostActivity repost = launch(RepostActivity.class, ShareActivityTest.fromPostDialog("Carousel1", R.id.tv_repost)).get();
        pick(repost, 0);
        RepostActivityTest.openInstagram(repost);
        Intent sent = ShareActivityTest.sent();
        assertEquals("image/*", sent.getType());
        assertTrue(ShareActivityTest.file(sent).getName().endsWith("_watermarked.jpg"));
    }

    /** The paths the download manager was given since the last call. */
    private static List<String> queued() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        List<String> files = new ArrayList<>();
        // Request ids are taken as consecutive from 0, so the loop stops once it has as many paths
        // as requests; with two requests it reads ids 0 and 1.
        for (long id = 0; files.size() < downloads.getRequestCount(); id++) {
            files.add(shadowOf(downloads.getRequest(id)).getDestination().getPath());
        }
        // Resetting drops the requests already read, so the next call returns only newer ones.
        ShadowDownloadManager.reset();
        return files;
    }

    @Test
    public void theCheckedItemsOrAllAreQueuedEachUnderItsOwnName() throws Exception {
        // A package under the download provider's name makes the system download manager count as
        // available.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app().getPackageManager()).installPackage(downloads);
        Intent carousel = ShareActivityTest.fromPostDialog("CarouselPhotos1", R.id.tv_download);

        SliderActivity slider = launch(SliderActivity.class, carousel).get();
        ViewGroup items = slider.findViewById(R.id.rcSlides);
        // Here a tap checks a row rather than picking it; with items 0 and 1 checked, the download
        // button queues just those.
        items.getChildAt(0).performClick();
        items.getChildAt(1).performClick();
        slider.findViewById(R.id.txtDownloadAllSliders).performClick();
        List<String> checked = queued();
        assertEquals(2, checked.size());
        // Queued files are numbered from 1 in item order, so items 0 and 1 end in -1.jpg and
        // -2.jpg. The path list is the failure message.
        assertTrue(checked.toString(), checked.get(0).endsWith("-1.jpg") && checked.get(1).endsWith("-2.jpg"));

        // A fresh slider with nothing checked queues every item, here the same two.
        launch(SliderActivity.class, carousel).get().findViewById(R.id.txtDownloadAllSliders).performClick();
        List<String> all = queued();
        assertEquals(2, all.size());
        assertTrue(all.toString(), all.get(0).endsWith("-1.jpg") && all.get(1).endsWith("-2.jpg"));

        // Each batch draws its own random part of the names: none may leave the images folder or
        // hold a character that file names can't take (a buyer has no limit of batches)
        buyFullVersion();
        File images = new File(Environment.getExternalStorageDirectory(), "InstaCaption/InstaCaption images");
        for (int batch = 0; batch < 60; batch++) {
            launch(SliderActivity.class, carousel).get().findViewById(R.id.txtDownloadAllSliders).performClick();
            for (String path : queued()) {
                // The parent must equal the images folder exactly, so a name holding a separator
                // or a parent step fails.
                assertEquals(path, images, new File(path).getParentFile());
                // The pattern needs one or more characters, none of them a quote, asterisk, colon,
                // angle bracket, question mark, backslash, pipe or DEL.
                assertTrue(path, new File(path).getName().matches("[^\"*:<>?\\\\|\\x7f]+"));
            }
        }
    }
}
