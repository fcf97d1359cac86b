/*
 * Binds the views of an edit screen's layout into the fields of a BaseEditScreen, and later clears
 * them. The constructor looks up each view by resource id in the given root view and stores it on
 * the target. unbind nulls every field set there and detaches the target, so a binding can be
 * unbound only once.
 */
package com.calvanix.photoeditor.edit.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.edit.EditViewPager;

public class BaseEditScreen_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; the check in unbind relies on this to reject a second call.
   */
  private BaseEditScreen target;

  @UiThread
  public BaseEditScreen_ViewBinding(BaseEditScreen target, View source) {
    this.target = target;

    // Each required lookup fails with an error naming the quoted field if the id is missing from
    // source. The typed variants also check the view's class, so the layout must hold an
    // EditViewPager under this id.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mPager'", EditViewPager.class);
    target.mEditLayout = Utils.findRequiredViewAsType(source, R.id.layout_edit, "field 'mEditLayout'", FrameLayout.class);
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'mContentLayout'", FrameLayout.class);
    target.mEditLayer = Utils.findRequiredViewAsType(source, R.id.edit_layer, "field 'mEditLayer'", ImageView.class);
    // These untyped lookups only need the id to exist; any View subclass is accepted and stored as
    // a plain View.
    target.mShareView = Utils.findRequiredView(source, R.id.iv_share, "field 'mShareView'");
    target.mFilterView = Utils.findRequiredView(source, R.id.item_filter, "field 'mFilterView'");
    target.mStickerView = Utils.findRequiredView(source, R.id.item_sticker, "field 'mStickerView'");
    target.mTextView = Utils.findRequiredView(source, R.id.item_text, "field 'mTextView'");
    target.mMusicView = Utils.findRequiredView(source, R.id.item_music, "field 'mMusicView'");
    target.mPainterView = Utils.findRequiredView(source, R.id.item_graffiti, "field 'mPainterView'");
    target.mCropView = Utils.findRequiredView(source, R.id.item_crop, "field 'mCropView'");
    target.mTopLayout = Utils.findRequiredView(source, R.id.layout_top, "field 'mTopLayout'");
    target.mBottomLayout = Utils.findRequiredView(source, R.id.layout_bottom_bar, "field 'mBottomLayout'");
    // The share popup is kept as its ViewStub, not as an inflated view.
    target.mSharePopupStub = Utils.findRequiredViewAsType(source, R.id.share_popup_stub, "field 'mSharePopupStub'", ViewStub.class);
    target.mArtFilterView = Utils.findRequiredView(source, R.id.item_art_filter, "field 'mArtFilterView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseEditScreen target = this.target;
    // A second call throws here, because target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, so the target holds no view references after
    // unbinding.
    target.mPager = null;
    target.mEditLayout = null;
    target.mContentLayout = null;
    target.mEditLayer = null;
    target.mShareView = null;
    target.mFilterView = null;
    target.mStickerView = null;
    target.mTextView = null;
    target.mMusicView = null;
    target.mPainterView = null;
    target.mCropView = null;
    target.mTopLayout = null;
    target.mBottomLayout = null;
    target.mSharePopupStub = null;
    target.mArtFilterView = null;
  }
}
