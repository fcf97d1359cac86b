/*
 * Connects CollageGalleryFragment's @BindView fields and @OnClick methods to views in the inflated
 * layout, and disconnects them on unbind. The constructor looks up each required view by id,
 * failing if one is absent or of the wrong type. It attaches debouncing click listeners that call
 * onNextBtnClick and onBackClick. The next and back views are kept so unbind can remove those
 * listeners.
 */
package com.calvanix.photoeditor.gallery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.view.RecyclerViewFastScroller;

public class CollageGalleryFragment_ViewBinding implements Unbinder {
  private CollageGalleryFragment target;

  private View nextButton;
  private View backButton;

  @UiThread
  public CollageGalleryFragment_ViewBinding(final CollageGalleryFragment target, View source) {
    this.target = target;

    View view;
    // The description strings only name the field or method in the exception thrown when the view
    // is missing or of the wrong type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mFastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'mFastScroller'", RecyclerViewFastScroller.class);
    target.mSubTitleText = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'mSubTitleText'", TextView.class);
    // The next view backs both a field and a click method, so it is found once and then cast to
    // TextView for the field.
    view = Utils.findRequiredView(source, R.id.next, "field 'mBtnNext' and method 'onNextBtnClick'");
    target.mBtnNext = Utils.castView(view, R.id.next, "field 'mBtnNext'", TextView.class);
    nextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextBtnClick();
      }
    });
    target.mNoPhotoText = Utils.findRequiredView(source, R.id.tv_no_photo, "field 'mNoPhotoText'");
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CollageGalleryFragment target = this.target;
    // Clearing target first means a second unbind throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mFastScroller = null;
    target.mSubTitleText = null;
    target.mBtnNext = null;
    target.mNoPhotoText = null;

    // Detaching the listeners drops their references to the fragment, which they hold through the
    // final target.
    nextButton.setOnClickListener(null);
    nextButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
  }
}
