package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose content is a pager with one page per tab. Subclasses add their tabs in initTabs
 * and return the id of the tab shown first. Tabs are selected by id, not by page position, and
 * selecting an id that no tab has does nothing.
 */
public class RUDY_IndicatorFragmentActivity extends FragmentActivity {

    /**
     * One tab: its id, its name and the fragment its page shows, created with its no-argument
     * constructor.
     */
    public static class TabInfo {
        public final int id;
        public final String name;
        public final Class<? extends Fragment> fragmentClass;

        public TabInfo(int id, String name, Class<? extends Fragment> fragmentClass) {
            this.id = id;
            this.name = name;
            this.fragmentClass = fragmentClass;
        }
    }

    protected final List<TabInfo> tabs = new ArrayList<TabInfo>();
    protected ViewPager viewPager;
    /**
     * Id of the tab shown.
     */
    protected int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int defaultTab = initTabs(tabs);
        viewPager = new RUDY_ViewPagerCompat(this);
        // A fixed id, so the pages' fragments find their container again when the activity is
        // recreated.
        viewPager.setId(android.R.id.tabcontent);
        setContentView(viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), tabs.get(position).fragmentClass.getName());
            }

            @Override
            public int getCount() {
                return tabs.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentTab = tabs.get(position).id;
            }
        });
        selectTab(defaultTab);
    }

    /**
     * Adds the tabs to the list and returns the id of the tab to show first.
     */
    protected int initTabs(List<TabInfo> tabs) {
        return 0;
    }

    public void selectTab(int tabId) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).id == tabId) {
                currentTab = tabId;
                viewPager.setCurrentItem(i, false);
                return;
            }
        }
    }

    /**
     * The activity's fragment manager, which holds the tab fragments and their back stack.
     */
    public FragmentManager getFragmentStack() {
        return getSupportFragmentManager();
    }
}
