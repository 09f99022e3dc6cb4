/*
 * Fills PetPreviewDialog's title, toggle button, download button and image fields from its view
 * tree, and clears them again in unbind. No click handlers are bound here; the dialog sets its own
 * listeners in onCreate after binding.
 */
package com.sina.wabei.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.wabei.R;

public class PetPreviewDialog_ViewBinding implements Unbinder {
  private PetPreviewDialog target;

  @UiThread
  public PetPreviewDialog_ViewBinding(PetPreviewDialog target) {
    // Binds against the window's decor view, which holds the layout set in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PetPreviewDialog_ViewBinding(PetPreviewDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or its view has a different type. The message names
    // the field that needed it.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.open_pet = Utils.findRequiredViewAsType(source, R.id.open_pet, "field 'open_pet'", TextView.class);
    target.download_youth_news = Utils.findRequiredViewAsType(source, R.id.download_youth_news, "field 'download_youth_news'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PetPreviewDialog target = this.target;
    // Clearing target first means a second unbind throws and does not touch the dialog again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.open_pet = null;
    target.download_youth_news = null;
    target.imageView = null;
  }
}
