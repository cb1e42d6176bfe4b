// Stand-in for Calligraphy 2 (uk.co.chrisjenx.calligraphy.TypefaceUtils): loads a font from the app's assets.
package uk.co.chrisjenx.calligraphy;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

public final class TypefaceUtils {
    private TypefaceUtils() {
    }

    /** The font at filePath in assets, or null (with a warning) when it can't be loaded. */
    public static Typeface load(AssetManager assetManager, String filePath) {
        try {
            // Calligraphy caches each path's result, failures included; this stub loads the font
            // again on every call.
            return Typeface.createFromAsset(assetManager, filePath);
        } catch (Exception e) {
            Log.w("Calligraphy", "Can't create asset from " + filePath
                    + ". Make sure you have passed in the correct path and file name.", e);
            return null;
        }
    }
}
