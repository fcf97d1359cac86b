/*
 * Binds a FaceChangeAdapter.Holder's place_holder view and face_style_icon RoundedImageView from
 * an item layout, and unbind sets both fields back to null. Utils.findRequiredView throws when an
 * id is missing, naming the quoted field in its message.
 */
package com.calvanix.photoeditor.faceChange;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.calvanix.photoeditor.R;

public class FaceChangeAdapter$Holder_ViewBinding implements Unbinder {
  private FaceChangeAdapter.Holder target;

  @UiThread
  public FaceChangeAdapter$Holder_ViewBinding(FaceChangeAdapter.Holder target, View source) {
    this.target = target;

    target.holder = Utils.findRequiredView(source, R.id.place_holder, "field 'holder'");
    target.icon = Utils.findRequiredViewAsType(source, R.id.face_style_icon, "field 'icon'", RoundedImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaceChangeAdapter.Holder target = this.target;
    // A second unbind throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.holder = null;
    target.icon = null;
  }
}
