/*
 * Int codes 1 to 6 for where an ad is placed, with the Type annotation limiting annotated ints to
 * them; separate from the AdType enum in AdUtils.
 */
package com.sina.wabei.ad;

import android.support.annotation.IntDef;

/**
 * 广告类型
 *
 */

public interface AdType {
    @IntDef({
            SPLASH_AD,
            HOME_LIST,
            CHANNEL_LIST,
            ARTICLE_ITEM,
            WALL_LIST,
            QUIT_AD,
    })
    @interface Type {}

    //开屏广告
    int SPLASH_AD = 1;
    //首页列表广告
    int HOME_LIST = 2;
    //栏目列表广告
    int CHANNEL_LIST = 3;
    //文章页内广告
    int ARTICLE_ITEM = 4;
    //美图墙广告
    int WALL_LIST = 5;
    //退出广告
    int QUIT_AD = 6;
}
