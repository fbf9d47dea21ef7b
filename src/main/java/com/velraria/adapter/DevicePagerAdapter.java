package com.velraria.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.data.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.DeviceDashboardFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the dashboard's speaker pager: one DeviceDashboardFragment per speaker of the display
 * list that DeviceListAdapter.buildDisplayList builds. Its placeholder rows get no page, so page
 * i shows row i of that list.
 */
public class DevicePagerAdapter extends FragmentStatePagerAdapter {

    private List<DeviceItem> devices = new ArrayList<DeviceItem>();
    private List<DeviceDashboardFragment> fragments = new ArrayList<DeviceDashboardFragment>();
    /**
     * The dashboard keeps this equal to !DashboardFragment.inEditMode.
     */
    private boolean allChecked = true;

    public DevicePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Replaces the pages with a new page fragment for each speaker of the list. The pager shows
     * them once the adapter is set on it again.
     */
    public void updateDevices(List<DeviceItem> list) {
        devices = filterDevices(list);
        fragments = new ArrayList<DeviceDashboardFragment>();
        for (DeviceItem item : devices) {
            DeviceDashboardFragment fragment = new DeviceDashboardFragment();
            fragment.setDevice(item);
            fragments.add(fragment);
        }
    }

    public List<DeviceItem> getDevices() {
        return devices;
    }

    /**
     * The rows of a display list that get a page: all but the "end release" placeholder rows.
     */
    public List<DeviceItem> filterDevices(List<DeviceItem> list) {
        List<DeviceItem> result = new ArrayList<DeviceItem>();
        for (DeviceItem item : list) {
            if (item != null && !"end release first uuid".equals(item.uuid) && !"end release remain uuid".equals(item.uuid)) {
                result.add(item);
            }
        }
        return result;
    }

    public int getPageCount() {
        return fragments.size();
    }

    public DeviceDashboardFragment getFragment(int position) {
        return fragments.get(position);
    }

    public void setAllChecked(boolean allChecked) {
        this.allChecked = allChecked;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
