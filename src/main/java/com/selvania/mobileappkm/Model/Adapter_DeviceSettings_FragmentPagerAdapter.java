package com.selvania.mobileappkm.Model;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over the given fragments in list order, one tab each. A fragment that the fragment manager
 * restored after the screen was recreated takes its place in the list, so getItem returns the
 * fragment that is shown.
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
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragmentList.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
