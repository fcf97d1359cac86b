/*
 * Keeps the signed-in user in memory and in the "user_login_data" preferences, and reports login
 * and logout outcomes to registered AccountListener objects. requestLogin hands mHandler to a
 * LoginRequest. A code 1001 message carrying a User goes to handleUserInfo on the WorkerThread
 * handler, which updates mUser and mLoggedIn, saves when something changed, and sends code 1000
 * back through mHandler. handleMsg turns each 1000 message into a notifyListeners call. logout and
 * session expiry, codes 1003 and 1005, both end in invalidateSession, which also reports through
 * 1000, and every save pushes the current user id to mUserIdSubject.
 */
package com.calvanix.photoeditor.social.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.webkit.CookieSyncManager;

import com.bytedance.common.utility.g;
import com.bytedance.common.utility.collection.d;
import com.bytedance.common.utility.collection.e;
import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.t;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.api.UgcApi;
import com.calvanix.photoeditor.common.main.EyeUApplication;
import com.calvanix.photoeditor.model.ResponseData;
import com.calvanix.photoeditor.model.ugc.User;
import com.calvanix.photoeditor.social.login.FacebookLoginHelper;
import com.calvanix.photoeditor.social.api.LoginRequest;
import com.calvanix.photoeditor.social.callback.AccountListener;
import com.calvanix.photoeditor.social.thread.WorkerThread;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * 管理账号的登录、登出的管理者
 *
 */

public class AccountManager implements e.a_2 {
    private static final String TAG = AccountManager.class.getSimpleName();

    // 账号在内存中的状态
    private PlatformItem[] mPlatforms;
    /**
     * Written from WorkerThread tasks and read by the getters on other threads; volatile makes
     * each newly assigned value visible to those readers.
     */
    private volatile User mUser;
    private volatile boolean mLoggedIn = false;

    private Context mContext;

    private d<AccountListener> mListeners = new d<>();

    private static AccountManager sInstance = null;
    private PublishSubject<Long> mUserIdSubject;

    /**
     * Built on the main looper with this manager as its callback, so messages sent through
     * mHandler, including the ones LoginRequest receives it for, reach handleMsg.
     */
    protected final e mHandler = new e(
            Looper.getMainLooper(), this);

    private AccountManager(Context context) {
        mUserIdSubject = PublishSubject.create();
        mPlatforms = new PlatformItem[]{PlatformItem.FACEBOOK, PlatformItem.TWITTER, PlatformItem.GOOGLE};
        mUser = new User();
        mContext = context.getApplicationContext();
        // Loads the persisted state at once, so isLoggedIn and the user getters reflect the last
        // saved login before any request completes.
        loadUserData(mContext);
    }

    /**
     * Creates the single instance lazily from the application object; the second null check inside
     * the lock stops two threads that both saw null from each building a manager.
     */
    public static AccountManager getInstance() {
        if (sInstance == null) {
            synchronized (AccountManager.class) {
                if (sInstance == null) {
                    sInstance = new AccountManager(EyeUApplication.getInstance());
                }
            }
        }
        return sInstance;
    }

    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    public String getAvatarUrl() {
        return mUser.avatar_url;
    }

    public String getUserName() {
        return mUser.name;
    }

    public long getUserId() {
        return mUser.user_id;
    }

