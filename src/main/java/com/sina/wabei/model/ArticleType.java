/*
 * Integer constants 0 to 13, one per article or ad kind, declared in an interface so implementing
 * classes can use them without qualification.
 */
package com.sina.wabei.model;

public interface ArticleType {
    int AD = 0;
    int AD_BIG = 1;
    int BAIDU_AD = 2;
    int NORMAL = 3;
    int EXTRAS = 4;
    int BIG = 5;
    int OTHER_NO_IAMGE = 6;
    int BIG_SPREAD_APP = 7;
    int NORMAL_SPREAD_APP = 8;
    int TENCENT_AD = 9;
    int AYANG_AD = 10;
    int BAIDU_BIG_IMAGE = 11;
    int BAIDU_THREE_IMAGE = 12;
    int BAIDU_VIDEO_BIG_IMAGE=13;
}
