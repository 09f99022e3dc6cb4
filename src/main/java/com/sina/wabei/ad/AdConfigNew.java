/*
 * Holds ad switches as int flags and answers yes/no questions from them: a flag is on only when it
 * equals 1, and provider checks also require their master switch. Splash and banner providers are
 * picked by a code in third_screen_ad or third_banner_ad. Instances travel between Android
 * components as a Parcel, written and read field by field in one fixed order.
 */
package com.sina.wabei.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告相关
 */
public class AdConfigNew implements Parcelable {
    //流量广告
    public int flowad_ad;
    public int baidu_flowad, baidu_pos;
    public int tencent_flowad, tencent_pos;
    /**
     * 阿洋流量
     */
    public int ayang_ads, ayang_ads_pos;
    /**
     * 首页广告组合show
     */
    public int home_ad_from_position;
    /**
     * 首页广告间隔多少item show
     */
    public int home_ad_interval;
    //开屏广告
    public int screen_ad;
    public int third_screen_ad;

    //美图广告
    public int wall_ad;

    //轮播广告
    public int banner_ad;
    public int third_banner_ad;

    public int insert_ad;

    public int gaojie_ad;

    public AdConfigNew() {
    }

    /**
     * Any value other than 1, including 0, 2 or a negative, means off.
     */
    public boolean showFlowad() {
        return 1 == flowad_ad;
    }

    /**
     * Gated by the master flow switch, so baidu_flowad 1 with flowad_ad 0 still gives false.
     */
    public boolean isBaiduFlowad() {
        return showFlowad() && 1 == baidu_flowad;
    }

    public boolean isTencentFlowad() {
        return showFlowad() && 1 == tencent_flowad;
    }

    public boolean isAyangFlowad() {//阿洋
        return showFlowad() && 1 == ayang_ads;
    }

    public boolean showBannel() {
        return 1 == banner_ad;
    }

    public boolean showWall() {
        return 1 == wall_ad;
    }

    public boolean showHighPrice() {
        return 1 == gaojie_ad;
    }

    public boolean showExitAd() {
        return 1 == insert_ad;
    }

    public boolean showSplash() {
        return 1 == screen_ad;
    }

    /**
     * == binds tighter than &, so this is a non-short-circuit boolean AND of the switch and the
     * code test; with screen_ad 1 and third_screen_ad 2, only isTencentSplash of the four is true.
     */
    public boolean isAllSplash() {
        return showSplash() & 0 == third_screen_ad;
    }

    public boolean isBaiduSplash() {
        return showSplash() & 1 == third_screen_ad;
    }

    public boolean isTencentSplash() {
        return showSplash() & 2 == third_screen_ad;
    }

    public boolean isSelfSplash() {
        return showSplash() & 3 == third_screen_ad;
    }

    /**
     * Same scheme as the splash checks, on banner_ad and third_banner_ad codes 0 to 3; any other
     * code makes all four false.
     */
    public boolean isAllBanner() {
        return showBannel() & 0 == third_banner_ad;
    }

    public boolean isBaiduBanner() {
        return showBannel() & 1 == third_banner_ad;
    }

    public boolean isTencentBanner() {
        return showBannel() & 2 == third_banner_ad;
    }

    public boolean isAyangBanner() {
        return showBannel() & 3 == third_banner_ad;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel data carries no field names, so this order must match the Parcel constructor
        // exactly; a field added to one side only shifts every later value.
        dest.writeInt(this.flowad_ad);
        dest.writeInt(this.baidu_flowad);
        dest.writeInt(this.baidu_pos);
        dest.writeInt(this.tencent_flowad);
        dest.writeInt(this.tencent_pos);
        dest.writeInt(this.screen_ad);
        dest.writeInt(this.third_screen_ad);
        dest.writeInt(this.wall_ad);
        dest.writeInt(this.banner_ad);
        dest.writeInt(this.third_banner_ad);
        dest.writeInt(this.insert_ad);
        dest.writeInt(this.gaojie_ad);
        dest.writeInt(this.ayang_ads);
        dest.writeInt(this.ayang_ads_pos);
        dest.writeInt(this.home_ad_from_position);
        dest.writeInt(this.home_ad_interval);
    }

    /**
     * Reads the values back in writeToParcel's order; home_ad_from_position and home_ad_interval
     * come last.
     */
    protected AdConfigNew(Parcel in) {
        this.flowad_ad = in.readInt();
        this.baidu_flowad = in.readInt();
        this.baidu_pos = in.readInt();
        this.tencent_flowad = in.readInt();
        this.tencent_pos = in.readInt();
        this.screen_ad = in.readInt();
        this.third_screen_ad = in.readInt();
        this.wall_ad = in.readInt();
        this.banner_ad = in.readInt();
        this.third_banner_ad = in.readInt();
        this.insert_ad = in.readInt();
        this.gaojie_ad = in.readInt();
        this.ayang_ads = in.readInt();
        this.ayang_ads_pos = in.readInt();
        this.home_ad_from_position = in.readInt();
        this.home_ad_interval = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild AdConfigNew objects from a Parcel.
     */
    public static final Parcelable.Creator<AdConfigNew> CREATOR = new Parcelable.Creator<AdConfigNew>() {
        @Override
        public AdConfigNew createFromParcel(Parcel source) {
            return new AdConfigNew(source);
        }

        @Override
        public AdConfigNew[] newArray(int size) {
            return new AdConfigNew[size];
        }
    };

}
