/*
 * Shows the cross-promotion popup built from a CrossPromotionEntity passed in the fragment
 * arguments. newInstance stores the entity, onCreate reads it back, and initViews binds the button
 * text and HTML body; with no entity the dialog dismisses itself. Creating the view records the
 * display time and raises the shown count that tryShow reads for its daily cap. The button opens
 * the entity link, writes a flag to the config database and reports an update click. Tearing down
 * the view reports cancel and clears the manager's showing flag.
 */
package com.calvanix.photoeditor.crosspromotion;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calvanix.photoeditor.dialog.BaseDialogFragment;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.crosspromotion.crossprovider.ConfigDatabaseHolder;
import com.calvanix.photoeditor.event.DefaultEventLogger;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class CrossPromotionDialog extends BaseDialogFragment {

    private TouchTextView sureButton;
    private TextView contentText;
    private CrossPromotionEntity entity;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        if(activity != null && activity instanceof DismissListener){
            ((DismissListener)activity).onDialogDismiss(dialog);
        }
    }

    /**
     * The entity travels as a Serializable argument, so the framework restores it with the
     * fragment.
     */
    public static CrossPromotionDialog newInstance(CrossPromotionEntity entity){
        CrossPromotionDialog crossPromotionDialog = new CrossPromotionDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CrossPromotion",entity);
        crossPromotionDialog.setArguments(bundle);
        return crossPromotionDialog;
    }

    @Override
    protected boolean isDialogCancelable() {
        // The base class is told false here; bindData then sets cancelability from the entity
        // type.
        return false;
    }

    @Override
    protected int getAnimationStyle() {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entity = (CrossPromotionEntity)getArguments().getSerializable("CrossPromotion");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_cross_promotion_layout;
    }

    @Override
    public void onViewCreated(@Nullable View view, @android.support.annotation.Nullable @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These writes run each time the view is created; they feed the same-day check and the
        // daily limit in tryShow.
        SpUtils.put(getActivity(),SpUtils.LAST_DISPLAY_TIME,System.currentTimeMillis());
        // SHOWED_TIME is read as an Integer with a default of 0 and stored back plus one, so 2
        // becomes 3.
        SpUtils.put(getActivity(),SpUtils.SHOWED_TIME,(Integer) SpUtils.get(getActivity(),SpUtils.SHOWED_TIME,0)+1);
        DefaultEventLogger.log("show_iueyeu_update_popup");
    }

    @Override
    protected void initViews(View view, @android.support.annotation.Nullable Bundle savedInstanceState) {
        sureButton = (TouchTextView) view.findViewById(R.id.btn_update_sure);
        contentText = (TextView) view.findViewById(R.id.tv_update_content);
        bindData();
    }

    private void bindData() {
        if(entity != null) {
            // While this flag is set, fetchConfig skips new requests; onDestroyView clears it.
            CrossPromotionManager.getInstance().setShowing(true);
            // Only a popup_type of no_exit makes the dialog non-cancelable.
            setCancelable(!entity.isForce());
            sureButton.setText(entity.okText);
            // An empty popUpText, which parseText returns when neither the language nor default is
            // present, leaves the body text unchanged.
            if(entity.popUpText != null && !entity.popUpText.isEmpty()){
                String htmlText = entity.popUpText;
                // Html.fromHtml passes tags it does not handle itself to the tag handler, which is
                // given the view's current text colors.
                contentText.setText(Html.fromHtml(htmlText, null,new HtmlTagHandler(getActivity(),contentText.getTextColors())));
            }

            sureButton.setOnClickListener(view -> {
                launchAppDetail(entity.link);
                // The flag is written after the launch attempt, whether or not that attempt opened
                // anything.
                ConfigDatabaseHolder.getHelper().putValue("calvanix_cross_promotion_flag", "from_eyeu");
                reportClick("update");
            });
        }else {
            dismissAllowingStateLoss();
        }
    }

    private void reportClick(String type) {
        JSONObject data = new JSONObject();
        try {
            data.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DefaultEventLogger.log("click_iueyeu_update_popup",data);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This is reported on every view teardown, including after the button was clicked.
        reportClick("cancel");
        // Clearing the flag lets the next fetchConfig send its request.
        CrossPromotionManager.getInstance().setShowing(false);
    }

    private void launchAppDetail(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the view intent start its target in a separate task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // When the entity link cannot be opened, for example when no app handles it, a fixed
            // store listing is opened instead; failures there are swallowed.
            try {
                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.example.partnerapp");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e1) {}
            Log.e("ScoreGuide", "error at launchAppDetail :" + e.getMessage());
        }
    }

    /**
     * Implemented by host activities that need to act when the popup is dismissed.
     */
    public interface DismissListener {
        void onDialogDismiss(DialogInterface dialog);
    }
}
