/*
 * Binds a music list row's album image and name views into a MusicAdapter.Holder, then nulls them
 * on unbind. Each lookup fails at once if the id is missing or the view has the wrong type.
 */
package com.calvanix.photoeditor.edit.music;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvanix.photoeditor.R;

public class MusicAdapter$Holder_ViewBinding implements Unbinder {
  private MusicAdapter.Holder target;

  @UiThread
  public MusicAdapter$Holder_ViewBinding(MusicAdapter.Holder target, View source) {
    this.target = target;

    target.albumImage = Utils.findRequiredViewAsType(source, R.id.iv_album, "field 'albumImage'", ImageView.class);
    target.albumName = Utils.findRequiredViewAsType(source, R.id.tv_album_name, "field 'albumName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicAdapter.Holder target = this.target;
    // Unbind works once only: the first call clears target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumImage = null;
    target.albumName = null;
  }
}
