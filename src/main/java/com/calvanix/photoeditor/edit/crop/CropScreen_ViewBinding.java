/*
 * Fills each view field of a CropScreen from the view tree under the given root and empties the
 * fields again in unbind. Each lookup goes through Butter Knife's Utils, which throws when an id
 * is missing under the root or the found view has the wrong type. A layout that lacks any of these
 * ids therefore fails when the binding is built, not later when the screen first uses the field.
 * The binding holds the screen only until unbind, and unbind may run once.
 */
package com.calvanix.photoeditor.edit.crop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.edit.crop.view.GestureCropImageView;
import com.calvanix.photoeditor.edit.crop.view.HorizontalProgressWheelView;

/**
 * Wires CropScreen's view fields from its layout and clears them again on unbind.
 */
public class CropScreen_ViewBinding implements Unbinder {
  /**
   * The screen whose fields are filled. It becomes null in unbind, and that null is how a second
   * unbind is detected.
   */
  private CropScreen target;

  /**
   * Must run on the main thread because it reads views. The quoted field name in each lookup
   * appears in the exception message when that lookup fails.
   */
  @UiThread
  public CropScreen_ViewBinding(CropScreen target, View source) {
    this.target = target;

    // The crop view, the rotation wheel and the layout around the crop are bound with their exact
    // types because CropScreen calls type-specific methods on them.
    target.mGestureCropImageView = Utils.findRequiredViewAsType(source, R.id.crop_view, "field 'mGestureCropImageView'", GestureCropImageView.class);
    target.mWheelView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'mWheelView'", HorizontalProgressWheelView.class);
    target.mCropLayout = Utils.findRequiredViewAsType(source, R.id.crop_layout, "field 'mCropLayout'", ViewGroup.class);
    // The close, apply, rotate, reset and aspect controls are bound only as plain View.
    target.mCloseView = Utils.findRequiredView(source, R.id.iv_close, "field 'mCloseView'");
    target.mApplyView = Utils.findRequiredView(source, R.id.iv_apply, "field 'mApplyView'");
    target.mRotateView = Utils.findRequiredView(source, R.id.iv_rotate, "field 'mRotateView'");
    target.mResetView = Utils.findRequiredView(source, R.id.tv_reset, "field 'mResetView'");
    target.mAspectView = Utils.findRequiredView(source, R.id.iv_aspect, "field 'mAspectView'");
    target.mAspectLayout = Utils.findRequiredView(source, R.id.layout_aspect, "field 'mAspectLayout'");
    // Each of the six ratio entries (free, 1:1, 3:4, 4:3, 9:16, 16:9) binds three views: the
    // clickable item, its CropSizeView outline and its label.
    target.mFreeView = Utils.findRequiredView(source, R.id.item_free, "field 'mFreeView'");
    target.mFreeCropSizeView = Utils.findRequiredViewAsType(source, R.id.crop_free, "field 'mFreeCropSizeView'", CropSizeView.class);
    target.mFreeTextView = Utils.findRequiredViewAsType(source, R.id.tv_free, "field 'mFreeTextView'", TextView.class);
    target.mOneOneView = Utils.findRequiredView(source, R.id.item_1_1, "field 'mOneOneView'");
    target.mOneOneCropSizeView = Utils.findRequiredViewAsType(source, R.id.crop_1_1, "field 'mOneOneCropSizeView'", CropSizeView.class);
    target.mOneOneTextView = Utils.findRequiredViewAsType(source, R.id.tv_1_1, "field 'mOneOneTextView'", TextView.class);
    target.mThreeFourView = Utils.findRequiredView(source, R.id.item_3_4, "field 'mThreeFourView'");
    target.mThreeFourCropSizeView = Utils.findRequiredViewAsType(source, R.id.crop_3_4, "field 'mThreeFourCropSizeView'", CropSizeView.class);
    target.mThreeFourTextView = Utils.findRequiredViewAsType(source, R.id.tv_3_4, "field 'mThreeFourTextView'", TextView.class);
    target.mFourThreeView = Utils.findRequiredView(source, R.id.item_4_3, "field 'mFourThreeView'");
    target.mFourThreeCropSizeView = Utils.findRequiredViewAsType(source, R.id.crop_4_3, "field 'mFourThreeCropSizeView'", CropSizeView.class);
    target.mFourThreeTextView = Utils.findRequiredViewAsType(source, R.id.tv_4_3, "field 'mFourThreeTextView'", TextView.class);
    target.mNineSixteenView = Utils.findRequiredView(source, R.id.item_9_16, "field 'mNineSixteenView'");
    target.mNineSixteenCropSizeView = Utils.findRequiredViewAsType(source, R.id.crop_9_16, "field 'mNineSixteenCropSizeView'", CropSizeView.class);
    target.mNineSixteenTextView = Utils.findRequiredViewAsType(source, R.id.tv_9_16, "field 'mNineSixteenTextView'", TextView.class);
    target.mSixteenNineView = Utils.findRequiredView(source, R.id.item_16_9, "field 'mSixteenNineView'");
    target.mSixteenNineCropSizeView = Utils.findRequiredViewAsType(source, R.id.crop_16_9, "field 'mSixteenNineCropSizeView'", CropSizeView.class);
    target.mSixteenNineTextView = Utils.findRequiredViewAsType(source, R.id.tv_16_9, "field 'mSixteenNineTextView'", TextView.class);
    // The bottom bar is the last field bound. It also needs only plain View access.
    target.mBottomLayout = Utils.findRequiredView(source, R.id.layout_bottom, "field 'mBottomLayout'");
  }

  /**
   * Callers of an override must still reach this method, because it is what empties the screen's
   * fields.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The member is read into a local and cleared before the fields are nulled. A second call
    // therefore finds null and throws IllegalStateException instead of running again.
    CropScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point every bound field of the screen is null. Any CropScreen code that runs
    // after unbind must not touch them.
    target.mGestureCropImageView = null;
    target.mWheelView = null;
    target.mCropLayout = null;
    target.mCloseView = null;
    target.mApplyView = null;
    target.mRotateView = null;
    target.mResetView = null;
    target.mAspectView = null;
    target.mAspectLayout = null;
    target.mFreeView = null;
    target.mFreeCropSizeView = null;
    target.mFreeTextView = null;
    target.mOneOneView = null;
    target.mOneOneCropSizeView = null;
    target.mOneOneTextView = null;
    target.mThreeFourView = null;
    target.mThreeFourCropSizeView = null;
    target.mThreeFourTextView = null;
    target.mFourThreeView = null;
    target.mFourThreeCropSizeView = null;
    target.mFourThreeTextView = null;
    target.mNineSixteenView = null;
    target.mNineSixteenCropSizeView = null;
    target.mNineSixteenTextView = null;
    target.mSixteenNineView = null;
    target.mSixteenNineCropSizeView = null;
    target.mSixteenNineTextView = null;
    target.mBottomLayout = null;
  }
}
