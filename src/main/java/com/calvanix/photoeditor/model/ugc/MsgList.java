/*
 * One page of messages with a paging cursor and an integer more-pages flag.
 */
package com.calvanix.photoeditor.model.ugc;

import java.util.List;

public class MsgList{
     public List<Msg> msgs;
     public int has_more;
     public long cursor;

    /**
     * Any non-zero has_more counts as true here, while UserList and FeedResult need exactly 1.
     */
    public boolean hasMore() {
        return has_more != 0;
    }
}
