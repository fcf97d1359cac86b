/*
 * Hosts one FeedUserFragment in a container built in code and hands it the User carried in the
 * launching intent. On a restore it removes every restored FeedUserFragment and adds a new one
 * built from the same extra. Resume and pause are passed on to the page's FeedBus stream.
 */
package com.calvanix.photoeditor.feed.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import com.calvanix.photoeditor.base.BaseActivity;
import com.calvanix.photoeditor.feed.detail.bus.FeedBus;
import com.calvanix.photoeditor.model.ugc.User;

/**
 * Shows one user's profile and posts in a FeedUserFragment. The fragment is told the page resumed
 * (event 7) and paused (event 11) through this activity's FeedBus.
 */
public class UserActivity extends BaseActivity {

    /**
     * Key under which start puts the User and onCreate reads it back; getSerializableExtra means
     * User travels as a Serializable.
     */
    private static final String EXTRA_USER = "user";

    public static void start(Context context, User user) {
        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra(EXTRA_USER, user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container comes from no layout, so an id is generated for the fragment transactions
        // to target.
        container.setId(View.generateViewId());
        setContentView(container);

        if (savedInstanceState == null) {
            FeedUserFragment fragment = new FeedUserFragment();
            User user = (User) getIntent().getSerializableExtra(EXTRA_USER);
            // Without the extra the fragment is added with no user set.
            if (user != null) {
                fragment.setUser(user);
            }
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), fragment)
                    .commit();
        } else {
            // The restored fragment lost its user; swap it for one rebuilt from the intent extra.
            FeedUserFragment fragment = new FeedUserFragment();
            User user = (User) getIntent().getSerializableExtra(EXTRA_USER);
            if (user != null) {
                fragment.setUser(user);
            }
            // Iterates over a copy, since each removal changes the manager's fragment list.
            for (Object restored : new ArrayList<>(getSupportFragmentManager().getFragments())) {
                if (restored instanceof FeedUserFragment) {
                    getSupportFragmentManager().beginTransaction()
                            .remove((FeedUserFragment) restored)
                            .commitNow();
                }
            }
            // commitNow, like the removals, runs at once, so the old fragments are gone before the
            // new one is added and it is in place when onCreate returns.
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), fragment)
                    .commitNow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FeedBus.pageEvents(this).onNext(7);
    }

    @Override
    protected void onPause() {
        // The pause event goes out before super.onPause, as the resume event goes out after
        // super.onResume.
        FeedBus.pageEvents(this).onNext(11);
        super.onPause();
    }
}
