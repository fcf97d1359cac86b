/*
 * Shows one effect-store category's cards in a RecyclerView and appends further pages fetched from
 * the store when the adapter asks for more. setCategory seeds the card list and the footer state.
 * onViewCreated hands both to an EffectCardAdapter and restores the saved scroll place. loadMore
 * runs the request on the io scheduler and updates cards and footer back on the main thread.
 * Scroll position and offset live in fields while there is no layout manager, so setScrollState
 * may be called before the view exists.
 */
package com.calvanix.photoeditor.effectStore;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.retrofit2.t;
import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.model.EffectCategory;
import com.calvanix.photoeditor.model.EffectShowCard;
import com.calvanix.photoeditor.model.EffectStoreResponse;
import com.calvanix.photoeditor.model.ResponseData;
import com.calvanix.photoeditor.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

/**
 * One page of the effect store: the cards of one category in a list, with a footer that loads the
 * category's next cards from the store. The list's scroll position can be handed in before the
 * view exists and read back to keep it across visits.
 */
public class EffectShowFragment extends Fragment {
    private static final String TAG = EffectShowFragment.class.getSimpleName();
    /**
     * Page size sent with each request; the offset sent with it is the number of cards already
     * held.
     */
    private static final int PAGE_SIZE = 15;

    public interface OnCardClickListener {
        void onCardClick(EffectShowCard card);
    }

    private EffectCategory category;
    private final List<EffectShowCard> cards = new ArrayList<>();
    /**
     * loadMore moves this between LOADING, LOAD_MORE and ALL_LOADED, then calls
     * notifyDataSetChanged so the footer is redrawn.
     */
    private final SwipeRefreshView.LoadMoreState footerState = new SwipeRefreshView.LoadMoreState();
    private RecyclerView.OnScrollListener onScrollListener;
    private OnCardClickListener onCardClickListener;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EffectCardAdapter adapter;
    private Subscription loading;

    private int scrollPosition;
    private int scrollOffset;

    public void setCategory(EffectCategory category) {
        this.category = category;
        // Replaces rather than merges, so cards of an earlier category are dropped.
        cards.clear();
        if (category != null && category.list != null) {
            cards.addAll(category.list);
        }
        // An empty category starts with a HIDDEN footer; any other starts at LOAD_MORE.
        footerState.state = cards.isEmpty() ? SwipeRefreshView.LoadMoreState.HIDDEN
                : SwipeRefreshView.LoadMoreState.LOAD_MORE;
    }

    public String getCategoryType() {
        // Empty string when no category is set.
        return category != null ? category.category : "";
    }

    public CharSequence getTitle() {
        return category != null && category.category_display_name != null ? category.category_display_name : "";
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public void setOnCardClickListener(OnCardClickListener listener) {
        this.onCardClickListener = listener;
    }

    /** The list opens at this adapter position, its top this many pixels from the list's top. */
    public void setScrollState(int position, int offset) {
        this.scrollPosition = position;
        this.scrollOffset = offset;
        // Before onViewCreated the values are only stored; onViewCreated applies them.
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    /** Adapter position of the first visible card. */
    public int getScrollPosition() {
        if (layoutManager == null) {
            return scrollPosition;
        }
        // NO_POSITION comes back when nothing is laid out, and it is reported as 0.
        int position = layoutManager.findFirstVisibleItemPosition();
        return position == RecyclerView.NO_POSITION ? 0 : position;
    }

    /** Distance in pixels of the first visible card's top from the list's top. */
    public int getScrollOffset() {
        if (layoutManager == null) {
            return scrollOffset;
        }
        View first = layoutManager.getChildCount() > 0 ? layoutManager.getChildAt(0) : null;
        // Measured inside the top padding: a child top of 40 with padding 16 gives 24, the value
        // to pass back to setScrollState.
        return first != null ? first.getTop() - recyclerView.getPaddingTop() : 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext()));
        adapter = new EffectCardAdapter(getContext(), getCategoryType());
        // The list and footer state given here are the ones loadMore later changes before
        // notifying.
        adapter.setData(cards, footerState);
        adapter.setListener(new EffectCardAdapter.OnCardActionListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public void onCardClick(EffectShowCard card, int position) {
                if (onCardClickListener != null) {
                    onCardClickListener.onCardClick(card);
                }
            }
        });
        // Set from the current hint because setUserVisibleHint may have run before the adapter
        // existed.
        adapter.setAutoReport(getUserVisibleHint());
        recyclerView.setAdapter(adapter);
        if (onScrollListener != null) {
            recyclerView.addOnScrollListener(onScrollListener);
        }
        // Restores the stored place, which is position 0, offset 0 on a first visit.
        layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Card-show events are sent only for the page the user sees.
        if (adapter != null) {
            adapter.setAutoReport(isVisibleToUser);
        }
    }

    /** Fetches the category's cards after those shown and appends them. */
    private void loadMore() {
        // A non-null subscription means a request is in flight, so repeated onLoadMore calls
        // during it are ignored.
        if (loading != null || category == null) {
            return;
        }
        final String categoryType = getCategoryType();
        // With 15 cards held, the next request asks for 15 cards starting at 15.
        final int offset = cards.size();
        // Taken on the main thread, before the callable runs on the io scheduler.
        final Context context = getContext().getApplicationContext();
        footerState.state = SwipeRefreshView.LoadMoreState.LOADING;
        adapter.notifyDataSetChanged();
        loading = Observable.fromCallable(() -> {
            AppSettings settings = AppSettings.getInstance();
            // The country is blank when there are no settings.
            t<ResponseData<EffectStoreResponse>> response = ApiFactory.getEyeuApi().getAllCategory(
                    settings != null ? settings.getUserCountry(context) : "", categoryType, offset, PAGE_SIZE).a();
            List<EffectShowCard> page = Collections.emptyList();
            if (response != null && response.e() != null && response.e().data != null
                    && response.e().data.store_list != null) {
                // Keeps the list of the store_list entry whose category matches; if several match
                // the last wins, and if none match the page is empty.
                for (EffectCategory cat : response.e().data.store_list) {
                    if (cat != null && categoryType.equals(cat.category) && cat.list != null) {
                        page = cat.list;
                    }
                }
            }
            return page;
        }).timeout(10L, TimeUnit.SECONDS)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(page -> {
                    loading = null;
                    for (EffectShowCard card : page) {
                        // Cards already held, by contains, are skipped, so an overlapping page
                        // does not double them.
                        if (!cards.contains(card)) {
                            cards.add(card);
                        }
                    }
                    // Only an empty page marks the category fully loaded; a page made only of
                    // duplicates still leaves LOAD_MORE.
                    footerState.state = page.isEmpty() ? SwipeRefreshView.LoadMoreState.ALL_LOADED
                            : SwipeRefreshView.LoadMoreState.LOAD_MORE;
                    // The adapter is checked before notifying.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }, error -> {
                    loading = null;
                    Logger.e(TAG, "loadMore failed: " + error);
                    // On failure the cards stay as they were and the footer returns to LOAD_MORE,
                    // so loading can be asked for again.
                    footerState.state = SwipeRefreshView.LoadMoreState.LOAD_MORE;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops the result from arriving; the footer is reset so a recreated view
        // does not show LOADING with nothing in flight.
        if (loading != null) {
            loading.unsubscribe();
            loading = null;
            footerState.state = SwipeRefreshView.LoadMoreState.LOAD_MORE;
        }
        if (adapter != null) {
            // The adapter's listener is cleared before the view goes, so it no longer calls
            // loadMore or the card-click listener.
            adapter.clearListener();
        }
        super.onDestroyView();
    }
}
