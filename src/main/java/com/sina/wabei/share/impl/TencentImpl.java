/*
 * Wraps one Tencent SDK instance created for the given app id. Sign-in and share each hand the
 * current listener to a new QQAuthListener.
 */
package com.sina.wabei.share.impl;

import android.app.Activity;
import android.os.Bundle;

import com.sina.wabei.model.ShareInfo;
import com.sina.wabei.share.BaseAuthorize;
import com.sina.wabei.share.listener.AuthListener;
import com.sina.wabei.share.listener.QQAuthListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/**
 * QQ sign-in and share through the Tencent SDK; results reach the listener through QQAuthListener.
 */
public class TencentImpl extends BaseAuthorize<JSONObject> {

    // QQShare.SHARE_TO_QQ_TYPE_DEFAULT: a text and picture message that opens targetUrl
    private static final int SHARE_TYPE_DEFAULT = 1;

    private final Tencent mTencent;

    /**
     * Its value is captured when authorize or share runs, so setting or removing it later does not
     * affect a request already started.
     */
    private AuthListener<JSONObject> mAuthListener;

    public TencentImpl(Activity ac, String key) {
        super(ac, key);
        mTencent = Tencent.createInstance(key, mContext);
    }

    @Override
    public void authorize(Activity ac) {
        mTencent.login(ac, "all", new QQAuthListener(mAuthListener, true));
    }

    @Override
    public void share(Activity ac, int flag, ShareInfo shareInfo, Runnable runnable) {
        Bundle params = new Bundle();
        params.putInt("req_type", SHARE_TYPE_DEFAULT);
        params.putString("title", shareInfo.title);
        params.putString("summary", shareInfo.description);
        params.putString("targetUrl", shareInfo.url);
        params.putString("imageUrl", shareInfo.thumb);
        mTencent.shareToQQ(ac, params, new QQAuthListener(mAuthListener, true));
        // Runs right after the share is handed to the SDK, not when QQ reports a result.
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public void setAuthListener(AuthListener<JSONObject> authListener) {
        mAuthListener = authListener;
    }

    @Override
    public void removeAllListener() {
        // After this, later requests give QQAuthListener a null listener.
        mAuthListener = null;
    }
}
