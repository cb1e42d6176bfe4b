// Stand-in for AndroidX Core (androidx.core.content.ContextCompat): resource lookups through a Context.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    protected ContextCompat() {
    }

    /** The color with this id, for the context's theme. */
    public static int getColor(Context context, int id) {
        // Context.getColor needs API 23, unlike AndroidX, which falls back to Resources.getColor
        // on older releases.
        return context.getColor(id);
    }
}
