/*
 * A Butter Knife view binding: its constructor looks up each required view under source, casts it
 * and stores it into a field of the activity, and gives the save, share and back views debounced
 * click listeners that call the activity's handlers. Those three views are also kept in this
 * object's own fields, because unbind first nulls the activity's fields and then still has to take
 * the listeners off. It must be built after the activity's layout is in place, and unbind may run
 * once only.
 */
package com.calvanix.photoeditor.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.view.AutoHorizontalCenterRecycleView;

/**
 * Wires EditGifActivity's view fields from its layout, and its save, share and back clicks, and
 * clears them again on unbind.
 */
public class EditGifActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null marks a binding that has already been
   * cleared.
   */
  private EditGifActivity target;

  private View saveView;

  private View shareView;

  private View backView;

  @UiThread
  public EditGifActivity_ViewBinding(EditGifActivity target) {
    // Searching the window's decor view means the activity's content view must already be set, or
    // every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditGifActivity_ViewBinding(final EditGifActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws when the id is missing, and the quoted description names the
    // field and method in that error message.
    target.mSharePopupStub = Utils.findRequiredViewAsType(source, R.id.share_popup_stub, "field 'mSharePopupStub'", ViewStub.class);
    view = Utils.findRequiredView(source, R.id.iv_save, "field 'mSave' and method 'onSaveOrShareClick'");
    target.mSave = Utils.castView(view, R.id.iv_save, "field 'mSave'", ImageView.class);
    // Kept so unbind can still reach this view after target.mSave has been nulled.
    saveView = view;
    // A DebouncingOnClickListener drops a click that arrives right after another debounced click,
    // until the main thread resets it, so a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Save and share use one handler, which gets the clicked view so it can tell which of the
        // two was tapped.
        target.onSaveOrShareClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "field 'mShare' and method 'onSaveOrShareClick'");
    target.mShare = Utils.castView(view, R.id.iv_share, "field 'mShare'", ImageView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSaveOrShareClick(clickedView);
      }
    });
    target.mPainterWriterCaptureLayer = Utils.findRequiredViewAsType(source, R.id.fl_painter_writer_capture_layer, "field 'mPainterWriterCaptureLayer'", FrameLayout.class);
    target.mSpeedChooser = Utils.findRequiredViewAsType(source, R.id.rv_speed_chooser, "field 'mSpeedChooser'", AutoHorizontalCenterRecycleView.class);
    target.mBottomActionBar = Utils.findRequiredViewAsType(source, R.id.bottomActionBar, "field 'mBottomActionBar'", RelativeLayout.class);
    target.mGifImageView = Utils.findRequiredViewAsType(source, R.id.gif_simpleDraweeView, "field 'mGifImageView'", ImageView.class);
    target.mWaterMark = Utils.findRequiredViewAsType(source, R.id.iv_water_mark, "field 'mWaterMark'", ImageView.class);
    target.mTextAdd = Utils.findRequiredViewAsType(source, R.id.tv_text_add, "field 'mTextAdd'", EditText.class);
    // mShelter is kept as a plain View, so it is not cast to any type.
    target.mShelter = Utils.findRequiredView(source, R.id.shelter, "field 'mShelter'");
    target.mSpeedChooserLayout = Utils.findRequiredViewAsType(source, R.id.rl_speed_chooser, "field 'mSpeedChooserLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'mBack' and method 'onBackClicked'");
    target.mBack = Utils.castView(view, R.id.iv_back, "field 'mBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // onBackClicked takes no view, unlike onSaveOrShareClick.
        target.onBackClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied into a local because it is nulled before the activity's fields are
    // cleared.
    EditGifActivity target = this.target;
    // A second unbind throws here instead of failing later on the nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSharePopupStub = null;
    target.mSave = null;
    target.mShare = null;
    target.mPainterWriterCaptureLayer = null;
    target.mSpeedChooser = null;
    target.mBottomActionBar = null;
    target.mGifImageView = null;
    target.mWaterMark = null;
    target.mTextAdd = null;
    target.mShelter = null;
    target.mSpeedChooserLayout = null;
    target.mBack = null;

    // Taking the listeners off stops these views from holding the anonymous listeners, which still
    // refer to the activity.
    saveView.setOnClickListener(null);
    saveView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
