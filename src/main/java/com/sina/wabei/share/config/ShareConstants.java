package com.sina.wabei.share.config;

/**
 * Default app ids; WeixinImpl.bindWx passes LOGIN_WX_ID as the default of Preference.getString.
 */
public class ShareConstants {
    //QQ 开放平台 app id (Preference 59 overrides it)
    public static final String DEFAULT_TENCENT_ID = "YOUR_QQ_APP_ID";
    //微信开放平台 app id (Preference 49 overrides it)
    public static final String LOGIN_WX_ID = "YOUR_WX_APP_ID";
}
