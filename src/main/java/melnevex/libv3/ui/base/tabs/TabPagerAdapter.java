/*
 * Adapts either a pair of lists or a pair of arrays of tab fragments and titles to a ViewPager,
 * with useFragmentList choosing which pair getItem, getCount and getPageTitle read. The page count
 * comes from the titles, so every title needs a fragment at the same index.
 */
package melnevex.libv3.ui.base.tabs;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Adapter for Tab Interaction.
 */

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Starts empty; the list constructor leaves it that way and the list branch never reads it.
     */
    private Fragment[] fragmentArray = new Fragment[0];
    private String[] titleArray;
    private boolean useFragmentList;
    List<Fragment> fragmentList;
    List<String> titleList;


    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList, Context context) {
        super(fm);
        this.fragmentList = fragmentList;
        this.titleList = titleList;
        // Selects the list-backed branch for every later call.
        useFragmentList = true;
    }

    public TabPagerAdapter(FragmentManager fm, Fragment[] fragments, String[] titles, Context context) {
        super(fm);
        useFragmentList = false;
        titleArray = titles;
        fragmentArray = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        if (useFragmentList) {
            return fragmentList.get(position);
        } else return fragmentArray[position];
    }

    @Override
    public int getCount() {
        if (useFragmentList) {
            // The count follows the titles; a fragment list shorter than the title list makes
            // getItem throw for the missing positions.
            return titleList.size();
        } else return titleArray.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (useFragmentList) {
            return titleList.get(position);
        } else return titleArray[position];
    }
}
