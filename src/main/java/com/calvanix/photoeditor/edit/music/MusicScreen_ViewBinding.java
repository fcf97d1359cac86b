/*
 * Connects MusicScreen's bottom layout, music list, close button and apply button to the views
 * with matching ids in the panel layout, and nulls all four on unbind. Each lookup fails at once
 * if its id is missing, and the list must also be a RecyclerView. A second unbind throws because
 * the target is already cleared.
 */
package com.calvanix.photoeditor.edit.music;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;

public class MusicScreen_ViewBinding implements Unbinder {
  private MusicScreen target;

  @UiThread
  public MusicScreen_ViewBinding(MusicScreen target, View source) {
    this.target = target;

    target.mBottomLayout = Utils.findRequiredView(source, R.id.layout_bottom, "field 'mBottomLayout'");
    target.mMusicRv = Utils.findRequiredViewAsType(source, R.id.rv_music, "field 'mMusicRv'", RecyclerView.class);
    target.mCloseView = Utils.findRequiredView(source, R.id.iv_close, "field 'mCloseView'");
    target.mApplyView = Utils.findRequiredView(source, R.id.iv_apply, "field 'mApplyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBottomLayout = null;
    target.mMusicRv = null;
    target.mCloseView = null;
    target.mApplyView = null;
  }
}
