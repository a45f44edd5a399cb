/*
 * Supplies a view pager with fragments and tab titles from two lists that setPages swaps in, where
 * index i of each list describes the same page.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Both lists are kept by reference, not copied. pages must not be null, since getCount reads
     * its size, and titles needs at least as many entries as pages.
     */
    public void setPages(List<Fragment> pages, List<String> pageTitles) {
        fragments = pages;
        titles = pageTitles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null title list falls back to the base class's title for every position.
        if (titles != null) return titles.get(position);
        return super.getPageTitle(position);
    }
}
