package com.calvanix.photoeditor.model.ugc;

import java.util.List;

/**
 * One page of users with a paging cursor and an integer more-pages flag.
 */
public class UserList{
    public List<User> users;
    public int has_more;
    public long cursor;

    /**
     * True only when has_more equals exactly 1.
     */
    public boolean hasMore() {
        return has_more == 1;
    }
}
