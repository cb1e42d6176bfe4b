/*
 * Tests the watermark settings screen reached from settings row 2. The first test checks that the
 * on switch enables the text field and the direction picker, and that the switch, text and
 * direction are stored and shown again on relaunch. The second turns the watermark on, shares a
 * photo, and checks the text drawn on it through the TextCanvas shadow's recorded draws.
 */
package torrino.instacaption.newPackaging.views.activities.setting.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import torrino.instacaption.AppTestBase;
import torrino.instacaption.R;
import torrino.instacaption.TextCanvas;
import torrino.instacaption.newPackaging.views.activities.setting.SettingActivity;
import torrino.instacaption.newPackaging.views.activities.setting.SettingActivityTest;

/**
 * TextCanvas replaces canvas drawing and records each text draw in TextCanvas.drawn.
 */
@Config(shadows = TextCanvas.class)
public class WatermarkActivityTest extends AppTestBase {

    /** The watermark screen as the settings' watermark row opens it. */
    private static WatermarkActivity open() {
        SettingActivity settings = SettingActivityTest.openSettings();
        SettingActivityTest.row(settings, 2).findViewById(R.id.txt_item_settings).performClick();
        Intent intent = SettingActivityTest.nextScreen();
        assertEquals(WatermarkActivity.class.getName(), intent.getComponent().getClassName());
        return launch(WatermarkActivity.class, intent).get();
    }

    @Test
    public void theSwitchTheTextAsTypedAndTheDirectionAreStoredAndShownAgain() {
        WatermarkActivity screen = open();
        Switch on = screen.findViewById(R.id.switchWatermark);
        EditText text = screen.findViewById(R.id.etWatermark);
        TextView direction = screen.findViewById(R.id.txtWatermarkDirection);
        // It starts switched off with the text field disabled, and the direction shows its default
        // label.
        assertFalse(on.isChecked());
        assertFalse(text.isEnabled());
        assertEquals("پایین راست", direction.getText().toString());
        direction.performClick();
        // While the watermark is off, tapping the direction opens no dialog.
        assertNull("no directions while the watermark is off", ShadowAlertDialog.getLatestAlertDialog());

        on.performClick();
        assertTrue(prefs().getBoolean("isActiveWatermark", false));
        assertTrue(text.isEnabled());
        text.setText("@my");
        text.append("_page");
        // The stored text already includes the appended part, so it is saved on each text change,
        // not only when the field is left.
        assertEquals("@my_page", prefs().getString("watermarkText", null));
        direction.performClick();
        SettingActivityTest.pick(0);
        // The chosen direction is stored as the same label the screen shows.
        assertEquals("پایین چپ", prefs().getString("watermarkDirection", null));
        assertEquals("پایین چپ", direction.getText().toString());

        // A plain relaunch restores all three values from preferences alone.
        WatermarkActivity again = launch(WatermarkActivity.class, new Intent()).get();
        on = again.findViewById(R.id.switchWatermark);
        assertTrue(on.isChecked());
        assertEquals("@my_page", ((EditText) again.findViewById(R.id.etWatermark)).getText().toString());
        assertEquals("پایین چپ", ((TextView) again.findViewById(R.id.txtWatermarkDirection)).getText().toString());
        // Switching off stores false and disables the text field again.
        on.performClick();
        assertFalse(prefs().getBoolean("isActiveWatermark", true));
        assertFalse(again.findViewById(R.id.etWatermark).isEnabled());
    }

    @Test
    public void theNextWatermarkedShareDrawsTheTextAtTheBottomRightWhenNoDirectionWasChosen() throws Exception {
        WatermarkActivity screen = open();
        screen.findViewById(R.id.switchWatermark).performClick();
        ((EditText) screen.findViewById(R.id.etWatermark)).setText("@my_page");
        // Clears draws recorded by earlier screens, so only this share's watermark is counted.
        TextCanvas.drawn.clear();

        // Only the media is shared, and its file carries the watermark suffix.
        Uri shared = SettingActivityTest.share(R.id.txtShareOnlyMedia).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(shared.toString().endsWith("_watermarked.jpg"));
        // its outline, then its fill
        assertEquals(List.of("@my_page at right bottom", "@my_page at right bottom"), TextCanvas.drawn);
    }
}
