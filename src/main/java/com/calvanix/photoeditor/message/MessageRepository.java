/*
 * Loads pages of notification messages from the UGC API and keeps a separate paging cursor for the
 * like list and the follow list. fetchMessages builds a lazy Observable that runs the request
 * callable on the io scheduler, delivers on the main thread and times out after 10 seconds. When
 * the response carries data, the returned cursor and more-pages flag are stored for the matching
 * type before the messages are handed back. The typed fetch methods pass the stored cursor with a
 * page size of 20, so each call resumes where the last stored cursor left off.
 */
package com.calvanix.photoeditor.message;

import com.bytedance.retrofit2.t;
import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.model.ResponseData;
import com.calvanix.photoeditor.model.ugc.Msg;
import com.calvanix.photoeditor.model.ugc.MsgList;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class MessageRepository {

    private static final String TAG = MessageRepository.class.getSimpleName();

    private PageState likeCursor = new PageState();
    private PageState followCursor = new PageState();

    /**
     * Only the types "like" and "follow" update a cursor; any other type returns messages without
     * changing paging state. The cursor argument is captured when the Observable is built, not
     * when it is subscribed.
     */
    public Observable<List<Msg>> fetchMessages(String type, long cursor, int length) {
        return
                Observable.fromCallable(() -> {
                    t<ResponseData<MsgList>> response = ApiFactory.getUgcApi().getMsgList(type, cursor, length).a();
                    List<Msg> msgItems = null;
                    // Cursor and messages are taken only when every check here passes. Otherwise
                    // the callable returns null and both cursors stay unchanged.
                    if (response != null && response.d() && response.e() != null && response.e().data != null) {
                        if ("like".equals(type) && likeCursor != null) {
                            likeCursor.cursor = response.e().data.cursor;
                            likeCursor.hasMore = response.e().data.hasMore();
                        } else if ("follow".equals(type) && followCursor != null) {
                            followCursor.cursor = response.e().data.cursor;
                            followCursor.hasMore = response.e().data.hasMore();
                        }

                        msgItems = response.e().data.msgs;
                    }
                    return msgItems;
                })
                        .timeout(10, TimeUnit.SECONDS)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());


    }

    public Observable<List<Msg>> fetchLikeMessages() {
        // Callers must handle a null return once paging has ended. Example: the first call sends
        // cursor 0, and if the response returns cursor 40 with more pages, the next call sends 40.
        return isLikeEnd() ? null : fetchMessages("like", likeCursor.cursor, 20);
    }

    public Observable<List<Msg>> fetchFollowMessages() {
        return isFollowEnd() ? null : fetchMessages("follow", followCursor.cursor, 20);
    }

    public boolean isFollowEnd() {
        return !followCursor.hasMore;
    }

    public boolean isLikeEnd() {
        return !likeCursor.hasMore;
    }

    /**
     * A new state starts at cursor 0 with hasMore true, so the first fetch for each type always
     * runs.
     */
    class PageState {
        long cursor = 0;
        boolean hasMore = true;   // 这个状态直接取接口的
    }
}
