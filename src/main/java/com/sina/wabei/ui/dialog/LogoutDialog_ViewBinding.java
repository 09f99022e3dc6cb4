/*
 * Connects LogoutDialog's not_logout and logout views to its two click methods, and disconnects
 * them later. No dialog fields are bound, so unbind only clears the stored target and removes both
 * listeners.
 */
package com.sina.wabei.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sina.wabei.R;

public class LogoutDialog_ViewBinding implements Unbinder {
  private LogoutDialog target;

  private View         notLogoutView;
  private View         logoutView;

  @UiThread
  public LogoutDialog_ViewBinding(LogoutDialog target) {
    // Uses the window's decor view, so it must be called after the dialog's content is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LogoutDialog_ViewBinding(final LogoutDialog target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no not_logout view. The message names the method that needed it.
    view = Utils.findRequiredView(source, R.id.not_logout, "method 'onNotLogoutClicked'");
    notLogoutView = view;
    // The debouncing listener ignores a second tap that comes before the first is handled.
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
    // Checks the field directly; a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    notLogoutView.setOnClickListener(null);
    notLogoutView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
  }
}
