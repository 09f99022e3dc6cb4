/*
 * Connects the not_logout and logout views of RequestFlowWindowPermissionDialog's layout to its
 * two click methods. The dialog has no bound fields, so unbind only clears the target and removes
 * both listeners; it can run only once.
 */
package com.sina.wabei.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sina.wabei.R;

public class RequestFlowWindowPermissionDialog_ViewBinding implements Unbinder {
  private RequestFlowWindowPermissionDialog target;

  private View         notLogoutView;
  private View         logoutView;

  @UiThread
  public RequestFlowWindowPermissionDialog_ViewBinding(RequestFlowWindowPermissionDialog target) {
    // The lookup root is the window's decor view, so it must run after the content is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RequestFlowWindowPermissionDialog_ViewBinding(final RequestFlowWindowPermissionDialog target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no view with this id. The message names the method
    // that needed it.
    view = Utils.findRequiredView(source, R.id.not_logout, "method 'onNotLogoutClicked'");
    notLogoutView = view;
    // The debouncing listener drops a tap that comes before the previous one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotLogoutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.logout, "method 'onLogoutClicked'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners ends the views' references back to the dialog.
    notLogoutView.setOnClickListener(null);
    notLogoutView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
  }
}
