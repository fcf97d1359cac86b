/*
 * Loads pages of a user's followers or followings from the UGC API, and sends follow and unfollow
 * requests. Each request is wrapped in an Observable that runs the blocking call on the io
 * scheduler and delivers the result on the Android main thread. isFans, fixed at construction,
 * picks which list is requested. The cursor field links the two page loaders: loadFirstPage asks
 * from cursor 0 and stores the returned cursor, and loadNextPage sends whatever the last
 * successful page stored, so it should follow a first page.
 */
package com.calvanix.photoeditor.feed.fans;

import com.bytedance.retrofit2.t;
import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.base.mvp.BaseModel;
import com.calvanix.photoeditor.model.ResponseData;
import com.calvanix.photoeditor.model.ugc.UserList;

import rx.Observable;

public class FansRepository extends BaseModel {
    private long userId;
    /**
     * Written inside the io-thread callables and read by the next loadNextPage. It stays unchanged
     * when a response fails the checks, so the next page request repeats the same cursor.
     */
    private long cursor;
    private boolean isFans;

    public FansRepository(long userId, boolean isFans) {
        this.userId = userId;
        this.isFans = isFans;
    }

    public Observable<UserList> loadFirstPage() {
        return Observable.fromCallable(() -> {
            t<ResponseData<UserList>> response;
            if (isFans) {
                response = ApiFactory.getUgcApi().getFans(userId, 0L).a();
            } else {
                response = ApiFactory.getUgcApi().getFollowing(userId, 0L).a();
            }
            UserList list = null;
            // The list stays null unless every check passes and the data is non-null, and
            // fromCallable then emits that null as an item rather than as an error.
            if (response.d() && response.e().isSuccess() && response.e().data != null) {
                cursor = response.e().data.cursor;
                list = response.e().data;
            }
            return list;
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Observable<UserList> loadNextPage() {
        return Observable.fromCallable(() -> {
            t<ResponseData<UserList>> response;
            if (isFans) {
                response = ApiFactory.getUgcApi().getFans(userId, cursor).a();
            } else {
                response = ApiFactory.getUgcApi().getFollowing(userId, cursor).a();
            }
            UserList list = null;
            // Same checks as the first page; on success the returned cursor replaces the stored
            // one for the following request.
            if (response.d() && response.e().isSuccess() && response.e().data != null) {
                cursor = response.e().data.cursor;
                list = response.e().data;
            }
            return list;
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> follow2(long targetUserId) {
        return Observable.fromCallable(() -> {
            t<ResponseData<Object>> response = ApiFactory.getUgcApi().follow(targetUserId, 303).a();
            // Emits true only when both checks on the response pass, and false otherwise; an
            // exception thrown by the call reaches subscribers as onError instead.
            return response.d() && response.e().isSuccess();
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> unfollow2(long targetUserId) {
        return Observable.fromCallable(() -> {
            t<ResponseData<Object>> response = ApiFactory.getUgcApi().unfollow(targetUserId).a();
            return response.d() && response.e().isSuccess();
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
