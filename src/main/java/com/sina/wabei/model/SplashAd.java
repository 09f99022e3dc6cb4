/*
 * Splash ad data holder: title, link, thumbnail, download package details, and several int and
 * long display settings.
 */
package com.sina.wabei.model;

public class SplashAd {
    public int id;
    public String title;
    public String url;
    public String thumb;
    public long leave_interval;
    public int skip_btn;
    public int display_after;
    public String description;
    public String download_url;
    public String pkg;
    public String version;
    public int display_type;
    public int display_time;
    public int image_type;
}
