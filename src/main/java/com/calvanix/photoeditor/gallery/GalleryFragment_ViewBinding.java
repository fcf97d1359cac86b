/*
 * The fragment keeps no field for the back view, so back is bound only for its click, which calls
 * onBackClick. unbind clears the three stored fields and both listeners, and it may run only once
 * per binding.
 */
package com.calvanix.photoeditor.gallery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;

/**
 * Binds back and options_button with their click handlers and looks up the stub and the page. Each lookup
 * throws if its id is missing.
 */
public class GalleryFragment_ViewBinding implements Unbinder {
  private GalleryFragment target;

  private View backView;

  private View optionsButtonView;

  @UiThread
  public GalleryFragment_ViewBinding(final GalleryFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    backView = view;
    // The debouncing listener ignores repeat clicks until its queued re-enable has run on the main
    // thread, so a fast double tap calls onBackClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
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
    GalleryFragment target = this.target;
    // A null target means unbind already ran; throwing here stops a second call from running on
    // cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's view fields stay null until the next bind.
    target.mOptionsBtn = null;
    target.mOptionStub = null;
    target.mGalleryPage = null;

    // Listeners removed so the views no longer reference the fragment.
    backView.setOnClickListener(null);
    backView = null;
    optionsButtonView.setOnClickListener(null);
    optionsButtonView = null;
  }
}
