/*
 * Holds the app and placement IDs for the Baidu and GDT ad SDKs, the splash timeout, and int codes
 * for share menu entries in three layers.
 */
package com.sina.wabei.ad;

public class AppConstant {
    //baidu sdk ID
    public static final String BAIDU_SPLASH = "YOUR_BAIDU_SPLASH_ID";
    public static final String BAIDU_Interstitial = "YOUR_BAIDU_INTERSTITIAL_ID";
    //gdt sdk ID
    public static final String GDT_AD_APP_ID = "YOUR_GDT_APP_ID";
    public static final String GDT_AD_SPLASH_ID = "YOUR_GDT_SPLASH_ID";
    public static final String GDT_AD_Interstitial_ID = "YOUR_GDT_INTERSTITIAL_ID";
    //splash 超时
    public static final long SPLASH_TIME_OUT = 5000;
    //pop menu postion
    //第一层
    public static final int WXF = 1;
    public static final int WX = 2;
    public static final int SINA = 3;
    public static final int QQ_ZONE = 4;
    public static final int QQ = 5;
    //第二层
    public static final int WX_PIC = 6;
    /**
     * Codes are unique but not ordered by layer: layer two uses 6, 9 and 10 and layer three uses 7
     * and 8, so a new code must avoid every existing one.
     */
    public static final int QQ_PIC = 9;
    public static final int QQ_ZONE_PIC = 10;

    //第三层
    public static final int COPY_LINK = 7;
    public static final int BROWSER = 8;

}
