/*
 * Checks that TextListAdapter.insertItem grows the list and tells RecyclerView observers about
 * exactly one inserted item at the given position.
 */
package com.calvanix.photoeditor.edit;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextListAdapterTest {

    /** The camera's sticker tabs insert a tab: the strip hears an insert, not only a change. */
    @Test
    public void insertItemNotifiesAnInsert() {
        TextListAdapter adapter = new TextListAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList("Hot", "New"), null);
        List<String> heard = new ArrayList<>();
        // Only inserts are recorded: a refresh through notifyDataSetChanged reaches onChanged
        // instead and leaves the list empty, failing the last check.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                heard.add("inserted " + positionStart + "+" + itemCount);
            }
        });
        adapter.insertItem(1, "Used");
        assertEquals(3, adapter.getItemCount());
        // Inserting one item at 1 must be heard once as position 1, count 1.
        assertEquals(Arrays.asList("inserted 1+1"), heard);
    }
}
