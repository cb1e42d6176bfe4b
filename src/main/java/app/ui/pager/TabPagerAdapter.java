package app.ui.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments and titles are added together; getPageTitle and getItem read the same position from them.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept index-aligned with titles: addFragment appends to both lists, so position n pairs
     * fragment n with title n.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Adds Fragment to the ViewPager.
     *
     * @param fragment the fragment to add
     * @param title the title of the fragment
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // Throws IndexOutOfBoundsException for any position outside zero to size minus one.
        return fragments.get(position);
    }
}
