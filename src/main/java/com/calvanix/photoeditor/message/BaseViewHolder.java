package com.calvanix.photoeditor.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calvanix.photoeditor.model.ugc.Msg;

/**
 * Row of a message list, filled with one message and its position.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Msg msg, int position);
}
