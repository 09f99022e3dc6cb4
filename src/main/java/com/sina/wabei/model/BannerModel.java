/*
 * Plain holder for a banner's task id, image, link and record time, all kept as strings.
 */
package com.sina.wabei.model;

import android.support.annotation.Keep;

@Keep
public class BannerModel {
    public String task_id;
    public String image;
    public String url;
    public String record_time;

}
