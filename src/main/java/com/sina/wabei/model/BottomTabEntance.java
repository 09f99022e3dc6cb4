/*
 * Describes one bottom navigation tab. A tab is either built locally with a drawable resource, or
 * carries remote icon URLs and a link in its public fields. getDefaultEntrance supplies the four
 * local tabs.
 */
package com.sina.wabei.model;

import android.support.annotation.DrawableRes;

import com.sina.wabei.R;

import java.util.ArrayList;

public class BottomTabEntance {

    private static final String TAG = "BottomTabEntance";

    public int type;
    public int id;
    public String title;
    public String unselect_icon;
    public String selected_icon;
    public String url;

    /**
     * The constructor sets this to true together with localIcon; no other shown code changes it.
     */
    public boolean isLocalDefault;

    @DrawableRes
    public int localIcon;

    public BottomTabEntance(int type, String title, @DrawableRes int localIcon) {
        this.type = type;
        this.title = title;
        this.isLocalDefault = true;
        this.localIcon = localIcon;
    }

    /**
     * Builds a new list on each call, so callers may change it freely. type is 0 for the first tab
     * and 1 for the other three, and the last two share one drawable.
     */
    public static ArrayList<BottomTabEntance> getDefaultEntrance() {
        ArrayList<BottomTabEntance> entances = new ArrayList<>();
        entances.add(new BottomTabEntance(0, "桌面宠物", R.drawable.page_user_center_selector));
        entances.add(new BottomTabEntance(1, "抓娃娃", R.drawable.page_making_selector));
        entances.add(new BottomTabEntance(1, "抢红包", R.drawable.page_master_selector));
        entances.add(new BottomTabEntance(1, "淘一淘", R.drawable.page_master_selector));
        return entances;
    }
}
