/*
 * Binds LiveWallpapersFragment's four view fields from the inflated root and clears them in
 * unbind, which may run only once.
 */
package com.sina.wabei.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.wabei.R;
import com.sina.wabei.widget.FullyGridView;
import com.sina.wabei.widget.bgabanner.BGABanner;

public class LiveWallpapersFragment_ViewBinding implements Unbinder {
  private LiveWallpapersFragment target;

  @UiThread
  public LiveWallpapersFragment_ViewBinding(LiveWallpapersFragment target, View source) {
    this.target = target;

    // Each lookup fails with the quoted description if the id is missing or the view has another
    // type.
    target.scroll_view = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scroll_view'", ScrollView.class);
    target.mBGABanner = Utils.findRequiredViewAsType(source, R.id.banner_guide_content, "field 'mBGABanner'", BGABanner.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", FullyGridView.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveWallpapersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw; the fragment's null checks on scroll_view
    // and close rely on these fields going null.
    this.target = null;

    target.scroll_view = null;
    target.mBGABanner = null;
    target.gridView = null;
    target.close = null;
  }
}
