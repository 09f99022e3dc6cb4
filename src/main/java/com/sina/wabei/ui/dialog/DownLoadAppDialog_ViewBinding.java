/*
 * Fills DownLoadAppDialog's hint, install button and image fields from the dialog's view tree. It
 * also wires the tv_install and tv_cancel ids to install() and cancel(). The constructor does the
 * lookups in field order, and each one throws if its id is missing. unbind clears the three fields
 * and both listeners; it can run only once.
 */
package com.sina.wabei.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sina.wabei.R;

public class DownLoadAppDialog_ViewBinding implements Unbinder {
  private DownLoadAppDialog target;

  private View              installView;
  private View              cancelView;

  @UiThread
  public DownLoadAppDialog_ViewBinding(DownLoadAppDialog target) {
    // The decor view is the window's root, so it contains everything set by setContentView in
    // onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DownLoadAppDialog_ViewBinding(final DownLoadAppDialog target, View source) {
    this.target = target;

    View view;
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    // The install view is both a field and a click target, so a single lookup feeds both. The
    // message names both uses, so a missing id points to either one.
    view = Utils.findRequiredView(source, R.id.tv_install, "field 'tvInstall' and method 'install'");
    target.tvInstall = Utils.castView(view, R.id.tv_install, "field 'tvInstall'",
            TextView.class);
    installView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.install();
      }
    });
    target.app_image = Utils.findRequiredViewAsType(source, R.id.app_image, "field 'app_image'", ImageView.class);
    // tv_cancel has a click handler but no field. The view is kept in cancelView only so unbind
    // can remove its listener.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'cancel'");
    cancelView = view;
    // Debounced like the install listener, so rapid taps do not call cancel repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DownLoadAppDialog target = this.target;
    // Setting target to null before clearing makes a repeated unbind fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHint = null;
    target.tvInstall = null;
    target.app_image = null;

    // Removing both listeners ends the views' references back to the dialog.
    installView.setOnClickListener(null);
    installView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
