/*
 * Plain holder for two lists of long IDs, one for read records and one for share records, each
 * starting empty.
 */
package com.calvanix.photoeditor.model.ugc;

import java.util.ArrayList;
import java.util.List;

public class FeedActionRecord{
    public List<Long> read = new ArrayList<>();
    public List<Long> share = new ArrayList<>();
}
