/*
 * Links seven FrameView fields to child views found by id in the source view, and clears them
 * again. The constructor must run before FrameView uses these fields. unbind nulls each field and
 * drops the target, so a second unbind throws.
 */
package com.sina.wabei.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.wabei.R;

public class FrameView_ViewBinding implements Unbinder {
    private FrameView target;

    @UiThread
    public FrameView_ViewBinding(FrameView target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of another type raises an exception that
        // names the field, rather than leaving the field null.
        target.mViewContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mViewContainer'", RelativeLayout.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_container, "field 'mEmptyView'", TextView.class);
        target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_container, "field 'mErrorView'", TextView.class);
        target.mRepeatLayout = Utils.findRequiredViewAsType(source, R.id.repeat_container, "field 'mRepeatLayout'", LinearLayout.class);
        target.mLoadInfo = Utils.findRequiredViewAsType(source, R.id.load_info, "field 'mLoadInfo'", TextView.class);
        target.mRepeatView = Utils.findRequiredViewAsType(source, R.id.iv_repeat_pic, "field 'mRepeatView'", ImageView.class);
        target.mRepeatInfo = Utils.findRequiredViewAsType(source, R.id.tv_try, "field 'mRepeatInfo'", TextView.class);
    }

    @Override
    public void unbind() {
        FrameView target = this.target;
        // The target field also marks whether the bindings are live. Clearing it before the fields
        // makes any repeat call fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewContainer = null;
        target.mEmptyView = null;
        target.mErrorView = null;
        target.mRepeatLayout = null;
        target.mLoadInfo = null;
        target.mRepeatView = null;
        target.mRepeatInfo = null;
    }
}
