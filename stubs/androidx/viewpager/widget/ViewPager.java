// Stand-in for AndroidX ViewPager (androidx.viewpager.widget.ViewPager): its adapter's pages laid side by side and scrolled to show the current one.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * There is no touch handling, so the page changes only through setCurrentItem. AndroidX also lets
 * the user swipe between pages and reports scroll states, which this stub never sends to
 * onPageScrollStateChanged.
 */
public class ViewPager extends ViewGroup {
    private PagerAdapter adapter;
    /** Position to the adapter's object for each page made so far. */
    private final Map<Integer, Object> items = new TreeMap<>();
    private int curItem;
    private int offscreenPageLimit = 1;
    private final List<OnPageChangeListener> onPageChangeListeners = new ArrayList<>();
    private PageTransformer pageTransformer;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the adapter's pages from the first; the pages of an adapter set before are destroyed. */
    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            for (Map.Entry<Integer, Object> item : items.entrySet()) {
                this.adapter.destroyItem(this, item.getKey(), item.getValue());
            }
            items.clear();
            removeAllViews();
            curItem = 0;
            scrollTo(0, 0);
        }
        this.adapter = adapter;
        if (adapter != null) {
            populate();
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return curItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    /** Moves to the page (clamped to the adapter's range); listeners hear of the new page. Pages move without animation. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == curItem && !items.isEmpty()) {
            return;
        }
        curItem = item;
        populate();
        for (OnPageChangeListener listener : new ArrayList<>(onPageChangeListeners)) {
            listener.onPageSelected(item);
        }
        scrollToCurrent();
        for (OnPageChangeListener listener : new ArrayList<>(onPageChangeListeners)) {
            listener.onPageScrolled(item, 0f, 0);
        }
    }

    /** How many pages on each side of the current one are kept made (at least 1). */
    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(1, limit);
        if (adapter != null) {
            populate();
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListeners.add(listener);
    }

    /** The transformer is given each page with its position relative to the current page (-1 left, 0 current, 1 right). */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        // reverseDrawingOrder is ignored. AndroidX uses it to set the order in which the pages are
        // drawn.
        pageTransformer = transformer;
        transformPages();
    }

    /** Makes the pages within the offscreen limit of the current one and tells the adapter which is current. */
    private void populate() {
        int start = Math.max(0, curItem - offscreenPageLimit);
        int end = Math.min(adapter.getCount() - 1, curItem + offscreenPageLimit);
        // Pages are only ever added, so every page visited stays made. AndroidX calls destroyItem
        // on pages that fall outside the offscreen limit.
        for (int position = start; position <= end; position++) {
            if (!items.containsKey(position)) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        if (items.containsKey(curItem)) {
            adapter.setPrimaryItem(this, curItem, items.get(curItem));
        }
        requestLayout();
    }

    private int positionOf(View child) {
        for (Map.Entry<Integer, Object> item : items.entrySet()) {
            if (adapter.isViewFromObject(child, item.getValue())) {
                return item.getKey();
            }
        }
        return -1;
    }

    private int clientWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void scrollToCurrent() {
        scrollTo(curItem * clientWidth(), 0);
        transformPages();
    }

    private void transformPages() {
        if (pageTransformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (position >= 0) {
                // Offsets are always whole numbers because the pages never rest between positions.
                // AndroidX also passes fractional offsets while a page is being dragged or
                // animated.
                pageTransformer.transformPage(child, position - curItem);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int pageWidth = MeasureSpec.makeMeasureSpec(
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int pageHeight = MeasureSpec.makeMeasureSpec(
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(pageWidth, pageHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + Math.max(0, positionOf(child)) * clientWidth();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        scrollToCurrent();
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }
}
