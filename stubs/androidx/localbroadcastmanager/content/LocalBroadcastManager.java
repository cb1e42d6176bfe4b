// Stand-in for androidx LocalBroadcastManager (androidx.localbroadcastmanager.content.LocalBroadcastManager): getInstance only (FirebaseService).
package androidx.localbroadcastmanager.content;

import android.content.Context;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

    /**
     * The context is ignored, unlike AndroidX, which keeps its application context.
     */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager();
        }
        return instance;
    }
}
