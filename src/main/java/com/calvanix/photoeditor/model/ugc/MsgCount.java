/*
 * Unread message totals, split by follow, comment and like, with a total and an interval value.
 */
package com.calvanix.photoeditor.model.ugc;

public class MsgCount {
    public CountMap counts;
    public int interval;
    public int total;

    public static class CountMap {
        public int follow;
        public int comment;
        public int like;
    }
}
