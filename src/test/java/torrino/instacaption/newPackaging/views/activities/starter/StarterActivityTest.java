/*
 * Tests the start screen: which screen it opens on a first start and on a later one, and that its
 * title text uses the font named by the font path resource.
 */
package torrino.instacaption.newPackaging.views.activities.starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

import torrino.instacaption.AppTestBase;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.views.activities.Main.MainActivity;
import torrino.instacaption.newPackaging.views.activities.intro.IntroGoogleplayActivity;

public class StarterActivityTest extends AppTestBase {

    @Test
    public void firstStartOpensTheIntroAndLaterStartsOpenTheMainScreen() {
        StarterActivity first = launch(StarterActivity.class, new Intent()).get();
        // With isFirstStart at its default, the intro opens and the start screen stays unfinished.
        assertEquals(IntroGoogleplayActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(first.isFinishing());

        prefs().edit().putBoolean("isFirstStart", false).commit();
        StarterActivity later = launch(StarterActivity.class, new Intent()).get();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A later start opens only the main screen and then finishes.
        assertNull(nextStarted());
        assertTrue(later.isFinishing());
    }

    @Test
    public void theStartScreenShowsItsTextInTheLanguagesFont() {
        StarterActivity starter = launch(StarterActivity.class, new Intent()).get();
        // The name view is reached by position: the content view's first child, then that child's
        // second child.
        TextView name = (TextView) ((ViewGroup) ((ViewGroup) starter.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(starter.getString(R.string.app_name), name.getText().toString());
        // The shadow typeface records the family it was created from, which must equal the font
        // path string.
        assertEquals(app().getString(R.string.font_path_fa),
                ((ShadowTypeface) Shadow.extract(name.getTypeface())).getFontDescription().getFamilyName());
    }
}
