/*
 * Pager adapter that serves a fixed list of fragments as pages. Page titles come from fragments
 * that are BaseMessageFragment; any other page gets an empty title.
 */
package com.calvanix.photoeditor.message;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MessagePagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public MessagePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be within the list, because List.get throws otherwise. A null list
        // reports zero pages.
        return fragments != null ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment fragment = getItem(position);
        // A null fragment or one that is not a BaseMessageFragment gets an empty title.
        return fragment != null ? (fragment instanceof BaseMessageFragment ? ((BaseMessageFragment) fragment).getTitle() : "") : "";
    }
}
