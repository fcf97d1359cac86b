/*
 * Looks up each @BindView field of a StickerScreen in a given root view, assigns it, and clears
 * those fields again on unbind. A second unbind throws IllegalStateException because the target
 * has already been cleared.
 */
package com.calvanix.photoeditor.edit.sticker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.edit.medialib.illustrator.view.StickersFrameLayout;
import com.calvanix.photoeditor.view.PagerSlidingTabStrip;

public class StickerScreen_ViewBinding implements Unbinder {
  private StickerScreen target;

  @UiThread
  public StickerScreen_ViewBinding(StickerScreen target, View source) {
    this.target = target;

    // findRequiredView throws if the id is missing under source, so the layout must hold all six
    // ids; the AsType variants also check the view's class.
    target.mBottomLayout = Utils.findRequiredView(source, R.id.layout_bottom, "field 'mBottomLayout'");
    target.mStrip = Utils.findRequiredViewAsType(source, R.id.strip, "field 'mStrip'", PagerSlidingTabStrip.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mPager'", ViewPager.class);
    target.mCloseView = Utils.findRequiredView(source, R.id.iv_close, "field 'mCloseView'");
    target.mApplyView = Utils.findRequiredView(source, R.id.iv_apply, "field 'mApplyView'");
    target.mStickersLayout = Utils.findRequiredViewAsType(source, R.id.layout_sticker, "field 'mStickersLayout'", StickersFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the bound view fields are nulled; the screen's other state stays as it is.
    target.mBottomLayout = null;
    target.mStrip = null;
    target.mPager = null;
    target.mCloseView = null;
    target.mApplyView = null;
    target.mStickersLayout = null;
  }
}
