/*
 * Wires the dialog's close control and three sign-in choices to LoginDialog.onViewClicked and
 * later removes that wiring. The constructor finds each view, keeps it in a field and attaches a
 * click listener; unbind may run only once and clears the listeners and every reference.
 */
package com.calvanix.photoeditor.social;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;

public class LoginDialog_ViewBinding implements Unbinder {
  private LoginDialog target;

  private View closeView;

  private View facebookView;

  private View twitterView;

  private View googleView;

  @UiThread
  public LoginDialog_ViewBinding(final LoginDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the source layout, quoting the given text
    // in its message, so a layout lacking any of these four views cannot be bound.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
    closeView = view;
    // ButterKnife's debouncing listener drops a further click that arrives before the main thread
    // re-enables clicks, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_facebook, "method 'onViewClicked'");
    facebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_twitter, "method 'onViewClicked'");
    twitterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_google, "method 'onViewClicked'");
    googleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call throws here instead of dereferencing view fields that were already set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    closeView.setOnClickListener(null);
    closeView = null;
    facebookView.setOnClickListener(null);
    facebookView = null;
    twitterView.setOnClickListener(null);
    twitterView = null;
    googleView.setOnClickListener(null);
    googleView = null;
  }
}
