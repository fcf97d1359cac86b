/*
 * Shows the settings screen: the signed-in user's avatar and name, the cache size, and entries
 * that open feedback, about, notification settings, a social page or sign-in. CacheSizeTask
 * measures the cache on a background thread and shows the result on the main thread. Clearing runs
 * ClearCacheTask, which empties the cloud-file and sticker stores and the file cache, measures
 * again and refreshes the label. Both tasks hold the activity weakly and write cacheSize in the
 * background before onPostExecute reads it. The account is fetched again on each resume, and the
 * user-info tap relies on that.
 */
package com.calvanix.photoeditor.setting;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bytedance.article.common.utility.Logger;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.BackActivity;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.common.AppConstants;
import com.calvanix.photoeditor.common.dialog.AlertDialogHelper;
import com.calvanix.photoeditor.common.service.ServiceLocator;
import com.calvanix.photoeditor.common.service.cloud.CloudFileDao;
import com.calvanix.photoeditor.common.service.api.StickerListService;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.social.SSOActivity;
import com.calvanix.photoeditor.social.data.AccountManager;
import com.calvanix.photoeditor.util.DialogUtils;
import com.calvanix.photoeditor.view.ShapedImageView;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class SimpleSettingsActivity extends BackActivity {
    private AccountManager account;
    /**
     * Raw size from FileUtils.getCacheSize; written by the background tasks, formatted by
     * refreshCacheSize.
     */
    private long cacheSize = 0L;
    @BindView(R.id.rl_user_info)
    View userInfoContainer;
    @BindView(R.id.user_icon)
    ShapedImageView userIcon;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.tv_cache_size)
    TextView mCacheSizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_settings);
        ButterKnife.bind(this);
        setTitleBar(getString(R.string.settings));
        new CacheSizeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void refreshCacheSize() {
        // Values under 200 show as zero. Example: 150 shows 0.0MB, and 2048 shows 2048 / 1024 =
        // 2.0MB, with the decimal separator taken from the default locale.
        if(cacheSize < 200 )
            cacheSize = 0;
        String size = String.format(Locale.getDefault(), "%.1f",
                        ((float) cacheSize / 1024)) + "MB";
        mCacheSizeText.setText(size);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again on every resume so that a return from sign-in shows the new avatar and
        // name.
        refreshAccount();
    }

    private void refreshAccount()
    {
        account = AccountManager.getInstance();
        Logger.d("SimpleSettingsActivity", "refreshAccountDetail: is login --> " + account.isLoggedIn());
        // When the user is logged out, the views are left as they are.
        if(account.isLoggedIn())
        {
            Glide.with(this).load(account.getAvatarUrl()).into(userIcon);
            userName.setText(account.getUserName());
        }
    }

    @OnClick(R.id.setting_clear_cache)
    void clearCache() {
        // Clearing starts only on confirm. The second event below is logged as soon as the dialog
        // is shown, whether or not the user confirms.
        AlertDialogHelper.with(this)
                .setTitle(R.string.clear_cache_tips)
                .setMessage("")
                .setNegativeButton(R.string.clear_cache_cancel, (dialog, which) -> {
                })
                .setPositiveButton(R.string.clear_cache_confirm, (dialog, which) -> {
                    // Event sizes are cacheSize / 1024, truncated to an int.
                    DefaultEventLogger.onEventWithValue("settings_click_clear_cache_confirm", "clean_size",
                            (int) (cacheSize / 1024));
                    new ClearCacheTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                })
                .show();
        DefaultEventLogger.onEventWithValue("settings_click_clear_cache", "size",
                (int) (cacheSize / 1024));
    }

    @OnClick(R.id.setting_follow_us)
    void goFollowUs() {
        Intent webIntent;
        try {
            // getPackageInfo throws when the package is not installed, which sends control to the
            // web fallback in the catch.
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            webIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse("fb://page/123456789012345"));
        } catch (Exception e) {
            String fbUrl = "https://www.facebook.com/ExamplePhotoPage";
            webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbUrl));
        }
        try {
            // If no app can handle the intent, the exception is caught and logged. The event is
            // logged only after the start succeeds.
            startActivity(webIntent);
            DefaultEventLogger.onEvent("settings_follow_us_on_facebook");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.setting_feedback)
    void goFeedback() {
        startActivity(new Intent(this, SettingHelpActivity.class));
        DefaultEventLogger.onEvent("settings_feedback");
    }

    @OnClick(R.id.setting_about)
    void goAbout() {
        startActivity(new Intent(this, AboutActivity.class));
        DefaultEventLogger.onEvent("settings_about_us");
    }

    @OnClick(R.id.notification_settings)
    void goNotificationSettings() {
        startActivity(new Intent(this, NotificationSettingsActivity.class));
    }

    @OnClick({R.id.rl_user_info})
    public void onViewClicked() {
        // account is set in onResume, so this tap assumes the screen has resumed; signed-in users
        // get no action.
        if(!account.isLoggedIn())
            startActivity(new Intent(this, SSOActivity.class));
    }


    private static class CacheSizeTask extends AsyncTask<Void, Void, Void> {
        /**
         * Weak, so a task that outlives the screen does not keep it alive; a collected activity
         * makes the task do nothing.
         */
        private WeakReference<SimpleSettingsActivity> activityRef;

        public CacheSizeTask(SimpleSettingsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            SimpleSettingsActivity activity = activityRef.get();
            if(activity != null) {
                // Written on a worker thread and read in onPostExecute on the main thread.
                activity.cacheSize = FileUtils.getCacheSize();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            SimpleSettingsActivity activity = activityRef.get();
            if (activity != null) {
                activity.refreshCacheSize();
            }
        }
    }

    private static class ClearCacheTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set only if the activity is still reachable when the task starts.
         */
        private Dialog progressDialog = null;
        private WeakReference<SimpleSettingsActivity> activityRef;

        public ClearCacheTask(SimpleSettingsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SimpleSettingsActivity activity = activityRef.get();
            if (activity != null) {
                progressDialog = DialogUtils.showLoadingDialog(activity);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            SimpleSettingsActivity activity = activityRef.get();
            if(activity != null) {
                // Clears both service stores before the file cache, then measures again so the
                // label shows what is left.
                ServiceLocator.getInstance().get(CloudFileDao.class).clear();
                ServiceLocator.getInstance().get(StickerListService.class).clear();
                FileUtils.clearCache();
                activity.cacheSize = FileUtils.getCacheSize();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            SimpleSettingsActivity activity = activityRef.get();
            // The refresh, the flag and the dismissal all happen only while the activity is still
            // reachable.
            if(activity != null) {
                activity.refreshCacheSize();
                AppConstants.enabled = true;
                DialogUtils.dismissDialog(progressDialog);
            }
        }
    }
}
