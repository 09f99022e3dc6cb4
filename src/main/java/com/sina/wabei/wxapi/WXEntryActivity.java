/*
 * Receives WeChat's callback intents: the SDK object parses each intent and calls back onReq or
 * onResp. onResp passes sign-in results to WeixinImpl and then closes the activity.
 */
package com.sina.wabei.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.wabei.preference.preference.ConfigName;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.share.config.ShareConstants;
import com.sina.wabei.share.impl.WeixinImpl;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat starts this activity (its package and name are fixed by the SDK) with the answer to a
 * sign-in or share request.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id is read from the WEIXIN_APPID preference, with ShareConstants.LOGIN_WX_ID
        // passed as the default.
        mApi = WXAPIFactory.createWXAPI(this, Preference.getString(ConfigName.WEIXIN_APPID, ShareConstants.LOGIN_WX_ID));
        mApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest answer when the running instance is
        // reused.
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only sign-in answers are forwarded; share answers and any other type just close the
        // activity. A failure reports true for a user cancel and false for every other error code.
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                WeixinImpl.onAuthCode(((SendAuth.Resp) resp).code);
            } else {
                WeixinImpl.onAuthFail(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL);
            }
        }
        finish();
    }
}
