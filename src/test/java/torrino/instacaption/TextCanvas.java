/*
 * Shadows Canvas so that every drawText call is recorded in the static list drawn, as the text
 * followed by its quarter, before the legacy shadow handles the call. The list is shared and never
 * cleared here, so a test that reads it must clear it first.
 */
package torrino.instacaption;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's legacy canvas (it draws no pixels; native graphics have no Linux Arm build),
 * noting in which quarter of the canvas each text is drawn. A test takes it with
 * {@code @Config(shadows = TextCanvas.class)}.
 */
@Implements(Canvas.class)
public class TextCanvas extends ShadowLegacyCanvas {
    public static final List<String> drawn = new ArrayList<>();

    @Implementation
    @Override
    protected void drawText(String text, float x, float y, Paint paint) {
        // On a 1000x800 canvas, text at (600, 300) is noted "right top". A point exactly on a
        // middle line counts as right or bottom.
        drawn.add(text + " at " + (x >= getWidth() / 2f ? "right" : "left") + " " + (y >= getHeight() / 2f ? "bottom" : "top"));
        super.drawText(text, x, y, paint);
    }
}
