/*
 * Base for platform login and share helpers. Subclasses must keep a public (Activity, String)
 * constructor, because AuthorizeManager creates them by reflection.
 */
package com.sina.wabei.share;

import android.app.Activity;
import android.content.Context;

import com.sina.wabei.App;
import com.sina.wabei.model.ShareInfo;
import com.sina.wabei.share.listener.AuthListener;

public abstract class BaseAuthorize<T> {

    protected Context mContext;

    protected String mKey;

    public BaseAuthorize(Activity ac, String key) {
        mKey = key;
        // The Activity argument is not stored; only the application context is kept.
        mContext = App.getAppContext();
    }

    public abstract void authorize(Activity ac);

    public abstract void share(Activity ac, int flag, ShareInfo shareInfo, Runnable runnable);

    public abstract void setAuthListener(AuthListener<T> authListener);

    public abstract void removeAllListener();
}