    /**
     * Subscribers of this PublishSubject only see ids emitted by saves made after they subscribe,
     * delivered on the Android main thread.
     */
    public Observable<Long> getUserIdObservable() {
        return mUserIdSubject.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    public User getUser() {
        return mUser;
    }

    public void addListener(AccountListener listener) {
        mListeners.a(listener);
    }

    public void removeListener(AccountListener listener) {
        mListeners.b(listener);
    }

    public void requestLogin(Context context, String source, int avatarFlag, String snsName, String token, String userId) {
        new LoginRequest(context, mHandler, source, avatarFlag, snsName, token, userId).start();
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 1001:
                g.e(TAG, "handleMsg: MSG_USERINFO_OK");
                final Object obj = msg.obj;
                final int arg = msg.arg1;
                // User processing, including the preference write, is moved to the WorkerThread
                // handler; arg1 travels along as the resource id to report on success.
                WorkerThread.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        handleUserInfo(obj, arg);
                    }
                });
                break;

            case 1000:
                g.e(TAG, "handleMsg: MSG_NOTIFY_ACCOUNT_REFRESH");
                // The outcome depends on arg1 alone, and msg.obj is not read. A failure carries
                // R.string.please_check_network, a positive resource id, so listeners get false.
                // invalidateSession sends 0, so listeners get true.
                if (msg.arg1 > 0) {
                    notifyListeners(false, R.string.please_check_network);
                } else {
                    notifyListeners(true, 0);
                }
                break;

            case 1003:
                g.e(TAG, "handleMsg: MSG_LOGOUT_OK");
                // Logout success (1003) and session expiry (1005) are handled identically, both
                // clearing local state off the main looper.
                WorkerThread.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        invalidateSession();
                    }
                });
                break;
            case 1005:
                g.e(TAG, "handleMsg: MSG_SESSION_EXPIRE");
                WorkerThread.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        invalidateSession();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * On success resId is reported unchanged, while every failure replaces it with
     * R.string.please_check_network. notify only decides whether state is saved, and a result is
     * sent to listeners in every case.
     */
    private void handleUserInfo(Object obj, int resId) {
        boolean notify = false;
        boolean success = true;

        if (!(obj instanceof User)) {
            success = false;
            resId = R.string.please_check_network;
        } else {
            User user = (User) obj;
            // A user_id of 0 or less counts as not logged in. If the manager believed it was
            // logged in, the flag is dropped and saved.
            if (user.user_id <= 0) {
                // 未登录
                if (mLoggedIn) {
                    mLoggedIn = false;
                    notify = true;
                    success = false;
                    resId = R.string.please_check_network;
                } else {
                    success = false;
                    resId = R.string.please_check_network;
                }
            } else {
                // 已登录
                // 第一次
                if (!mLoggedIn) {
                    notify = true;
                    mLoggedIn = true;
                    // Cookies are synced only on the change to logged in, and any failure is
                    // swallowed so the login is still recorded.
                    try {
                        CookieSyncManager.getInstance().sync();
                    } catch (Throwable t) {
                        // ignore
                    }
                }

                // 数据不同
                if (!mUser.equals(user)) {
                    notify = true;
                    mUser = user.clone();
                }
                mLoggedIn = true;
            }

        }

        if (notify) {
            saveUserData(mContext);
        }

        sendAccountResult(success, resId);
    }

    private void sendAccountResult(boolean success, int resId) {
        // Results go back through mHandler as code 1000, so listeners are called from handleMsg
        // rather than from the worker thread.
        Message msg = mHandler.obtainMessage(1000);
        msg.obj = success;
        msg.arg1 = resId;
        mHandler.sendMessage(msg);
    }

    private void notifyListeners(boolean success, int resId) {
        // Null entries in mListeners are skipped.
        for (AccountListener listener : mListeners) {
            if (listener != null) {
                listener.onResult(success, resId);
            }
        }
    }

    /**
     * Asks the server to end the session. If response.d() is false, 1005 is sent; otherwise 1003
     * is sent, so local state is cleared either way once a response arrives. A request failure
     * only prints the stack trace and clears nothing, and a null api does nothing at all.
     */
    public void logout() {
        try {
            UgcApi api = ApiFactory.getUgcApi();
            if (api != null) {
                api.logout().a(new com.bytedance.retrofit2.d<ResponseData>() {
                    @Override
                    public void a(b_2<ResponseData> bCall, t<ResponseData> response) {
                        if (!response.d()) {
                            Message msg = mHandler.obtainMessage(1005);
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(1003);
                        }
                    }

                    @Override
                    public void a(b_2<ResponseData> bCall, Throwable t) {
                        t.printStackTrace();
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears and saves the user only when logged in, but always signs out of Facebook and reports
     * (true, 0), so listeners are told about each logout or expiry.
     */
    public void invalidateSession() {
        g.e(TAG, "invalidateSession");

        if (mLoggedIn) {
            mLoggedIn = false;
            mUser.reset();
            saveUserData(mContext);
        }

        FacebookLoginHelper.getInstance(mContext).logout();

        sendAccountResult(true, 0);
    }

    /**
     * 保存已登陆用户的用户信息
     *
     * @param context context
     */
    private void saveUserData(Context context) {
        // The user id is emitted before the preferences are written. apply() commits to memory at
        // once and writes to disk later.
        if (mUser != null) {
            mUserIdSubject.onNext(mUser.user_id);

            SharedPreferences pref = context.
                    getSharedPreferences("user_login_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("user_is_login", mLoggedIn);
            editor.putString("user_name", mUser.name);
            editor.putLong("user_id", mUser.user_id);
            editor.putString("avatar_url", mUser.avatar_url);
            editor.putStringSet("login_platforms", mUser.loginPlatforms);
            editor.apply();
        }
    }

    /**
     * 从sharepreference里读取用户信息
     *
     * @param context context
     */
    private void loadUserData(Context context) {
        SharedPreferences pref = context.
                getSharedPreferences("user_login_data", Context.MODE_PRIVATE);
        // Missing keys leave a logged-out default: false, empty name and avatar, and user_id -1.
        mLoggedIn = pref.getBoolean("user_is_login", false);

        mUser.name = pref.getString("user_name", "");
        mUser.user_id = pref.getLong("user_id", -1L);
        mUser.avatar_url = pref.getString("avatar_url", "");
        // Cleared first, so when no set is stored the user ends with no platforms.
        mUser.loginPlatforms.clear();
        if (pref.getStringSet("login_platforms", null) != null) {
            mUser.loginPlatforms.addAll(pref.getStringSet("login_platforms", null));
        }
    }
}
