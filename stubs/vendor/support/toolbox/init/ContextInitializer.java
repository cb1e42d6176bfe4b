// Stand-in for vendor.support.toolbox.init.ContextInitializer, a library the one call (SliderActivity) does not identify: that caller uses nothing from it.
package vendor.support.toolbox.init;

import android.content.Context;

public final class ContextInitializer {
    public static void initialize(Context context) {
        // Nothing to set up: the caller reads no state and no result from this library.
    }
}
