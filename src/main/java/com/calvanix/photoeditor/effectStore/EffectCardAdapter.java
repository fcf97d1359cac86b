/*
 * Feeds a RecyclerView with effect cards followed by one footer row that shows the load-more
 * state, and reports a "store_card_show" event each time a card row is bound. setData supplies the
 * card list and footer state. getItemCount adds one position for the footer, and getItemViewType
 * marks that last position as type 1, so onCreateViewHolder inflates the footer layout there and
 * the card layout everywhere else. Card clicks go through the adapter itself: CardViewHolder
 * stores itself as the tag of its views, and onClick reads that tag to pass the card and position
 * to OnCardActionListener. Show events are sent at once while autoReport is on; otherwise they
 * wait in pendingEvents until setAutoReport(true) or flushPendingEvents sends them.
 */
package com.calvanix.photoeditor.effectStore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.image.ImageLoader;
import com.calvanix.photoeditor.model.EffectShowCard;
import com.calvanix.photoeditor.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EffectCardAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private static final String LOG_TAG = com.calvanix.photoeditor.effectStore.EffectCardAdapter.class.getSimpleName();

    private List<EffectShowCard> cards;
    private Context context;
    private EffectCardAdapter.OnCardActionListener listener;
    /**
     * Decides what the footer row shows, and is read only when the footer position is bound.
     */
    private SwipeRefreshView.LoadMoreState footerState;
    /**
     * Page kind given at construction, sent as "type" in every show event from this adapter.
     */
    private String type;
    /**
     * Starts false, so show events are queued until setAutoReport(true) is called.
     */
    private boolean autoReport;
    // "store_card_show" events kept until auto reporting is switched on
    private List<JSONObject> pendingEvents;

    public EffectCardAdapter(Context context, String type) {
        this.context = context;
        this.type = type;
        pendingEvents = new ArrayList<>();
    }

    /**
     * Keeps the given list itself rather than a copy and does not notify the RecyclerView, so the
     * caller must trigger the refresh. If a different list was held before, that old list is
     * emptied first.
     */
    public void setData(List<EffectShowCard> data, SwipeRefreshView.LoadMoreState footerState) {
        if (this.cards != null && this.cards != data) {
            this.cards.clear();
        }
        if (this.cards == null) {
            this.cards = new ArrayList<>();
        }
        this.cards = data;
        this.footerState = footerState;
    }

    /**
     * Turning reporting on first sends everything queued so far. Turning it off only makes later
     * binds queue again.
     */
    public void setAutoReport(boolean autoReport){
        this.autoReport = autoReport;
        if (this.autoReport) {
            flushPendingEvents();
        }
    }

    /**
     * Sends each non-null queued event in order and then empties the queue. It locks on the class
     * object, the same lock bindItem uses when queuing, so no event can be added between the send
     * loop and clear() and then be lost.
     */
    public void flushPendingEvents() {
        synchronized (EffectCardAdapter.class) {
            if (pendingEvents == null || pendingEvents.size() == 0) {
                return;
            }
            for (JSONObject pendingEvent : pendingEvents) {
                if (pendingEvent != null) {
                    DefaultEventLogger.logEvent("store_card_show", pendingEvent);
                }
            }
            pendingEvents.clear();
        }
    }

    public void setListener(EffectCardAdapter.OnCardActionListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * viewType 0 inflates the card layout and any other value inflates the footer. ItemViewHolder
     * then builds only the matching sub-holder.
     */
    public EffectCardAdapter.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new EffectCardAdapter.ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_effect_card, parent, false), viewType);
        } else {
            return new EffectCardAdapter.ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.swipe_refresh_footer, parent, false), viewType);
        }
    }

    /**
     * Example with 3 cards: getItemCount is 4, positions 0–2 are cards, and position 3 is the
     * footer. A card row gets its text, click listeners and image, then gets a show event.
     * holder.bind runs in finally, so the click tag is still set if building the event throws.
     */
    public void bindItem(EffectCardAdapter.ItemViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            // Skips positions past the end of the list, for example when the list shrank before
            // the RecyclerView refreshed.
            if (null == cards || cards.size() <= position) {
                return;
            }

            EffectShowCard card = cards.get(position);
            if (holder == null || holder.cardHolder == null || card == null) return;

            holder.cardHolder.typeText.setText(card.display_type);
            holder.cardHolder.nameText.setText(card.display_name);
            // The count is followed directly by the localized "used" string, with no separator
            // added.
            holder.cardHolder.useNumberText.setText(card.getUsedNumber() + context.getResources().getString(R.string.used));

            // The adapter is the listener for both the button and the whole row. It finds the card
            // from the tag that holder.bind sets below.
            holder.cardHolder.useEffectButton.setOnClickListener(this);
            holder.cardHolder.itemView.setOnClickListener(this);

            ImageLoader.with(context)
                    .load(card.image_url)
                    .into(holder.cardHolder.photoView);

            try {
                if (card != null) {
                    JSONObject extraJson = new JSONObject();
                    extraJson.put("type", this.type);
                    extraJson.put("card_classification", card.type);
                    // Holds the sticker path for "sticker" cards or the filter name for "filter"
                    // cards, with case ignored. It stays empty for other types or when the effect
                    // part is missing.
                    String name ="";
                    if(card.effect != null) {
                        if("sticker".equals(card.type != null?card.type.toLowerCase():"")&&card.effect.sticker != null) {
                            name = card.effect.sticker.path;
                        }
                        if("filter".equals(card.type != null?card.type.toLowerCase():"")&&card.effect.filter != null) {
                            name = card.effect.filter.name;
                        }
                    }
                    extraJson.put("name", name);
                    extraJson.put("card_name", card.name);
                    extraJson.put("card_position",position);
                    extraJson.put("card_id",card.id);
                    if(autoReport){
                        DefaultEventLogger.logEvent("store_card_show", extraJson);
                    }else{
                        // Uses the same lock as flushPendingEvents, so a queued event cannot be
                        // lost while the queue is being cleared.
                        synchronized (EffectCardAdapter.class){
                            pendingEvents.add(extraJson);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while building the event is only printed, and the row still binds.
                if (e != null) {
                    e.printStackTrace();
                }
            } finally {
                holder.bind(card, type, position);
            }
        } else {
            // Every state except LOAD_MORE removes the click listener, so a recycled footer does
            // not keep an earlier tap handler.
            if (footerState.state == SwipeRefreshView.LoadMoreState.HIDDEN) {
                holder.footerHolder.loadMoreText.setVisibility(View.GONE);
                holder.footerHolder.progressBar.setVisibility(View.GONE);

                holder.footerHolder.loadMoreText.setOnClickListener(null);
            } else if (footerState.state == SwipeRefreshView.LoadMoreState.LOADING) {
                holder.footerHolder.loadMoreText.setVisibility(View.GONE);
                holder.footerHolder.progressBar.setVisibility(View.VISIBLE);

                holder.footerHolder.loadMoreText.setOnClickListener(null);
            } else if (footerState.state == SwipeRefreshView.LoadMoreState.LOAD_MORE) {
                holder.footerHolder.loadMoreText.setVisibility(View.VISIBLE);
                holder.footerHolder.progressBar.setVisibility(View.GONE);

                holder.footerHolder.loadMoreText.setText(R.string.click_load_more);

                // A tap shows the progress bar at once, before any new state arrives through
                // setData. With no listener set, the tap does nothing.
                holder.footerHolder.loadMoreText.setOnClickListener(view -> {
                    if (listener != null) {
                        holder.footerHolder.loadMoreText.setVisibility(View.GONE);
                        holder.footerHolder.progressBar.setVisibility(View.VISIBLE);

                        listener.onLoadMore();
                    }
                });
            } else if (footerState.state == SwipeRefreshView.LoadMoreState.ALL_LOADED) {
                holder.footerHolder.loadMoreText.setVisibility(View.VISIBLE);
                holder.footerHolder.progressBar.setVisibility(View.GONE);

                holder.footerHolder.loadMoreText.setText(R.string.all_data_load_complete);

                holder.footerHolder.loadMoreText.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EffectCardAdapter.ItemViewHolder) holder, position);
    }

    // one extra item for the footer
    @Override
    public int getItemCount() {
        // A null or empty list gives 0 items, so the footer never appears on its own.
        return ((cards != null && cards.size() > 0) ? cards.size() + 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer: with 3 cards, position 3 gives 3 + 1 == 4, so type
        // 1.
        return (position + 1 == getItemCount() ? 1 : 0);
    }

    @Override
    public void onClick(View view) {
        if (listener != null && view != null) {
            // The tag is the CardViewHolder set in its bind. Footer views carry no such tag,
            // because their clicks use the lambda above.
            EffectCardAdapter.CardViewHolder holder = (EffectCardAdapter.CardViewHolder) view.getTag();
            if (holder != null) {
                listener.onCardClick(holder.card, holder.position);
            }
        }
    }

    /**
     * Holds exactly one of cardHolder or footerHolder, chosen by viewType; the other stays null.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        EffectCardAdapter.CardViewHolder cardHolder;
        EffectCardAdapter.FooterViewHolder footerHolder;

        public ItemViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 0) {
                cardHolder = new EffectCardAdapter.CardViewHolder(itemView);
            } else {
                footerHolder = new EffectCardAdapter.FooterViewHolder(itemView);
            }
        }

        /**
         * Only card rows need bind; the footer is fully set up in bindItem.
         */
        public void bind(EffectShowCard c, int type, int position) {
            if (type == 0) {
                cardHolder.bind(c, position);
            }
        }
    }

    /**
     * card and position are rewritten at every bind, so a click on a recycled row reports the row
     * currently shown.
     */
    class CardViewHolder {
        EffectShowCard card;
        int position;
        View itemView;
        ImageView photoView;
        TextView typeText;
        TextView nameText;
        TextView useNumberText;
        TextView useEffectButton;

        public CardViewHolder(View itemView) {
            this.itemView = itemView;
            photoView = itemView.findViewById(R.id.photo_view);
            typeText = itemView.findViewById(R.id.sticker_type);
            nameText = itemView.findViewById(R.id.display_name);
            useNumberText = itemView.findViewById(R.id.use_number);
            useEffectButton = itemView.findViewById(R.id.use_effect);
        }

        public void bind(EffectShowCard c, int position) {
            this.position = position;
            card = c;
            useEffectButton.setTag(this);
            itemView.setTag(this);
        }
    }

    class FooterViewHolder {
        View view;
        ProgressBar progressBar;
        TextView loadMoreText;

        public FooterViewHolder(View view) {
            this.view = view;
            progressBar = view.findViewById(R.id.load_progress);
            loadMoreText = view.findViewById(R.id.load_more_text);
        }
    }

    /**
     * onLoadMore comes from a footer tap in LOAD_MORE state, and onCardClick comes from a card row
     * or its use button.
     */
    public interface OnCardActionListener {
        void onLoadMore();

        void onCardClick(EffectShowCard card, int position);
    }
}
