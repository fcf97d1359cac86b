/*
 * Shows a list of strings as text rows, with the selected row fully opaque and the others dimmed,
 * and reports a click as the row index plus the horizontal center of the tapped label on screen.
 * Style fields are read on every bind. setTextColor notifies, so its color, and the shadow it
 * turns on for any color other than #333333, reach all rows at once. setTextSize and setItemHeight
 * don't notify, so they reach only rows bound afterward.
 */
package com.calvanix.photoeditor.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvanix.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

public class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextViewHolder> {

    private Context context;
    private List<String> items = new ArrayList<>();
    /**
     * initStyle replaces the -1 with 0, so the first row starts out selected.
     */
    private int selectedIndex = -1;
    private OnTextClickListener listener;

    private LayoutInflater inflater;
    private int textColor;
    private int textSize;
    private boolean hasShadow = false;
    private int itemWidth = -1;
    private int itemHeight = -1;
    private float dimAlpha = 0.5f;

    public TextListAdapter(Context context, List<String> items, OnTextClickListener listener) {
        this.context = context;
        this.listener = listener;
        setItems(items);
        initStyle();
    }

    private void initStyle() {
        inflater = LayoutInflater.from(context);
        selectedIndex = 0;
        textColor = Color.parseColor("#333333");
        textSize = 16;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_text, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        holder.label.setText(items.get(position));
        holder.label.setTypeface(Typeface.DEFAULT_BOLD);
        holder.label.setTextColor(textColor);
        holder.label.setShadowLayer(hasShadow ? 8f : 0f, 0f, 0f, Color.argb(100, 0, 0, 0));
        holder.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        if (itemWidth != -1) {
            holder.label.setWidth(itemWidth);
        }
        if (itemHeight != -1) {
            holder.label.setHeight(itemHeight);
        }
        if (selectedIndex == position) {
            holder.label.setAlpha(1f);
        } else {
            // Unselected rows in the default dark color dim to 0.35; rows in any other color dim
            // only to 0.6.
            if (textColor == Color.parseColor("#333333")) {
                holder.label.setAlpha(0.35f);
            } else {
                holder.label.setAlpha(0.6f);
            }
        }
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);
                if (listener != null) {
                    // The offset is the middle of the label's visible area on screen: a label
                    // spanning x 100 to 300 gives 200.
                    listener.onTextClicked(position, (rect.left + rect.right) / 2);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * Copies the strings into the adapter's own list, so later changes to the caller's list don't
     * show; null becomes an empty list, and no notify is sent.
     */
    public void setItems(List<String> items) {
        this.items.clear();
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
    }

    /**
     * Every row from position onward is rebound because its click listener holds the old position:
     * with 5 items, inserting at 2 gives 6 items and rebinds rows 2 to 5.
     */
    public void insertItem(int position, String text) {
        items.add(position, text);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
        if (textColor != Color.parseColor("#333333")) {
            hasShadow = true;
        } else {
            hasShadow = false;
        }
        notifyDataSetChanged();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setItemHeight(int height) {
        this.itemHeight = height;
    }

    public interface OnTextClickListener {

        void onTextClicked(int index, int offsetX);
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {

        public TextView label;

        TextViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView;
        }
    }
}
