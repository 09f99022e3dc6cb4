/*
 * String IDs for ad show, click and download statistics, with an annotation limiting parameters to
 * these three.
 */
package com.sina.wabei.ad;

import android.support.annotation.StringDef;

/**
 * 广告统计事件ID
 *
 */

public interface AdEvent {
    @StringDef({
            SHOW,//展示量
            CLICK,//点击量
            DOWN,//下载量
    })
    @interface Event {}

    String SHOW = "show";
    String CLICK = "click";
    String DOWN = "down";
}
