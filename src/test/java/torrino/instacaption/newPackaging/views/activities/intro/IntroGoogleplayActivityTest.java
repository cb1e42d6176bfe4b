/*
 * Checks IntroGoogleplayActivity, a pager of seven pages whose background colour and indicator
 * dots follow the current page, with the next button replaced by finish on the last page.
 * Finishing stores isEndedIntro and requests storage permission. Only after the permission is
 * granted and the activity resumes does it start MainActivity and create the app's folders under
 * external storage.
 */
package torrino.instacaption.newPackaging.views.activities.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import torrino.instacaption.AppTestBase;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.views.activities.Main.MainActivity;

public class IntroGoogleplayActivityTest extends AppTestBase {

    /**
     * Returns the resource id the indicator's background drawable was created from; indicator_on
     * marks the current page.
     */
    private static int indicatorOf(IntroGoogleplayActivity intro, int id) {
        return shadowOf(((ImageView) intro.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void pagesColoursAndDotsMoveWithThePager() {
        IntroGoogleplayActivity intro = launch(IntroGoogleplayActivity.class, new Intent()).get();
        ViewPager pager = intro.findViewById(R.id.container);
        assertEquals(7, pager.getAdapter().getCount());
        // On the first page dot 0 is on.
        assertEquals(R.drawable.indicator_on, indicatorOf(intro, R.id.intro_indicator_0));

        intro.findViewById(R.id.intro_btn_next).performClick();
        settle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(ContextCompat.getColor(intro, R.color.intro2), ((ColorDrawable) pager.getBackground()).getColor());
        // Moving to page 1 turns dot 0 off and dot 1 on, and sets the intro2 colour as the
        // background.
        assertEquals(R.drawable.indicator_off, indicatorOf(intro, R.id.intro_indicator_0));
        assertEquals(R.drawable.indicator_on, indicatorOf(intro, R.id.intro_indicator_1));
        assertEquals(View.GONE, intro.findViewById(R.id.intro_btn_finish).getVisibility());

        // Five more taps after page 1 reach page 6, the last of the seven.
        for (int i = 1; i < 6; i++) {
            intro.findViewById(R.id.intro_btn_next).performClick();
            settle();
        }
        assertEquals(6, pager.getCurrentItem());
        assertEquals(ContextCompat.getColor(intro, R.color.intro7), ((ColorDrawable) pager.getBackground()).getColor());
        assertEquals(View.GONE, intro.findViewById(R.id.intro_btn_next).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.intro_btn_finish).getVisibility());
    }

    @Test
    public void finishAsksForStorageAndOpensTheMainScreenWithTheAppsFoldersOnceGranted() {
        ActivityController<IntroGoogleplayActivity> controller = launch(IntroGoogleplayActivity.class, new Intent());
        IntroGoogleplayActivity intro = controller.get();

        // performClick runs the listener even though the button is hidden on the first page, so
        // the intro finishes without paging.
        intro.findViewById(R.id.intro_btn_finish).performClick();
        assertTrue(prefs().getBoolean("isEndedIntro", false));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        // Only Android's permission screen opens until the user answers
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        // Nothing else has started, so MainActivity waits for the permission answer.
        assertNull(nextStarted());

        // The user allows it on Android's permission screen, which pauses the intro until answered
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pause and resume stand for the return from the permission screen; the grant is seen on
        // resume.
        controller.pause().resume();
        settle();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // with the app's folders made for the main screen
        for (String folder : new String[]{"InstaCaption images", "InstaCaption videos", ".InstaCaption cache"}) {
            // Each folder lies under InstaCaption in external storage, including the hidden cache
            // folder.
            assertTrue(folder, new File(Environment.getExternalStorageDirectory(), "InstaCaption/" + folder).isDirectory());
        }
    }
}
