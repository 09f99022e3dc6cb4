/*
 * Share targets offered to the user, each with a position index, a display label, an icon resource
 * and a platform flag.
 */
package com.sina.wabei.share;

import com.sina.wabei.R;
import com.sina.wabei.util.BrowserUtils;

public enum ShareEnum {
    /**
     * Each index equals the constant's ordinal here, so getIndex() and ordinal() agree while the
     * order stays as is.
     */
    WEIXIN_CIRCLE(0, "微信朋友圈", R.drawable.ic_topic_share_pyq,true),//0
    WEIXIN(1, "微信", R.drawable.ic_topic_share_weichat,true),//1
    SINA_WEIBO(2, "微博", R.drawable.ic_topic_share_sina,true),//2
    QZONE(3, "QQ空间", R.drawable.ic_topic_share_qzone,true),//3
    QQ(4, "手机QQ", R.drawable.ic_topic_share_qq,true),//4
    COPAY(5, "复制链接", R.drawable.share_copay_icon,true),//5
    /**
     * The icons of the three browser entries depend on whether the browser was installed when the
     * enum was first loaded, and they do not change after that, even if the app state changes.
     */
    QQ_BROWSER(6, "QQ浏览器", BrowserUtils.isQQBrowserInstalled() ? R.drawable.ic_topic_share_qq_browser_install : R.drawable.ic_topic_share_qq_browser_uninstall,true),//6
    UC_BROWSER(7, "UC浏览器", BrowserUtils.isUCBrowserInstalled() ? R.drawable.ic_topic_share_uc_install : R.drawable.ic_topic_share_uc_uninstall,true),//7
    BROWSER_2345(8, "2345浏览器", BrowserUtils.is2345BrowserInstalled() ? R.drawable.ic_topic_share_2345_install : R.drawable.ic_topic_share_2345_uninstall,true);//8

    private int index;
    private int iconRes;
    private String name;
    private boolean isPlatform;

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Setters change the single shared constant, so every user of it sees the change for the rest
     * of the process.
     */
    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Every constant passes true here.
     */
    public boolean isPlatform() {
        return isPlatform;
    }

    ShareEnum(int index, String name, int iconRes,boolean isPlatform) {
        this.index = index;
        this.name = name;
        this.iconRes = iconRes;
        this.isPlatform = isPlatform;
    }

    @Override
    public String toString() {
        // Joins index, name and icon resource with "_". For example, WEIXIN gives "1_微信_" followed
        // by its resource id.
        return "" + index + "_" + name + "_" + iconRes;
    }
}
