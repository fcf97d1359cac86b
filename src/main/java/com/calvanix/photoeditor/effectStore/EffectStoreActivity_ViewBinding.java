/*
 * Connects EffectStoreActivity to its layout. The constructor looks up each required view by id,
 * stores the typed views in the activity's fields, and attaches debounced click listeners that
 * call the activity's handlers. Every view that gets a listener is also kept in a field, so unbind
 * can detach the listener and drop the reference. unbind may run only once, and the activity's
 * view fields are null afterwards.
 */
package com.calvanix.photoeditor.effectStore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.view.PagerSlidingTabStrip;

public class EffectStoreActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private EffectStoreActivity target;

  private View view2131755556;

  private View view2131755309;

  private View view2131755446;

  private View view2131755447;

  private View view2131755448;

  private View view2131755449;

  private View view2131755450;

  private View view2131755451;

  @UiThread
  public EffectStoreActivity_ViewBinding(final EffectStoreActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the id is missing from the inflated layout; the quoted text names
    // the field for that error message.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'mTitleView'", TextView.class);
    target.mLoadingBar = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoadingBar'", ProgressBar.class);
    target.mNavigator = Utils.findRequiredViewAsType(source, R.id.tl_layout_switch, "field 'mNavigator'", PagerSlidingTabStrip.class);
    target.mScrollLayout = Utils.findRequiredViewAsType(source, R.id.scroll_layout, "field 'mScrollLayout'", AppBarLayout.class);
    // error_page is both a bound field and a click target, so one lookup serves both: the same
    // view is cast for the field and stored for unbinding.
    view = Utils.findRequiredView(source, R.id.error_page, "field 'mErrorPage' and method 'onRetryPressed'");
    target.mErrorPage = Utils.castView(view, R.id.error_page, "field 'mErrorPage'", RelativeLayout.class);
    view2131755556 = view;
    // DebouncingOnClickListener ignores a click that arrives right after another, so a quick
    // double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetryPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'onBackPressed'");
    view2131755309 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
      }
    });
    // Each label and its icon get separate listeners that route to the same activity method; the
    // three pairs call onBautityPressed, onCollagePressed and onArtPressed.
    view = Utils.findRequiredView(source, R.id.beautity, "method 'onBautityPressed'");
    view2131755446 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBautityPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.beautity_icon, "method 'onBautityPressed'");
    view2131755447 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBautityPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.collage, "method 'onCollagePressed'");
    view2131755448 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCollagePressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.collage_icon, "method 'onCollagePressed'");
    view2131755449 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCollagePressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.art, "method 'onArtPressed'");
    view2131755450 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onArtPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.art_icon, "method 'onArtPressed'");
    view2131755451 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onArtPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EffectStoreActivity target = this.target;
    // A second call fails fast instead of touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTitleView = null;
    target.mLoadingBar = null;
    target.mNavigator = null;
    target.mScrollLayout = null;
    target.mErrorPage = null;

    // Listeners are removed before the references are dropped, so the views no longer hold
    // callbacks into the activity.
    view2131755556.setOnClickListener(null);
    view2131755556 = null;
    view2131755309.setOnClickListener(null);
    view2131755309 = null;
    view2131755446.setOnClickListener(null);
    view2131755446 = null;
    view2131755447.setOnClickListener(null);
    view2131755447 = null;
    view2131755448.setOnClickListener(null);
    view2131755448 = null;
    view2131755449.setOnClickListener(null);
    view2131755449 = null;
    view2131755450.setOnClickListener(null);
    view2131755450 = null;
    view2131755451.setOnClickListener(null);
    view2131755451 = null;
  }
}
