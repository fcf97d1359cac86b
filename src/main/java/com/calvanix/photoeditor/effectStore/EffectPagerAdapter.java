/*
 * Serves a list of EffectShowFragment pages to a ViewPager. Each page's title comes from that
 * fragment's getTitle.
 */
package com.calvanix.photoeditor.effectStore;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class EffectPagerAdapter extends FragmentPagerAdapter {

    private List<EffectShowFragment> pages;

    public EffectPagerAdapter(FragmentManager fm, List<EffectShowFragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages != null ? pages.get(position) : null;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An empty title is returned when the list is null and so no fragment comes back.
        EffectShowFragment fragment = (EffectShowFragment) getItem(position);
        return fragment != null ? fragment.getTitle() : "";
    }

}
