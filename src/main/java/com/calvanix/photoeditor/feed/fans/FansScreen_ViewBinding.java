/*
 * Fills FansScreen's four bound views from a source view through findRequiredViewAsType, which
 * throws when an id is missing or has the wrong type, and nulls those fields again on unbind.
 */
package com.calvanix.photoeditor.feed.fans;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.view.LoadingStateView;

public class FansScreen_ViewBinding implements Unbinder {
  private FansScreen target;

  @UiThread
  public FansScreen_ViewBinding(FansScreen target, View source) {
    this.target = target;

    target.mBackView = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mBackView'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    target.mFansView = Utils.findRequiredViewAsType(source, R.id.rv_fans, "field 'mFansView'", RecyclerView.class);
    target.mLoadingStateView = Utils.findRequiredViewAsType(source, R.id.loading_state, "field 'mLoadingStateView'", LoadingStateView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FansScreen target = this.target;
    // A second unbind throws, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackView = null;
    target.mTitle = null;
    target.mFansView = null;
    target.mLoadingStateView = null;
  }
}
