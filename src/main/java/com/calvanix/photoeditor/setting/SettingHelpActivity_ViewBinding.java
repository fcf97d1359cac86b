/*
 * Wires the feedback screen's views into the fields of SettingHelpActivity and clears them again.
 * The constructor looks up each of the five views by id in source and fails if one is missing or
 * of the wrong type, so the layout must contain them all. unbind nulls the same fields and throws
 * if it is called a second time.
 */
package com.calvanix.photoeditor.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;

public class SettingHelpActivity_ViewBinding implements Unbinder {
  private SettingHelpActivity target;

  @UiThread
  public SettingHelpActivity_ViewBinding(SettingHelpActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the view is absent.
    target.emailEdt = Utils.findRequiredViewAsType(source, R.id.setting_help_email, "field 'emailEdt'", EditText.class);
    target.feedBackEdt = Utils.findRequiredViewAsType(source, R.id.setting_help_feedback, "field 'feedBackEdt'", EditText.class);
    target.addView = Utils.findRequiredView(source, R.id.setting_help_add, "field 'addView'");
    target.addGroupView = Utils.findRequiredViewAsType(source, R.id.setting_help_group, "field 'addGroupView'", LinearLayout.class);
    target.submitView = Utils.findRequiredViewAsType(source, R.id.setting_help_submit, "field 'submitView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingHelpActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.emailEdt = null;
    target.feedBackEdt = null;
    target.addView = null;
    target.addGroupView = null;
    target.submitView = null;
  }
}
