/*
 * Connects the three views of one filter row to the fields of ArtFilterAdapter.Holder.
 * ButterKnife.bind in Holder's constructor finds this class by name. Each lookup needs its id in
 * the row layout, or it throws. unbind nulls the fields again.
 */
package com.calvanix.photoeditor.edit.artfilter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;

public class ArtFilterAdapter$Holder_ViewBinding implements Unbinder {
  private ArtFilterAdapter.Holder target;

  @UiThread
  public ArtFilterAdapter$Holder_ViewBinding(ArtFilterAdapter.Holder target, View source) {
    this.target = target;

    target.mIconView = Utils.findRequiredViewAsType(source, R.id.iv_art_filter, "field 'mIconView'", ImageView.class);
    target.mMaskView = Utils.findRequiredView(source, R.id.iv_selected, "field 'mMaskView'");
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArtFilterAdapter.Holder target = this.target;
    // Once unbind has run, target is null, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIconView = null;
    target.mMaskView = null;
    target.mNameView = null;
  }
}
