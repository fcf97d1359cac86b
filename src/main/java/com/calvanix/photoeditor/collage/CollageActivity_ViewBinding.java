/*
 * Connects the six annotated views of CollageActivity to views in a given root view, then releases
 * them on request. The constructor finds each view by ID and assigns it straight into the
 * activity's package-visible fields. unbind nulls those fields and the held target. A second call
 * fails.
 */
package com.calvanix.photoeditor.collage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.collage.view.CollageView;

public class CollageActivity_ViewBinding implements Unbinder {
  private CollageActivity target;

  @UiThread
  public CollageActivity_ViewBinding(CollageActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the ID is absent or the view has a different type, so
    // each of these views must exist in the source view.
    target.mTemplateRecyclerView = Utils.findRequiredViewAsType(source, R.id.templateRecyclerView, "field 'mTemplateRecyclerView'", RecyclerView.class);
    target.mCollageView = Utils.findRequiredViewAsType(source, R.id.collageView, "field 'mCollageView'", CollageView.class);
    target.mOkImageView = Utils.findRequiredViewAsType(source, R.id.ok_action, "field 'mOkImageView'", ImageView.class);
    target.mCancelImageView = Utils.findRequiredViewAsType(source, R.id.cancel_action, "field 'mCancelImageView'", ImageView.class);
    // The ratio-change container is used only as a clickable View, so no type cast is needed.
    target.mRatioChangeLayout = Utils.findRequiredView(source, R.id.ll_ratioChange, "field 'mRatioChangeLayout'");
    target.mRatioChangeView = Utils.findRequiredViewAsType(source, R.id.ratioChangeView, "field 'mRatioChangeView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollageActivity target = this.target;
    // target is cleared before the fields, so calling unbind a second time throws instead of
    // clearing anything again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTemplateRecyclerView = null;
    target.mCollageView = null;
    target.mOkImageView = null;
    target.mCancelImageView = null;
    target.mRatioChangeLayout = null;
    target.mRatioChangeView = null;
  }
}
