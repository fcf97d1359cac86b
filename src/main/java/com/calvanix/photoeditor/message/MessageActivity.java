/*
 * Builds the message screen in code: a ViewPager with a tab strip pinned to its top, holding a
 * likes tab and then a follows tab. Each tab fragment gets its title through the "title" argument,
 * which BaseMessageFragment.getTitle reads back.
 */
package com.calvanix.photoeditor.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's messages in two tabs, likes and follows, through MessagePagerAdapter.
 */
public class MessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        pager.setId(R.id.social_message_pager);
        PagerTabStrip tabs = new PagerTabStrip(this);
        ViewPager.LayoutParams tabParams = new ViewPager.LayoutParams();
        tabParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        tabParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tabParams.gravity = Gravity.TOP;
        // The tab strip is added as a child of the pager, and the TOP gravity in its
        // ViewPager.LayoutParams places it above the pages.
        pager.addView(tabs, tabParams);
        setContentView(pager);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(tab(new LikeMessageFragment(), R.string.social_message_likes));
        fragments.add(tab(new FollowMessageFragment(), R.string.social_message_follows));
        pager.setAdapter(new MessagePagerAdapter(getSupportFragmentManager(), fragments));
    }

    /**
     * Returns the same fragment after setting its arguments, so it must run before the fragment is
     * attached.
     */
    private Fragment tab(BaseMessageFragment fragment, int title) {
        Bundle args = new Bundle();
        args.putString("title", getString(title));
        fragment.setArguments(args);
        return fragment;
    }
}
