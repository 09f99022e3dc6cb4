/*
 * Connects the image and name fields of a LiveWallPapersAdapter.ViewHolder to views found by id in
 * a source view, and clears them on unbind.
 */
package com.sina.wabei.list;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.wabei.R;

public class LiveWallPapersAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LiveWallPapersAdapter.ViewHolder target;

  @UiThread
  public LiveWallPapersAdapter$ViewHolder_ViewBinding(LiveWallPapersAdapter.ViewHolder target, View source) {
    this.target = target;

    // Both lookups are required, so a layout lacking either id, or holding a view of the wrong
    // type, throws here.
    target.animal_image = Utils.findRequiredViewAsType(source, R.id.animal_image, "field 'animal_image'", ImageView.class);
    target.animal_name = Utils.findRequiredViewAsType(source, R.id.animal_name, "field 'animal_name'", TextView.class);
  }

  @Override public void unbind() {
    LiveWallPapersAdapter.ViewHolder target = this.target;
    // A repeated unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Already unbound.");

    target.animal_image = null;
    target.animal_name = null;

    this.target = null;
  }
}
