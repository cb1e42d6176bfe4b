/*
 * Tests the picture viewer reached from the archive. openViewer stores an archived photo through
 * ArchiveFragmentTest.store and starts MainActivity. It waits until the stored row reports its
 * image loaded, taps the post, and launches DetailsGalleryActivity with the intent that tap
 * started. The test then shares the file and answers the delete dialog twice, first no and then
 * yes.
 */
package torrino.instacaption.newPackaging.views.activities.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import app.archive.ArchiveFragmentTest;
import storage.db.AppDatabase;
import torrino.instacaption.AppTestBase;
import torrino.instacaption.R;

public class DetailsGalleryActivityTest extends AppTestBase {

    /** The viewer as the Archive tab opens it: an archived photo, loaded, then tapped. */
    private DetailsGalleryActivity openViewer(File picture) throws Exception {
        ArchiveFragmentTest.store(instagram.url(), "photo", false);
        prefs().edit().putBoolean("isFirstStart", false).commit();
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        // Polls one row of the captions until its loaded flag reads 1. get(0) throws if the row is
        // not stored yet.
        waitFor(() -> new AppDatabase(app()).getCaptionsPage(-1, 0, 1).get(0).getIsLoadedImage() == 1);
        main.findViewById(R.id.imgPost).performClick();
        Intent intent;
        // Skips implicit intents, which have no component. If the tap started nothing, nextStarted
        // returns null and this loop throws.
        while ((intent = nextStarted()).getComponent() == null) {
            // what the start itself opened (Android's permission prompt)
        }
        assertEquals(picture.getPath(), intent.getStringExtra("image_path"));
        return launch(DetailsGalleryActivity.class, intent).get();
    }

    private static void answer(DetailsGalleryActivity viewer, int button) {
        viewer.findViewById(R.id.tv_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        settle();
    }

    @Test
    public void theViewerSharesThePictureAndDeletesItAfterAsking() throws Exception {
        // The expected file under external storage. openViewer checks that the viewer receives its
        // path as image_path.
        File picture = new File(Environment.getExternalStorageDirectory(), "InstaCaption/InstaCaption images/photo-1.jpg");
        DetailsGalleryActivity viewer = openViewer(picture);
        // The title is the file name without its extension, followed by a space.
        assertEquals("photo-1 ", ((Toolbar) viewer.findViewById(R.id.toolbar)).getTitle().toString());

        viewer.findViewById(R.id.tv_share).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The stream is a content URI under the torrino.instacaption.provider authority, with the
        // space in the folder name escaped as %20. The read-grant flag lets the receiving app open
        // it.
        assertEquals("content://torrino.instacaption.provider/instacaption/InstaCaption%20images/photo-1.jpg",
                String.valueOf(share.getParcelableExtra(Intent.EXTRA_STREAM)));

        // Answering no keeps the file and the screen. The dialog's title must be the
        // gallery_delete_message string.
        answer(viewer, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(picture.exists());
        assertFalse(viewer.isFinishing());
        assertEquals(app().getString(R.string.gallery_delete_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Answering yes deletes the file and finishes the viewer.
        answer(viewer, DialogInterface.BUTTON_POSITIVE);
        assertFalse(picture.exists());
        assertTrue(viewer.isFinishing());
    }
}
