/*
 * Binds ActivityDialog's view fields and its close click, and can clear them again.
 * ButterKnife.bind creates it from the dialog. The two-argument constructor looks up each id under
 * the given root, stores the views in the dialog's fields and wires the close icon to close().
 * unbind reverses this once; a second call throws.
 */
package com.sina.wabei.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sina.wabei.R;

public class ActivityDialog_ViewBinding implements Unbinder {
  private ActivityDialog target;

  private View           closeView;

  @UiThread
  public ActivityDialog_ViewBinding(ActivityDialog target) {
    // The window's decor view holds the content set in onCreate, so binding has to happen after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityDialog_ViewBinding(final ActivityDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if no view with this id exists, and the message names the field and
    // method that need it. castView then throws if the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'close'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'",
            ImageView.class);
    closeView = view;
    // The debouncing listener drops a click that arrives while a previous one is still pending, so
    // a quick double tap calls close only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rlContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityDialog target = this.target;
    // Clearing target first makes any second unbind throw instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.imageView = null;
    target.rlContainer = null;

    // Removing the listener drops the view's reference back to the dialog.
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
