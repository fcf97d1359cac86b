/*
 * Fills FollowFragment's four bound views from the inflated layout and resolves the spacing
 * dimension to pixels, then nulls the views on unbind. spacing is a primitive and keeps its value
 * after unbind.
 */
package com.calvanix.photoeditor.feed.follow;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.feed.FeedSwipeRefreshLayout;
import com.calvanix.photoeditor.feed.LoadMoreFrameLayout;
import com.calvanix.photoeditor.feed.follow.view.FeedLoadMoreRecycleView;
import com.calvanix.photoeditor.view.LoadingStateView;

public class FollowFragment_ViewBinding implements Unbinder {
  private FollowFragment target;

  @UiThread
  public FollowFragment_ViewBinding(FollowFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", FeedLoadMoreRecycleView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mRefreshLayout'", FeedSwipeRefreshLayout.class);
    target.mLoadMoreLayout = Utils.findRequiredViewAsType(source, R.id.load_more_layout, "field 'mLoadMoreLayout'", LoadMoreFrameLayout.class);
    target.mStateView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mStateView'", LoadingStateView.class);
    Context context = source.getContext();
    // getDimensionPixelSize rounds the dimension to whole pixels, and a non-zero dimension gives
    // at least one pixel; this is the value the grid's SpacingItemDecoration later receives.
    target.spacing = context.getResources().getDimensionPixelSize(R.dimen.follow_feed_line);
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowFragment target = this.target;
    // Unbinding twice throws, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mLoadMoreLayout = null;
    target.mStateView = null;
  }
}
