/*
 * Binds EditDirectScreen's @BindView fields to the views under source. The constructor first lets
 * BaseEditScreen_ViewBinding bind the inherited fields, then looks up each required view by id;
 * the typed lookups also check the view's class, and the string names the field in the error
 * raised when a lookup fails. unbind nulls the same fields and then calls the base unbind. A
 * second unbind throws IllegalStateException because target is cleared on the first.
 */
package com.calvanix.photoeditor.edit.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.calvanix.photoeditor.InterceptRelativeLayout;
import com.calvanix.photoeditor.R;

public class EditDirectScreen_ViewBinding extends BaseEditScreen_ViewBinding {
  /**
   * Held only until unbind, which uses its null value to detect a repeated call.
   */
  private EditDirectScreen target;

  @UiThread
  public EditDirectScreen_ViewBinding(EditDirectScreen target, View source) {
    super(target, source);

    this.target = target;

    target.mSaveView = Utils.findRequiredView(source, R.id.layout_save, "field 'mSaveView'");
    target.mSaveItem = Utils.findRequiredView(source, R.id.item_save, "field 'mSaveItem'");
    target.mShareTextView = Utils.findRequiredViewAsType(source, R.id.tv_share, "field 'mShareTextView'", TextView.class);
    target.mTintStub = Utils.findRequiredViewAsType(source, R.id.tint_stub, "field 'mTintStub'", ViewStub.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRootView'", InterceptRelativeLayout.class);
    target.mWaterMarkView = Utils.findRequiredViewAsType(source, R.id.iv_water_mark, "field 'mWaterMarkView'", ImageView.class);
    target.mWaterMarkPanel = Utils.findRequiredView(source, R.id.layout_watermark, "field 'mWaterMarkPanel'");
    target.mWaterMarkRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_water_mark, "field 'mWaterMarkRecyclerView'", RecyclerView.class);
    target.mHideView = Utils.findRequiredViewAsType(source, R.id.iv_hide, "field 'mHideView'", ImageView.class);
    target.mWaterMarkHideHolder = Utils.findRequiredView(source, R.id.hide_watermark_place_holder, "field 'mWaterMarkHideHolder'");
    target.mWaterMarkTintStub = Utils.findRequiredViewAsType(source, R.id.tint_watermark_stub, "field 'mWaterMarkTintStub'", ViewStub.class);
    target.mBackView = Utils.findRequiredView(source, R.id.iv_back, "field 'mBackView'");
  }

  @Override
  public void unbind() {
    EditDirectScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSaveView = null;
    target.mSaveItem = null;
    target.mShareTextView = null;
    target.mTintStub = null;
    target.mRootView = null;
    target.mWaterMarkView = null;
    target.mWaterMarkPanel = null;
    target.mWaterMarkRecyclerView = null;
    target.mHideView = null;
    target.mWaterMarkHideHolder = null;
    target.mWaterMarkTintStub = null;
    target.mBackView = null;

    // The base-class fields are cleared after this class's own.
    super.unbind();
  }
}
