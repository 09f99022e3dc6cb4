/*
 * Binds the activity's pager, counter text and save view by id, and clears them again on unbind.
 * The one-argument constructor searches from the window's decor view. The library lookup throws if
 * a required view is absent or of the wrong type.
 */
package com.sina.wabei.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.wabei.R;

public class WebImageActivity_ViewBinding implements Unbinder {
    private WebImageActivity target;

    @UiThread
    public WebImageActivity_ViewBinding(WebImageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WebImageActivity_ViewBinding(WebImageActivity target, View source) {
        this.target = target;

        target.pager = Utils.findRequiredViewAsType(source, R.id.vp_pager, "field 'pager'", ViewPager.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'textView'", TextView.class);
        target.mSave = Utils.findRequiredView(source, R.id.tv_down, "field 'mSave'");
    }

    @Override
    @CallSuper
    public void unbind() {
        WebImageActivity target = this.target;
        // Unbinding twice throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pager = null;
        target.textView = null;
        target.mSave = null;
    }
}
