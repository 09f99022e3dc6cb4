/*
 * Connects the icon and name fields of an AppChooseAdapter.ViewHolder to views found by id inside
 * a source view, and clears them again on unbind.
 */
package com.sina.wabei.list;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.wabei.R;

public class AppChooseAdapter$ViewHolder_ViewBinding implements Unbinder {
    private AppChooseAdapter.ViewHolder target;

    @UiThread
    public AppChooseAdapter$ViewHolder_ViewBinding(AppChooseAdapter.ViewHolder target, View source) {
        this.target = target;

        // These lookups are required, so a layout missing either id, or holding a view of another
        // type, throws here instead of leaving a field null.
        target.appIcon = Utils.findRequiredViewAsType(source, R.id.iv_app_icon, "field 'appIcon'", ImageView.class);
        target.appName = Utils.findRequiredViewAsType(source, R.id.tv_app_name, "field 'appName'", TextView.class);
    }

    @Override public void unbind() {
        AppChooseAdapter.ViewHolder target = this.target;
        // A second unbind call fails fast because the first one nulled target.
        if (target == null) throw new IllegalStateException("Already unbound.");

        target.appIcon = null;
        target.appName = null;

        this.target = null;
    }
}
