/*
 * Binds FaceChangeScreen's cover, style list, save and share buttons and share popup stub from the
 * activity's decor view, and attaches click handlers that call onSaveClick, onSharedClick and
 * onBackClick. The view2131755247, view2131755248 and view2131755253 fields keep the clicked views
 * so that unbind can detach their listeners. unbind may run only once: it nulls the screen's view
 * fields, removes the three listeners, and throws IllegalStateException on a second call.
 */
package com.calvanix.photoeditor.faceChange;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;

public class FaceChangeScreen_ViewBinding implements Unbinder {
  private FaceChangeScreen target;

  private View view2131755253;

  private View view2131755247;

  private View view2131755248;

  @UiThread
  public FaceChangeScreen_ViewBinding(FaceChangeScreen target, View source) {
    this.target = target;

    View view;
    target.mCoverView = Utils.findRequiredViewAsType(source, R.id.cover_img, "field 'mCoverView'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_type, "field 'mRecyclerView'", RecyclerView.class);
    // One lookup serves both the field and the click method; castView checks the type of that same
    // view.
    view = Utils.findRequiredView(source, R.id.save_button, "field 'mSaveButton' and method 'onSaveClick'");
    target.mSaveButton = Utils.castView(view, R.id.save_button, "field 'mSaveButton'", TextView.class);
    view2131755247 = view;
    // DebouncingOnClickListener ignores clicks that come in quick succession, so a double tap
    // leads to a single saveClicks emission.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_button, "field 'mShareButton' and method 'onSharedClick'");
    target.mShareButton = Utils.castView(view, R.id.share_button, "field 'mShareButton'", TextView.class);
    view2131755248 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSharedClick();
      }
    });
    target.mSharePopupStub = Utils.findRequiredViewAsType(source, R.id.share_popup_stub, "field 'mSharePopupStub'", ViewStub.class);
    // back has no field on the screen, only the onBackClick handler, so the view is kept only in
    // this binding.
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    view2131755253 = view;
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
    FaceChangeScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCoverView = null;
    target.mRecyclerView = null;
    target.mSaveButton = null;
    target.mShareButton = null;
    target.mSharePopupStub = null;

    // The listeners are removed so the views no longer hold anonymous classes that reference the
    // screen.
    view2131755247.setOnClickListener(null);
    view2131755247 = null;
    view2131755248.setOnClickListener(null);
    view2131755248 = null;
    view2131755253.setOnClickListener(null);
    view2131755253 = null;
  }
}
