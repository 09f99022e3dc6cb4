/*
 * Talks to WeChat through an IWXAPI registered for the app id. authorize sends a sign-in request
 * and share sends a web-page message; both first check that WeChat is installed. Sign-in results
 * come back through the static onAuthCode and onAuthFail, which forward to the last listener set
 * on any instance. bindWx chains these steps: it shows a progress dialog, starts sign-in, sends
 * the code in the bind_wx request and saves the returned user.
 */
package com.sina.wabei.share.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.wabei.App;
import com.sina.wabei.ad.AppConstant;
import com.sina.wabei.model.ShareInfo;
import com.sina.wabei.model.UserInfo;
import com.sina.wabei.preference.preference.ConfigName;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.rxhttp.RequestHelper2;
import com.sina.wabei.share.AuthorizeManager;
import com.sina.wabei.share.BaseAuthorize;
import com.sina.wabei.share.config.ShareConstants;
import com.sina.wabei.share.listener.AuthListener;
import com.sina.wabei.ui.MyProgressDialog;
import com.sina.wabei.util.ShareUtils;
import com.sina.wabei.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in and share through the WeChat open SDK. WeChat answers in wxapi.WXEntryActivity,
 * which hands the sign-in code to onAuthCode; the one listener is static for that reason.
 */
public class WeixinImpl extends BaseAuthorize<String> {

    /**
     * Thumbnail edge in pixels; the picture is scaled to this square whatever its aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Shared by every instance, so setting a listener on one instance replaces it for all.
     */
    private static AuthListener<String> sAuthListener;

    private final IWXAPI mApi;

    public WeixinImpl(Activity ac, String appId) {
        super(ac, appId);
        mApi = WXAPIFactory.createWXAPI(mContext, appId);
        mApi.registerApp(appId);
    }

    private boolean checkInstalled() {
        if (mApi.isWXAppInstalled()) {
            return true;
        }
        // Shown for every failed check, so authorize, share and openApp each show this toast when
        // WeChat is missing.
        ToastUtils.showToastOnUiThread("未安装微信");
        return false;
    }

    public void openApp(Activity ac) {
        if (checkInstalled()) {
            mApi.openWXApp();
        }
    }

    @Override
    public void authorize(Activity ac) {
        if (!checkInstalled()) {
            // Goes to the current listener as a failure, not a cancel, so a waiting caller still
            // gets an answer.
            onAuthFail(false);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wabei";
        mApi.sendReq(req);
    }

    /**
     * flag AppConstant.WXF shares to the timeline (朋友圈), any other value to a chat.
     */
    @Override
    public void share(Activity ac, int flag, ShareInfo shareInfo, Runnable runnable) {
        if (checkInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareInfo.url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareInfo.title;
            msg.description = shareInfo.description;
            // A thumbnail is attached only when loadCachedBitmap returns a bitmap; otherwise the
            // message is sent without one.
            Bitmap thumb = TextUtils.isEmpty(shareInfo.thumb) ? null : ShareUtils.loadCachedBitmap(shareInfo.thumb);
            if (thumb != null) {
                Bitmap scaled = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
                // createScaledBitmap can return the source itself when no scaling is needed, so
                // the source is recycled only when a new copy was made.
                if (scaled != thumb) {
                    thumb.recycle();
                }
                msg.thumbData = ShareUtils.bitmapToPngBytes(scaled, true);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The time suffix gives each request its own transaction id.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            req.scene = flag == AppConstant.WXF ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            mApi.sendReq(req);
        }
        // Runs even when WeChat is missing and nothing was sent.
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public void setAuthListener(AuthListener<String> authListener) {
        sAuthListener = authListener;
    }

    @Override
    public void removeAllListener() {
        sAuthListener = null;
    }

    /**
     * Called by WXEntryActivity with the code of a successful sign-in.
     */
    public static void onAuthCode(String code) {
        // Read into a local once, so a removeAllListener between the check and the call cannot
        // lead to a call on null.
        AuthListener<String> listener = sAuthListener;
        if (listener != null) {
            listener.onComplete(code);
        }
    }

    /**
     * Called by WXEntryActivity when the sign-in was cancelled or failed.
     */
    public static void onAuthFail(boolean cancel) {
        AuthListener<String> listener = sAuthListener;
        if (listener != null) {
            listener.onFail(cancel, null);
        }
    }

    /**
     * Signs in with WeChat and binds the account through the "bind_wx" request, then stores the
     * returned user and runs onDone. A user already bound to WeChat runs onDone at once unless
     * force is true.
     */
    public static void bindWx(Activity activity, String message, Runnable onDone, boolean force) {
        UserInfo user = App.getUser();
        // With no user, binding always goes ahead.
        if (!force && user != null && user.isBindWx()) {
            if (onDone != null) {
                onDone.run();
            }
            return;
        }
        MyProgressDialog dialog = new MyProgressDialog(activity, message);
        dialog.show();
        // Uses the app id stored in preferences, with the built-in constant as the fallback.
        WeixinImpl weixin = (WeixinImpl) AuthorizeManager.get().getInstance(activity, WeixinImpl.class,
                Preference.getString(ConfigName.WEIXIN_APPID, ShareConstants.LOGIN_WX_ID), true);
        if (weixin == null || !weixin.mApi.isWXAppInstalled()) {
            dialog.dismiss();
            ToastUtils.showToastOnUiThread("未安装微信");
            return;
        }
        // Replaces any listener already set, since the field is static.
        weixin.setAuthListener(new AuthListener<String>() {
            @Override
            public void onComplete(String code) {
                // Cleared first, so a second result from WeChat cannot start another bind.
                weixin.removeAllListener();
                RequestHelper2.requestObject("bind_wx", config -> {
                    // The returned data is saved as the user info before App.clearUser and onDone
                    // run.
                    Preference.setString(ConfigName.USER_INFO, config.data);
                    App.clearUser();
                    dialog.dismiss();
                    if (onDone != null) {
                        onDone.run();
                    }
                }, (success, error) -> {
                    // A failed bind shows the server's message when there is one, or a generic
                    // text otherwise; onDone does not run.
                    dialog.dismiss();
                    ToastUtils.showToastOnUiThread(error != null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : "绑定失败");
                }, null, new Object[]{code});
            }

            @Override
            public void onFail(boolean cancel, Exception e) {
                weixin.removeAllListener();
                dialog.dismiss();
                // A cancelled sign-in and a failed one get different toasts; in both cases onDone
                // does not run.
                ToastUtils.showToastOnUiThread(cancel ? "已取消绑定" : "绑定失败");
            }
        });
        // Called only after the listener is set, so even the immediate failure that authorize
        // reports when WeChat is missing reaches it.
        weixin.authorize(activity);
    }
}
