/*
 * Gives a ViewPager its fragments straight from the list it was built with, one per position.
 * FragmentPagerAdapter keeps each fragment once it is created, so getItem runs only the first time
 * a page is needed, and list order sets page order.
 */
package com.bralemex.canteen.canteenuser.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The shop page's two pages, in list order: the menu and the details.
 */
public class ShopFragmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragmentList;

    public ShopFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
