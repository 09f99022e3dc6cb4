/*
 * Int codes 1 to 4 for where an ad comes from; the Source annotation limits annotated ints to
 * them.
 */
package com.sina.wabei.ad;

import android.support.annotation.IntDef;

/**
 * 广告源
 */

public interface AdSource {
    @IntDef({
            LOCAL_AD,
            BAIDU_AD,
            TENCENT_AD,
            AD,
    })
    @interface Source {}

    //代表本地广告
    int LOCAL_AD = 1;
    //代表baidu广告
    int BAIDU_AD = 2;
    //代表腾讯广告
    int TENCENT_AD = 3;
    //代表我们自己的广告
    int AD = 4;
}
