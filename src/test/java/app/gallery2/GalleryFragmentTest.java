/*
 * Robolectric tests for MainActivity's gallery grid, which lists files found in the app's media
 * folders rather than database rows. The first test fills the folders through the Archive tab,
 * using store and assertPlays from ArchiveFragmentTest, then resumes MainActivity so the grid
 * rescans. The second copies a picture in directly and deletes it through DetailsGalleryActivity.
 * Both grant storage write permission before launching.
 */
package app.gallery2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.archive.ArchiveFragmentTest;
import storage.db.AppDatabase;
import torrino.instacaption.AppTestBase;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.views.activities.Main.DetailsGalleryActivity;
import torrino.instacaption.newPackaging.views.activities.Main.MainActivity;

public class GalleryFragmentTest extends AppTestBase {

    @Test
    public void downloadsShowTheAppsMediaNewestFirstAndOpenThem() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The reel is stored second, so it is the newest post and comes first from
        // getCaptionsPage, with the photo at index 1.
        ArchiveFragmentTest.store(instagram.url(), "photo", false);
        ArchiveFragmentTest.store(instagram.url(), "reel", true);
        prefs().edit().putBoolean("isFirstStart", false).commit();
        ActivityController<MainActivity> main = launch(MainActivity.class, new Intent());
        while (nextStarted() != null) {
            // what the start itself opened (Android's permission prompt)
        }

        // On the Archive tab the photo loads by itself, and play downloads the reel's video
        File picture = new File(Environment.getExternalStorageDirectory(), "InstaCaption/InstaCaption images/photo-1.jpg");
        File video = new File(Environment.getExternalStorageDirectory(), "InstaCaption/InstaCaption videos/reel-1.mp4");
        // Index 1 of a two-post page is the photo, the older post.
        waitFor(() -> new AppDatabase(app()).getCaptionsPage(-1, 0, 2).get(1).getIsLoadedImage() == 1);
        // findViewById returns the first match in the hierarchy, which lies in the newest row, the
        // reel's.
        main.get().findViewById(R.id.playVideo).performClick();
        waitFor(() -> new AppDatabase(app()).getCaptionsPage(-1, 0, 1).get(0).getIsLoadedVideo() == 1);
        ArchiveFragmentTest.assertPlays(nextStarted(), video);
        // Backdating the picture by a minute makes the order by modification time certain: the
        // video is newer and must come first.
        picture.setLastModified(video.lastModified() - 60000);

        // Resuming makes the grid rescan the folders and pick up the two new files.
        main.pause().resume();
        settle();
        RecyclerView grid = main.get().findViewById(R.id.rv_gallery);
        assertEquals(View.GONE, main.get().findViewById(R.id.tv_gallery_status).getVisibility());
        assertEquals(2, grid.getChildCount());
        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        // Equal tops put both tiles in one row, and each is a third of the grid's width, so the
        // grid has three columns.
        assertEquals(first.getTop(), second.getTop());
        assertEquals(grid.getWidth() / 3, first.getWidth());
        // iv_paly is the play badge, shown only on the video tile.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_paly).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.iv_paly).getVisibility());

        first.findViewById(R.id.iv_gallery).performClick();
        ArchiveFragmentTest.assertPlays(nextStarted(), video);
        second.findViewById(R.id.iv_gallery).performClick();
        Intent viewer = nextStarted();
        assertEquals(DetailsGalleryActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(picture.getPath(), viewer.getStringExtra("image_path"));
    }

    @Test
    public void theGridEmptiesOnceItsLastPictureIsDeletedInTheViewer() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(Environment.getExternalStorageDirectory(), "InstaCaption/InstaCaption images/saved.jpg");
        picture.getParentFile().mkdirs();
        // The picture is copied straight into the images folder with no database row, yet it is
        // expected in the grid, so the grid reads the folder itself.
        Files.copy(Paths.get("src/test/resources/servers/media/post.png"), picture.toPath());
        prefs().edit().putBoolean("isFirstStart", false).commit();
        ActivityController<MainActivity> main = launch(MainActivity.class, new Intent());
        RecyclerView grid = main.get().findViewById(R.id.rv_gallery);
        assertEquals(1, grid.getChildCount());

        // Launch intents are drained only after the grid check, so the next nextStarted returns
        // the viewer opened by the tap.
        while (nextStarted() != null) {
            // what the start itself opened
        }
        grid.getChildAt(0).findViewById(R.id.iv_gallery).performClick();
        main.pause();
        // The viewer is launched with the intent the tap produced, which carries the file path.
        DetailsGalleryActivity viewer = launch(DetailsGalleryActivity.class, nextStarted()).get();
        // Delete asks for confirmation. The positive button removes the file and finishes the
        // viewer.
        viewer.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(viewer.isFinishing());
        // Resuming MainActivity rescans the folder, so the grid empties and the no-media message
        // shows.
        main.resume();
        settle();
        assertEquals(0, grid.getChildCount());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.tv_gallery_status).getVisibility());
    }
}
