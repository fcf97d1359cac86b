/*
 * Adds the load-more footer to a subclass's message list. getItemCount and getItemViewType place
 * the footer after the last message. onCreateViewHolder makes either a FooterHolder or the
 * subclass's holder through createViewHolder, and onBindViewHolder binds each message with its
 * position. The footer reads loadMoreState each time it is bound, so the owner changes that state
 * and then notifies the adapter for the footer to follow.
 */
package com.calvanix.photoeditor.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.article.common.utility.e;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.model.ugc.Msg;
import com.calvanix.photoeditor.view.SwipeRefreshView;

import java.util.List;

/**
 * Message rows made by the subclass, then one footer row whose look follows the shared load-more
 * state: a spinner while loading, a "load more" button (also after a failure), or an "all loaded"
 * note. Tapping the button asks the listener for the next page.
 */
public abstract class BaseMessageAdapter<VH extends BaseViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * The runtime subclass's simple name, for subclasses' log tags.
     */
    protected final String TAG = getClass().getSimpleName();

    protected Context context;
    protected List<Msg> items;
    protected MessageActionListener listener;
    /**
     * Held by reference and read only at bind time; a changed state shows once the footer row is
     * rebound.
     */
    private SwipeRefreshView.LoadMoreState loadMoreState;

    public BaseMessageAdapter(Context context) {
        this.context = context;
    }

    /** The list is kept, not copied: the caller adds pages to it and notifies. */
    public void setData(List<Msg> items) {
        this.items = items;
    }

    public void setActionListener(MessageActionListener listener) {
        this.listener = listener;
    }

    /** The state the footer row shows; without one there is no footer. */
    void setLoadMoreState(SwipeRefreshView.LoadMoreState loadMoreState) {
        this.loadMoreState = loadMoreState;
    }

    /**
     * Makes the holders for message rows; footer holders are made in this class.
     */
    abstract BaseViewHolder createViewHolder(ViewGroup parent);

    private int messageCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemCount() {
        int count = messageCount();
        // The footer is added only when there is at least one message and a state is set: 10
        // messages give 11 rows, while an empty or null list gives 0.
        return count > 0 && loadMoreState != null ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position from messageCount on is the footer, which is always the last row.
        return position < messageCount() ? TYPE_MESSAGE : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(parent.getContext());
        }
        return createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Message rows get their Msg and position from the list setData keeps by reference.
        if (getItemViewType(position) == TYPE_FOOTER) {
            ((FooterHolder) holder).bind();
        } else {
            ((BaseViewHolder) holder).bind(items.get(position), position);
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        final ProgressBar progressBar;
        final TextView loadMoreText;

        FooterHolder(Context context) {
            super(new FrameLayout(context));
            FrameLayout footer = (FrameLayout) itemView;
            // The same value sizes the spinner as a square twice the padding.
            int padding = (int) e.b(context, 12);
            footer.setPadding(0, padding, 0, padding);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            progressBar = new ProgressBar(context);
            footer.addView(progressBar, new FrameLayout.LayoutParams(padding * 2, padding * 2, Gravity.CENTER));
            loadMoreText = new TextView(context);
            loadMoreText.setGravity(Gravity.CENTER);
            loadMoreText.setTextColor(0xFF999999);
            footer.addView(loadMoreText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        void bind() {
            // A missing state is treated as HIDDEN, the last branch below.
            int state = loadMoreState != null ? loadMoreState.state : SwipeRefreshView.LoadMoreState.HIDDEN;
            // Holders are reused, so the click set by an earlier LOAD_MORE binding is removed
            // before any state sets its own.
            loadMoreText.setOnClickListener(null);
            if (state == SwipeRefreshView.LoadMoreState.LOADING) {
                progressBar.setVisibility(View.VISIBLE);
                loadMoreText.setVisibility(View.GONE);
            } else if (state == SwipeRefreshView.LoadMoreState.LOAD_MORE
                    || state == SwipeRefreshView.LoadMoreState.ERROR) {
                // After an error the same button is offered, so a tap retries the load.
                progressBar.setVisibility(View.GONE);
                loadMoreText.setVisibility(View.VISIBLE);
                loadMoreText.setText(R.string.click_load_more);
                // The spinner appears at once on tap, before the next state arrives; with no
                // listener the tap changes nothing.
                loadMoreText.setOnClickListener(v -> {
                    if (listener != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadMoreText.setVisibility(View.GONE);
                        listener.onLoadMore();
                    }
                });
            } else if (state == SwipeRefreshView.LoadMoreState.ALL_LOADED) {
                progressBar.setVisibility(View.GONE);
                loadMoreText.setVisibility(View.VISIBLE);
                loadMoreText.setText(R.string.all_data_load_complete);
            } else {
                // HIDDEN and any unknown value hide both views, leaving only the padded empty row.
                progressBar.setVisibility(View.GONE);
                loadMoreText.setVisibility(View.GONE);
            }
        }
    }
}
