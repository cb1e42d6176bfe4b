/*
 * Checks the boot receiver. boot() broadcasts BOOT_COMPLETED, runs the looper and reads the next
 * service the app started. The Android version is forced to 9 and restored afterwards. isActive
 * and autoStartOnBoot are committed between boots, so each boot sees the earlier change.
 */
package torrino.instacaption.newPackaging.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import torrino.instacaption.AppTestBase;

public class AutoStartOnBootTest extends AppTestBase {

    /**
     * Read when the test instance is built, before the test body changes SDK_INT, so restoreSdk
     * can put the real value back for later tests in the same JVM.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** Boots the device: the manifest's receiver gets BOOT_COMPLETED; gives the service it started, or null. */
    private static Intent boot() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        // Null means no service was started. Each call takes one entry from the record, so each
        // boot reads only what it caused.
        return shadowOf(app()).getNextStartedService();
    }

    @Test
    public void bootStartsTheServiceUnlessItOrItsStartOnBootIsTurnedOff() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        assertEquals(instacaptionService.class.getName(), boot().getComponent().getClassName());

        prefs().edit().putBoolean("isActive", false).commit();
        assertNull(boot());
        prefs().edit().putBoolean("isActive", true).putBoolean("autoStartOnBoot", false).commit();
        assertNull(boot());
    }
}
