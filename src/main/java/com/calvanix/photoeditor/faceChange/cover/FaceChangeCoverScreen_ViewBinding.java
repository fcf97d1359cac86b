/*
 * ButterKnife binding for FaceChangeCoverScreen. The constructor fills the title and button fields
 * and attaches debounced click listeners to the back and cover views. unbind undoes all of it.
 */
package com.calvanix.photoeditor.faceChange.cover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;

public class FaceChangeCoverScreen_ViewBinding implements Unbinder {
  private FaceChangeCoverScreen target;

  private View toolbarBackView;

  private View coverView;

  @UiThread
  public FaceChangeCoverScreen_ViewBinding(final FaceChangeCoverScreen target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if an id is absent from the source view, so the layout must contain
    // all four ids.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'mTitle'", TextView.class);
    target.mFaceChangeButton = Utils.findRequiredViewAsType(source, R.id.face_change, "field 'mFaceChangeButton'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'onToolBarClick'");
    toolbarBackView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap calls
    // onToolBarClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolBarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cover, "method 'onCoverClick'");
    coverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCoverClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FaceChangeCoverScreen target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mFaceChangeButton = null;

    // Clearing the listeners releases the anonymous classes' references to the screen.
    toolbarBackView.setOnClickListener(null);
    toolbarBackView = null;
    coverView.setOnClickListener(null);
    coverView = null;
  }
}
