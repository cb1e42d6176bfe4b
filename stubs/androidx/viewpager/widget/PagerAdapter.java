// Stand-in for AndroidX ViewPager (androidx.viewpager.widget.PagerAdapter): supplies a ViewPager's pages and their titles.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    /** The title of the page at this position; none by default. */
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Creates the page at this position in the container and returns the object that stands for it. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    /** Tells the adapter which page is now the current one. */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    public abstract boolean isViewFromObject(View view, Object object);
}
