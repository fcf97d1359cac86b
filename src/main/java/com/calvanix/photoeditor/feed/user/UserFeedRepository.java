/*
 * Wraps the API calls behind the user page as RxJava Observables: each runs its request
 * synchronously inside fromCallable on the io scheduler and delivers on the Android main thread.
 * Nothing is sent until a subscriber arrives. A response that fails the status checks yields null,
 * or false for the follow calls, while an exception from the call surfaces as onError. The only
 * state is the paging cursor: loadSelfFeed sets it from the first page, and loadMoreFeed reads it
 * to request the next page and then advances it.
 */
package com.calvanix.photoeditor.feed.user;

import com.bytedance.article.common.utility.c;
import com.bytedance.retrofit2.t;
import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.base.mvp.FragmentPresenter;
import com.calvanix.photoeditor.model.ResponseData;
import com.calvanix.photoeditor.model.ugc.FeedResult;
import com.calvanix.photoeditor.model.ugc.User;
import com.calvanix.photoeditor.model.ugc.UserResult;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;

public class UserFeedRepository extends FragmentPresenter {

    /**
     * Written on io threads by both feed loaders and read by loadMoreFeed; it is left unchanged
     * when c.a holds for a page's feedList, so it keeps the last useful minCursor.
     */
    private long cursor;

    public Observable<User> loadUser(long userId) {
        return Observable.fromCallable(() -> {
            t<ResponseData<UserResult>> resp = ApiFactory.getUgcApi().userHome(userId).a();
            if (resp.d() && resp.e().isSuccess()) {
                return resp.e().data.user;
            } else {
                return null;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<FeedResult> loadSelfFeed(long userId) {
        return Observable.fromCallable(() -> {
            // The first page always passes 0 as the cursor argument and 1 as the third argument,
            // ignoring any stored cursor.
            t<ResponseData<FeedResult>> resp = ApiFactory.getUgcApi().getSelfFeed(0L, 0L, 1, userId).a();
            if (resp.d() && resp.e().isSuccess()) {
                if (!c.a(resp.e().data.feedList)) {
                    cursor = resp.e().data.minCursor;
                }
                return resp.e().data;
            } else {
                return null;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<FeedResult> loadMoreFeed(long userId) {
        return Observable.fromCallable(() -> {
            // The next page sends the stored cursor with 2 as the third argument; the cursor
            // advances only when the response reports hasMore, so after the last page it keeps its
            // previous value.
            t<ResponseData<FeedResult>> resp = ApiFactory.getUgcApi().getSelfFeed(0L, cursor, 2, userId).a();
            if (resp.d() && resp.e().isSuccess()) {
                if (resp.e().data.hasMore()) {
                    if (!c.a(resp.e().data.feedList)) {
                        cursor = resp.e().data.minCursor;
                    }
                }
                return resp.e().data;
            } else {
                return null;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Emits true only when the response passes both checks; any other response emits false.
     */
    public Observable<Boolean> follow3(long userId) {
        return Observable.fromCallable(() -> {
            t<ResponseData<Object>> resp = ApiFactory.getUgcApi().follow(userId, 303).a();
            return resp.d() && resp.e().isSuccess();
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> unfollow3(long userId) {
        return Observable.fromCallable(() -> {

            t<ResponseData<Object>> resp = ApiFactory.getUgcApi().unfollow(userId).a();
            return resp.d() && resp.e().isSuccess();

        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


}
