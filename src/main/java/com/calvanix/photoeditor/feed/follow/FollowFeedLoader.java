/*
 * Requests pages of the follow feed from the UGC API and keeps the paging state from each
 * successful response in two public fields, minCursor and hasMore. loadFirstPage resets hasMore
 * and asks from cursor 0. loadNextPage continues from the stored minCursor and returns null
 * instead of an Observable once hasMore is false, so callers must check for null.
 */
package com.calvanix.photoeditor.feed.follow;

import com.bytedance.retrofit2.t;
import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.model.ResponseData;
import com.calvanix.photoeditor.model.ugc.FeedDetailItem;
import com.calvanix.photoeditor.model.ugc.FeedResult;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class FollowFeedLoader {
    private static final String TAG = FollowFeedLoader.class.getSimpleName();

    public long minCursor = 0;
    public boolean hasMore = true;

    /**
     * 按游标请求一页关注流数据
     */
    public Observable<List<FeedDetailItem>> requestFeedPage(final long cursor,
                                                     final int count,
                                                     final int tab_type) {

        // The call runs on the io scheduler, a response slower than 10 seconds becomes a
        // TimeoutException error, and results arrive on the main thread.
        return Observable.fromCallable(() -> {
            t<ResponseData<FeedResult>> response = ApiFactory.getUgcApi().loadFollowList(cursor, count, tab_type).a();
            List<FeedDetailItem> list = null;
            // Both paging fields change only when every check passes; otherwise the emitted list
            // is null and minCursor and hasMore keep their previous values.
            if (response != null && response.d() && response.e() != null && response.e().data != null) {
                hasMore = response.e().data.hasMore();
                minCursor = response.e().data.minCursor;
                list = response.e().data.feedList;
            }
            return list;
        }).subscribeOn(rx.schedulers.Schedulers.io()).timeout(10L, TimeUnit.SECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Observable<List<FeedDetailItem>> loadFirstPage() {
        hasMore = true;
        // Page size is fixed at 30, and the first page sends tab_type 1 while later pages send 2.
        return requestFeedPage(0, 30, 1);
    }

    public Observable<List<FeedDetailItem>> loadNextPage() {
        if (hasMore) {
            return requestFeedPage(minCursor, 30, 2);
        } else {
            return null;
        }
    }

    public boolean isHasMore() {
        return hasMore;
    }

}
