/*
 * Event ID strings for tab, list, download, open, permission-guide and banner clicks, meant to be
 * passed to EventTracker.onEvent.
 */
package com.sina.wabei.analytics;

public class EventNames {
    //首页底部点击
    public static String TAB_CLICK = "tab_click";
    //首页animallist点击
    public static String ANIMAL_CLICK = "animal_click";
    //触发应用市场下载
    public static String ANIMAL_DOWNLOAD = "animal_download";
    //触发唤醒事件
    public static String ANIMAL_OPEN = "animal_open";
    //引导开启流量赚钱
    public static String OPEN_FLOW_PERMISSION = "open_flow_permission";

    //banner广告点击
    public static String BANNER_CLICK = "banner_click";
}
