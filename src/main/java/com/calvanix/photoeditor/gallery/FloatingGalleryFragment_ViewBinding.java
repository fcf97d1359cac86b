/*
 * ButterKnife binding for FloatingGalleryFragment. The constructor looks up back, options_button,
 * the options stub and the gallery page in the inflated layout, stores them on the fragment and
 * wires the two click handlers; unbind undoes both.
 */
package com.calvanix.photoeditor.gallery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;

public class FloatingGalleryFragment_ViewBinding implements Unbinder {
  private FloatingGalleryFragment target;

  private View backView;

  private View optionsButtonView;

  @UiThread
  public FloatingGalleryFragment_ViewBinding(final FloatingGalleryFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the given description if the id is absent, so a layout missing
    // any of these views fails at bind time.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    // The debouncing listener ignores further clicks until its queued re-enable has run on the
    // main thread, so a fast double tap slides the page out once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.options_button, "field 'mOptionsBtn' and method 'onOptionsBtnClick'");
    target.mOptionsBtn = view;
    optionsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionsBtnClick();
      }
    });
    target.mOptionStub = Utils.findRequiredViewAsType(source, R.id.gallery_options_stub, "field 'mOptionStub'", ViewStub.class);
    target.mGalleryPage = Utils.findRequiredViewAsType(source, R.id.gallery_page, "field 'mGalleryPage'", GalleryPage.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FloatingGalleryFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of running again on fields that
    // are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.mOptionsBtn = null;
    target.mOptionStub = null;
    target.mGalleryPage = null;

    // The view references are kept separately so their listeners, which capture the fragment, can
    // be removed after the fields are nulled.
    backView.setOnClickListener(null);
    backView = null;
    optionsButtonView.setOnClickListener(null);
    optionsButtonView = null;
  }
}
