// Stand-in for ButterKnife's runtime (butterknife.internal.Utils): the view lookup that generated _ViewBinding classes call.
package butterknife.internal;

import android.view.View;

public final class Utils {
    private Utils() {
    }

    /** The view with this id under source, as cls; throws IllegalStateException when it is missing or of another type. */
    public static <T> T findRequiredViewAsType(View source, int id, String who, Class<T> cls) {
        View view = source.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("Required view '" + source.getResources().getResourceEntryName(id) + "' with ID " + id
                    + " for " + who + " was not found. If this view is optional add '@Nullable' (fields) or '@Optional'"
                    + " (methods) annotation.");
        }
        try {
            return cls.cast(view);
        } catch (ClassCastException e) {
            throw new IllegalStateException("View '" + source.getResources().getResourceEntryName(id) + "' with ID " + id
                    + " for " + who + " was of the wrong type. See cause for more info.", e);
        }
    }
}
