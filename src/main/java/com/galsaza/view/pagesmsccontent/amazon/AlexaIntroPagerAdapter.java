/*
 * Feeds a caller-supplied fragment list to a ViewPager, one page per entry in list order.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import androidx.fragment.app.Fragment;

import java.util.List;

public class AlexaIntroPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private List<Fragment> fragments;

    public AlexaIntroPagerAdapter(androidx.fragment.app.FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages; getItem still indexes the list directly.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int pos) {
        return fragments.get(pos);
    }
}
