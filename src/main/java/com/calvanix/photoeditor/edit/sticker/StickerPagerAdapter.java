/*
 * Makes each StickerCategory a horizontal RecyclerView page, with all pages sharing one view pool.
 * Taps from every page are merged into itemClicks as (page position, item index, sticker).
 * pageViews holds the currently attached pages, so a tab tap can scroll one of them back to its
 * start.
 */
package com.calvanix.photoeditor.edit.sticker;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.calvanix.photoeditor.util.Triple;

import java.util.List;

import rx.subjects.PublishSubject;

public class StickerPagerAdapter extends PagerAdapter {

    private List<StickerCategory> categories;
    private RecyclerView.RecycledViewPool recycledPool = new RecyclerView.RecycledViewPool();
    public PublishSubject<Triple<Integer, Integer, StickerItem2>> itemClicks =
            PublishSubject.create();
    private SparseArray<RecyclerView> pageViews = new SparseArray<>();

    public void setCategories(List<StickerCategory> categories) {
        this.categories = categories;
        // Allows one pooled row per category for the shared view type; for example, 12 categories
        // allow 12 spare rows. A null list throws here.
        recycledPool.setMaxRecycledViews(10086, this.categories.size());
        // Old entries are keyed by positions in the previous list.
        pageViews.clear();
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        RecyclerView recyclerView = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        final StickerAdapter adapter = new StickerAdapter(categories.get(position).stickers);
        recyclerView.setAdapter(adapter);
        recyclerView.setRecycledViewPool(recycledPool);
        adapter.setClickListener((index, item) -> {
            // position is fixed when the page is built, and it stays correct because any data
            // change rebuilds every page.
            itemClicks.onNext(new Triple(position, index, item));
        });
        container.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pageViews.append(position, recyclerView);
        return recyclerView;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).name;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pageViews.remove(position);
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes ViewPager destroy and recreate all pages after notifyDataSetChanged, so a new
        // category list replaces the old pages.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void scrollToTop(int position) {
        // Yields null, and nothing happens, for a page that is not currently attached.
        RecyclerView rv = pageViews.get(position);
        if (rv != null) {
            rv.scrollToPosition(0);
        }
    }
}
