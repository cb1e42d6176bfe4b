package torrino.instacaption.newPackaging.views.activities.starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import torrino.instacaption.AppTestBase;
import torrino.instacaption.newPackaging.views.activities.Main.MainActivity;
import torrino.instacaption.newPackaging.views.activities.intro.IntroGoogleplayActivity;

public class StarterActivityTest extends AppTestBase {

    @Test
    public void firstStartOpensTheIntroAndLaterStartsOpenTheMainScreen() {
        StarterActivity first = launch(StarterActivity.class, new Intent()).get();
        assertEquals(IntroGoogleplayActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(first.isFinishing());

        prefs().edit().putBoolean("isFirstStart", false).commit();
        StarterActivity later = launch(StarterActivity.class, new Intent()).get();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
        assertTrue(later.isFinishing());
    }
}
