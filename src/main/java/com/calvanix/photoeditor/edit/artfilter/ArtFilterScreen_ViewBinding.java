/*
 * Connects the five views of the style panel layout to the fields of ArtFilterScreen;
 * ButterKnife.bind in each of its constructors finds this class by name. Each lookup needs its id
 * in the layout, or it throws. unbind nulls the five fields again.
 */
package com.calvanix.photoeditor.edit.artfilter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;

public class ArtFilterScreen_ViewBinding implements Unbinder {
  private ArtFilterScreen target;

  @UiThread
  public ArtFilterScreen_ViewBinding(ArtFilterScreen target, View source) {
    this.target = target;

    target.mFilterRv = Utils.findRequiredViewAsType(source, R.id.rv_filter, "field 'mFilterRv'", RecyclerView.class);
    target.mBackView = Utils.findRequiredView(source, R.id.iv_back, "field 'mBackView'");
    target.mApplyView = Utils.findRequiredView(source, R.id.iv_apply, "field 'mApplyView'");
    target.mArtFilterImageView = Utils.findRequiredViewAsType(source, R.id.iv_art_filter, "field 'mArtFilterImageView'", ImageView.class);
    target.mBottomLayout = Utils.findRequiredView(source, R.id.layout_bottom, "field 'mBottomLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ArtFilterScreen target = this.target;
    // unbind empties target, so a second call throws instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFilterRv = null;
    target.mBackView = null;
    target.mApplyView = null;
    target.mArtFilterImageView = null;
    target.mBottomLayout = null;
  }
}
