/*
 * Feeds a ViewPager one horizontal RecyclerView of FilterAdapter thumbnails per SceneEffects group
 * and keeps a single selection, a page plus a position, across them. instantiateItem records each
 * page's adapter in pageAdapters, so refreshSelection can highlight the chosen item on its page
 * and clear the highlight on every other page; destroyItem forgets the adapter again. A tap on a
 * thumbnail scrolls its row, updates the selection and then calls the listener. setFilterGroups
 * replaces the groups and drops the selection, and getItemPosition returning POSITION_NONE makes
 * the pager rebuild every page.
 */
package com.calvanix.photoeditor.camera.filter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calvanix.photoeditor.camera.FilterAdapter;
import com.calvanix.photoeditor.camera.effect.EffectInfo;
import com.calvanix.photoeditor.camera.effect.SceneEffects;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter pager: one page per filter group (a scene), titled with the scene, each a row of
 * filter thumbnails. One filter is selected across all pages; picking one tells the listener.
 */
public class CameraFilter extends PagerAdapter {
    private final Context context;
    private final List<SceneEffects> groups = new ArrayList<>();
    /**
     * Indexed by page; a slot is null for a page not built yet or already destroyed.
     */
    private final List<FilterAdapter> pageAdapters = new ArrayList<>();
    private OnFilterSelectedListener listener;
    /**
     * -1 in both means nothing is selected; selectedPosition counts within selectedPage only.
     */
    private int selectedPage = -1;
    private int selectedPosition = -1;

    public interface OnFilterSelectedListener {
        void onFilterSelected(EffectInfo effectInfo);
    }

    public CameraFilter(Context context) {
        this.context = context;
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public void setFilterGroups(List<SceneEffects> groups) {
        this.groups.clear();
        this.pageAdapters.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
        selectedPage = -1;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public List<SceneEffects> getSceneEffects() {
        return groups;
    }

    /** The selected filter's position within its page; -1 when none is selected. */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Marks the filter at position of page as selected, without telling the listener. */
    public void selectEffect(int page, int position) {
        selectedPage = page;
        selectedPosition = position;
        refreshSelection();
    }

    /** Brings every page's highlight in line with the selection after the pager moved. */
    public void onPageChanged() {
        refreshSelection();
    }

    private void refreshSelection() {
        for (int i = 0; i < pageAdapters.size(); i++) {
            FilterAdapter adapter = pageAdapters.get(i);
            if (adapter != null) {
                adapter.setSelectedIndex(i == selectedPage ? selectedPosition : -1);
            }
        }
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the scene's enum constant name, or empty for a group without a scene.
        return groups.get(position).scene == null ? "" : groups.get(position).scene.name();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int page) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        final List<EffectInfo> effects = groups.get(page).effects;
        FilterAdapter adapter = new FilterAdapter(context, effects, (index, scrollBy) -> {
            list.smoothScrollBy(scrollBy, 0);
            selectEffect(page, index);
            // The listener is called only when the page has effects and the index falls within
            // them.
            if (listener != null && effects != null && index < effects.size()) {
                listener.onFilterSelected(effects.get(index));
            }
        });
        // Pages can be built out of order: building page 2 first pads the list to [null, null,
        // null] so the set below stays in range.
        while (pageAdapters.size() <= page) {
            pageAdapters.add(null);
        }
        pageAdapters.set(page, adapter);
        adapter.setSelectedIndex(page == selectedPage ? selectedPosition : -1);
        list.setAdapter(adapter);
        container.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return list;
    }

    @Override
    public void destroyItem(ViewGroup container, int page, Object object) {
        container.removeView((View) object);
        // setFilterGroups empties the list while old pages can still be destroyed afterwards, so
        // the page index may lie past the end.
        if (page < pageAdapters.size()) {
            pageAdapters.set(page, null);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so after notifyDataSetChanged the pager destroys and
        // rebuilds all pages from the new groups.
        return POSITION_NONE;
    }
}
