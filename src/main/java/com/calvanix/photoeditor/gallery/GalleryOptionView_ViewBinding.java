/*
 * ButterKnife binding for GalleryOptionView, created when the view calls ButterKnife.bind(this),
 * with the view as both target and source. It looks up the background, the panel and both buttons,
 * stores them on the view and wires click handlers to the background and the two buttons; unbind
 * reverses this.
 */
package com.calvanix.photoeditor.gallery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;

public class GalleryOptionView_ViewBinding implements Unbinder {
  private GalleryOptionView target;

  private View bgView;

  private View collageBtnView;

  private View artEffectBtnView;

  @UiThread
  public GalleryOptionView_ViewBinding(final GalleryOptionView target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with this description if the layout lacks the id, so a broken
    // layout fails during onFinishInflate rather than later.
    view = Utils.findRequiredView(source, R.id.bg, "field 'mBg' and method 'onBgClick'");
    target.mBg = view;
    bgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBgClick();
      }
    });
    // The panel is stored without a click handler.
    target.mPanel = Utils.findRequiredView(source, R.id.panel, "field 'mPanel'");
    view = Utils.findRequiredView(source, R.id.collage_btn, "field 'mCollageBtn' and method 'onCollageClick'");
    target.mCollageBtn = view;
    collageBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCollageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.art_effect_btn, "field 'mArtEffectBtn' and method 'onArtEffectClick'");
    target.mArtEffectBtn = view;
    artEffectBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onArtEffectClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GalleryOptionView target = this.target;
    // Clearing target first makes a repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBg = null;
    target.mPanel = null;
    target.mCollageBtn = null;
    target.mArtEffectBtn = null;

    // The listeners are removed because each one holds the target view.
    bgView.setOnClickListener(null);
    bgView = null;
    collageBtnView.setOnClickListener(null);
    collageBtnView = null;
    artEffectBtnView.setOnClickListener(null);
    artEffectBtnView = null;
  }
}
