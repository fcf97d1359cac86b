/*
 * Feeds template thumbnails to the RecyclerView and keeps a single selection. selectedPosition and
 * selectedView record the current choice. Both a user click and the binding of the selected
 * position go through onClick, which deselects the previous view, reads the position from the
 * view's tag, and notifies the listener with the template. setTemplates copies into the adapter's
 * own list, and the caller triggers the refresh.
 */
package com.calvanix.photoeditor.collage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.g;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.collage.view.CollageTemplateView;
import com.calvanix.photoeditor.model.CollageTemplate;

import java.util.ArrayList;
import java.util.List;

public class CollageTemplateAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private static final String tag = CollageTemplateAdapter.class.getSimpleName();
    private OnTemplateSelectedListener activity;
    private List<CollageTemplate> templates;
    private CollageTemplateView selectedView;
    /**
     * Starts at 0, so the first item is selected and reported to the listener as soon as it is
     * bound. It is not reset when the template list changes.
     */
    private int selectedPosition = 0;

    private Context context;
    private CollageConstant.RatioType ratioType = CollageConstant.RatioType.oneToOne;

    public CollageTemplateAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears and refills the adapter's own list, so later changes to the caller's list do not show
     * through. Null input leaves it empty. No refresh is triggered here: the activity sets
     * templates before setAdapter, and it calls notifyDataSetChanged after a ratio toggle.
     */
    public void setTemplates(List<CollageTemplate> templates, CollageConstant.RatioType ratioType) {
        if(this.templates!=null) {
            this.templates.clear();
        }
        if(this.templates == null) {
            this.templates = new ArrayList<>();
        }

        if (templates != null) {
            this.templates.addAll(templates);
        }

        this.ratioType = ratioType;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setListener(OnTemplateSelectedListener activity) {
        this.activity = activity;
    }

    public TemplateViewHolder createTemplateViewHolder(ViewGroup viewGroup, int i) {
        return new TemplateViewHolder(LayoutInflater.from(context).inflate(R.layout.item_collage, viewGroup, false));
    }

    public void bindTemplateViewHolder(TemplateViewHolder templateViewHolder, int i) {
        // Positions outside the list are skipped and the holder is left as it was.
        if(templates!=null && templates.size() > i) {
            CollageTemplate collageTemplate = templates.get(i);
            if (templateViewHolder != null && templateViewHolder.templateView != null) {
                templateViewHolder.templateView.setRatioType(ratioType);
                templateViewHolder.templateView.setOnClickListener(this);
                templateViewHolder.templateView.setTemplate(collageTemplate);
                // The tag must be set before onClick reads it back as the selected position.
                templateViewHolder.bindPosition(i);
                // Recycled holders may still look selected from an earlier position, so each bind
                // either reselects or clears the state explicitly.
                if (selectedPosition == i) {
                    onClick(templateViewHolder.templateView);
                } else {
                    templateViewHolder.templateView.setSelected(false);
                }
            }
        }
    }

    public int getItemCount() {
        return templates != null && templates.size() > 0?templates.size():0;
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder{

        CollageTemplateView templateView;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            templateView = (CollageTemplateView) itemView.findViewById(R.id.templateView);
        }

        /**
         * onClick casts this tag back to Integer to recover the position.
         */
        public void bindPosition(int position) {
            templateView.setTag(position);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until a listener is set.
        if (activity != null && view != null && view instanceof CollageTemplateView) {
            g.e(tag, "onclick  mSelectedTemplateView = " + selectedView + ", templateView" );
            CollageTemplateView templateView = (CollageTemplateView) view;
            if (selectedView == null) {
                g.e(tag, "onclick  mSelectedTemplateView is null " );
            } else if (!selectedView.equals(templateView)) {
                selectedView.setSelected(false);
            }
            selectedPosition = (Integer)templateView.getTag();
            templateView.setSelected(true);
            activity.onTemplateSelected(templateView.getBindTemplate());
            selectedView = templateView;
        }
    }

    public interface OnTemplateSelectedListener {
        void onTemplateSelected(CollageTemplate template);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindTemplateViewHolder((TemplateViewHolder)viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createTemplateViewHolder(viewGroup, i);
    }

}
