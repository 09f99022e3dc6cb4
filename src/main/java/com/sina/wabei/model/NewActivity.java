/*
 * Data holder for an activity entry: image, link, title and two int type codes.
 */
package com.sina.wabei.model;

public class NewActivity {
    public String image;
    public String url;
    public int show_type;
    public int type;
    public String title;

}
