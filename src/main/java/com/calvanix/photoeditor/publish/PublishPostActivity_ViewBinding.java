/*
 * Connects PublishPostActivity to its layout. The constructor looks up each required view under
 * source and stores it in the activity's fields, then hooks the back and post buttons to
 * onBackClick and onPostClick. unbind reverses this by clearing the fields and both click
 * listeners, and it may run only once per binding.
 */
package com.calvanix.photoeditor.publish;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;

/**
 * Binds the play button, the text field and the post type icon, and connects back and post to
 * their click methods.
 */
public class PublishPostActivity_ViewBinding implements Unbinder {
  private PublishPostActivity target;

  private View backView;

  private View postView;

  @UiThread
  public PublishPostActivity_ViewBinding(PublishPostActivity target) {
    // With no source given, views are looked up under the window's decor view, so the activity's
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PublishPostActivity_ViewBinding(final PublishPostActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error naming the quoted field when the id is not in the
    // layout, instead of leaving the field null.
    target.mBtnPlay = Utils.findRequiredView(source, R.id.btn_play, "field 'mBtnPlay'");
    target.mEditContent = Utils.findRequiredViewAsType(source, R.id.edit_content, "field 'mEditContent'", EditText.class);
    target.mPostTypeImage = Utils.findRequiredViewAsType(source, R.id.post_type, "field 'mPostTypeImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    backView = view;
    // The debouncing listener drops a click that follows another too closely, so a quick double
    // tap runs onBackClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_post, "method 'onPostClick'");
    postView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPostClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PublishPostActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnPlay = null;
    target.mEditContent = null;
    target.mPostTypeImage = null;

    backView.setOnClickListener(null);
    backView = null;
    postView.setOnClickListener(null);
    postView = null;
  }
}
