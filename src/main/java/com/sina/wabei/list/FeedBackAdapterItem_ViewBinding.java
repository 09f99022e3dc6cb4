/*
 * Connects the five view fields of a FeedBackAdapterItem to views found by id in a source view,
 * and releases them on unbind. Construction performs every lookup at once; unbind nulls each field
 * and then the stored target.
 */
package com.sina.wabei.list;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.wabei.R;

public class FeedBackAdapterItem_ViewBinding implements Unbinder {

    private FeedBackAdapterItem target;

    @UiThread
    public FeedBackAdapterItem_ViewBinding(FeedBackAdapterItem target, View source) {
        this.target = target;
        // Each lookup is required, so a layout lacking one of these ids, or holding a view of a
        // different type, throws here.
        target.mDate = Utils.findRequiredViewAsType(source, R.id.tv_message_date, "field 'mDate'", TextView.class);
        target.mUserCover = Utils.findRequiredViewAsType(source, R.id.iv_user_cover, "field 'mUserCover'", ImageView.class);
        target.mUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mUserName'", TextView.class);
        target.mContent = Utils.findRequiredViewAsType(source, R.id.tv_message_content, "field 'mContent'", TextView.class);
        target.mThumb = Utils.findRequiredViewAsType(source,R.id.iv_message_thumb,"field 'mThumb'",ImageView.class);
    }

    @Override
    public void unbind() {
        FeedBackAdapterItem target = this.target;
        // Unbinding twice throws, since the first call cleared target.
        if (target == null) throw new IllegalStateException("Already unbound.");
        target.mDate = null;
        target.mUserCover = null;
        target.mUserName = null;
        target.mContent = null;
        target.mThumb = null;
        this.target = null;
    }
}
