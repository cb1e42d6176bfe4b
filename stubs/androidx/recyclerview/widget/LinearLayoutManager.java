// Stand-in for AndroidX RecyclerView (androidx.recyclerview.widget.LinearLayoutManager): items in one vertical column.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    /** Whether the items are laid out right to left: by the RecyclerView's layout direction. */
    @Override
    protected boolean isLayoutRTL() {
        return recyclerView != null && recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** The position of the last item at least partly inside the RecyclerView's visible area, or NO_POSITION. */
    public int findLastVisibleItemPosition() {
        if (recyclerView == null) {
            return RecyclerView.NO_POSITION;
        }
        int top = recyclerView.getScrollY() + recyclerView.getPaddingTop();
        int bottom = recyclerView.getScrollY() + recyclerView.getHeight() - recyclerView.getPaddingBottom();
        for (int i = recyclerView.getChildCount() - 1; i >= 0; i--) {
            View child = recyclerView.getChildAt(i);
            if (child.getTop() < bottom && child.getBottom() > top) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
