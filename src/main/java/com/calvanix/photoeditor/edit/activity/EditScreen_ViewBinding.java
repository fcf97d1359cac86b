/*
 * Binds EditScreen's save, delete and back views by id on top of the bindings made by
 * BaseEditScreen_ViewBinding, and clears them again in unbind.
 */
package com.calvanix.photoeditor.edit.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;

public class EditScreen_ViewBinding extends BaseEditScreen_ViewBinding {

    private EditScreen target;

    @UiThread
    public EditScreen_ViewBinding(EditScreen target, View source) {
        super(target, source);
        this.target = target;

        // findRequiredView fails when the id is absent from source, so the layout must contain all
        // three views.
        target.mSaveView = Utils.findRequiredView(source, R.id.tv_save, "field 'mSaveView'");
        target.mDeleteView = Utils.findRequiredView(source, R.id.iv_delete, "field 'mDeleteView'");
        target.mBackView = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mBackView'", ImageView.class);
    }

    @Override
    public void unbind() {
        EditScreen target = this.target;
        // A second unbind throws, because the first one sets target to null. The base bindings are
        // cleared last.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSaveView = null;
        target.mDeleteView = null;
        target.mBackView = null;

        super.unbind();
    }
}
