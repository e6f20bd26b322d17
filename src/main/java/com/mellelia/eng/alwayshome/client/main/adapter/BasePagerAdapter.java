/*
 * Feeds a fixed list of fragments to a view pager: the page count is the list's size, and page n
 * is the list's nth fragment.
 */
package com.mellelia.eng.alwayshome.client.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class BasePagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;

    public BasePagerAdapter(List<Fragment> fragments, FragmentManager fm) {
        super(fm);
        // The list is kept by reference, so changes to it change the pages.
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
