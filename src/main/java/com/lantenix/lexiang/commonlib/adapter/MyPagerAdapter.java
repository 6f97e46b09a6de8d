/*
 * Feeds a pager with fragments and their tab titles from two lists that are matched by index.
 */
package com.lantenix.lexiang.commonlib.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MyPagerAdapter extends FragmentPagerAdapter {

    private List<String> titles;
    private List<Fragment> fragmentlist;
    public MyPagerAdapter(FragmentManager supportFragmentManager, List<String> titles, List<Fragment> fragmentlist) {
        super(supportFragmentManager);
        this.titles = titles;
        this.fragmentlist = fragmentlist;
    }

    @Override
    public int getCount() {
        // The page count comes from titles, so fragmentlist must have at least as many entries.
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentlist.get(position);
    }

    @Override
    public String getPageTitle(int position) {
        return titles.get(position);
    }
}
