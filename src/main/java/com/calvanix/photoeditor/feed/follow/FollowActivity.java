package com.calvanix.photoeditor.feed.follow;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.calvanix.photoeditor.base.BaseActivity;
import com.calvanix.photoeditor.feed.detail.bus.FeedBus;

/**
 * Hosts the follow feed (FollowFragment) and tells it, once it is shown, that the follow tab is
 * open (page event 5): a signed-in user gets the first page, a signed-out one the login.
 */
public class FollowActivity extends BaseActivity {

    private boolean shown;

    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        containerId = savedInstanceState != null
                ? savedInstanceState.getInt("containerId", View.generateViewId())
                : View.generateViewId();
        container.setId(containerId);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), new FollowFragment())
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("containerId", containerId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!shown) {
            shown = true;
            FeedBus.pageEvents(this).onNext(5);
        }
    }
}
