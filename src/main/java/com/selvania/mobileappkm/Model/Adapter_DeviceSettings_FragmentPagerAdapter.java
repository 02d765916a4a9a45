package com.selvania.mobileappkm.Model;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over the given fragments in list order, one tab each.
 */
public class Adapter_DeviceSettings_FragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragmentList;

    public Adapter_DeviceSettings_FragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
