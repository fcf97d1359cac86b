/*
 * Connects the views and click handlers of SimpleSettingsActivity to its layout and undoes the
 * connection. The constructor finds the user-info row, avatar, name and cache-size label and
 * assigns them to the activity's fields. It attaches debouncing click listeners to six views,
 * which call onViewClicked, clearCache, goFollowUs, goFeedback, goAbout and
 * goNotificationSettings. It keeps its own reference to each clickable view so unbind can detach
 * the listeners later. unbind must run at most once; a second call throws.
 */
package com.calvanix.photoeditor.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.view.ShapedImageView;

public class SimpleSettingsActivity_ViewBinding implements Unbinder {
    private SimpleSettingsActivity target;

    /**
     * Clickable views are kept here only so unbind can remove their listeners. The user-info row
     * is also the activity's userInfoContainer.
     */
    private View userInfoView;

    private View clearCacheView;

    private View followUsView;

    private View feedbackView;

    private View aboutView;

    private View notificationSettingsView;

    @UiThread
    public SimpleSettingsActivity_ViewBinding(final SimpleSettingsActivity target, View source) {
        this.target = target;

        View view;
        // The same view serves as a field and as a click target, so the lookup message names both.
        view = Utils.findRequiredView(source, R.id.rl_user_info, "field 'userInfoContainer' and method 'onViewClicked'");
        target.userInfoContainer = view;
        userInfoView = view;
        // The debouncing listener ignores a second tap that arrives before the first has settled,
        // so a double tap does not start the action twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.userIcon = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'userIcon'", ShapedImageView.class);
        target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
        target.mCacheSizeText = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'mCacheSizeText'", TextView.class);
        // Views that only carry a handler are not stored on the activity.
        view = Utils.findRequiredView(source, R.id.setting_clear_cache, "method 'clearCache'");
        clearCacheView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearCache();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_follow_us, "method 'goFollowUs'");
        followUsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goFollowUs();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_feedback, "method 'goFeedback'");
        feedbackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goFeedback();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_about, "method 'goAbout'");
        aboutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goAbout();
            }
        });
        view = Utils.findRequiredView(source, R.id.notification_settings, "method 'goNotificationSettings'");
        notificationSettingsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goNotificationSettings();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SimpleSettingsActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so that a second unbind hits the check above.
        this.target = null;

        target.userInfoContainer = null;
        target.userIcon = null;
        target.userName = null;
        target.mCacheSizeText = null;

        // Each listener is removed before its reference is dropped, so the views no longer call
        // into the activity.
        userInfoView.setOnClickListener(null);
        userInfoView = null;
        clearCacheView.setOnClickListener(null);
        clearCacheView = null;
        followUsView.setOnClickListener(null);
        followUsView = null;
        feedbackView.setOnClickListener(null);
        feedbackView = null;
        aboutView.setOnClickListener(null);
        aboutView = null;
        notificationSettingsView.setOnClickListener(null);
        notificationSettingsView = null;
    }
}
