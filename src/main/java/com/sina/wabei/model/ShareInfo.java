/*
 * Content to share, such as link, title, text and images, passed between components as a
 * Parcelable and copied with clone. writeToParcel and the Parcel constructor must keep one field
 * order, which differs from the declaration order: qrcode and short_share_url come before type,
 * and pics is last.
 */
package com.sina.wabei.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ShareInfo implements Parcelable, Cloneable {

    public String id;
    public String url;
    public String title;
    public String description;
    public String thumb;
    public String share_thumb;
    public String from;
    public ArrayList<String> pics;
    public int type;
    public String qrcode; //二维码地址
    public String short_share_url;

    public ShareInfo(String url, String title, String thumb, String description) {
        this.url = url;
        this.title = title;
        this.thumb = thumb;
        this.description = description;
    }

    /**
     * Shallow copy through Object.clone. Strings are immutable, but the pics list is shared, so
     * changing it through the copy also changes the original. Because the class implements
     * Cloneable, super.clone does not throw here; the null return only satisfies the checked
     * exception.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.thumb);
        dest.writeString(this.share_thumb);
        dest.writeString(this.from);
        dest.writeString(this.qrcode);
        dest.writeString(this.short_share_url);
        dest.writeInt(this.type);
        // A null list is written as length -1, and createStringArrayList reads that back as null,
        // so null and empty lists stay distinct.
        dest.writeStringList(this.pics);
    }

    /**
     * Reads in exactly the writeToParcel order; a new field must go at the same position in both
     * methods.
     */
    protected ShareInfo(Parcel in) {
        this.id = in.readString();
        this.url = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.thumb = in.readString();
        this.share_thumb = in.readString();
        this.from = in.readString();
        this.qrcode = in.readString();
        this.short_share_url = in.readString();
        this.type = in.readInt();
        this.pics = in.createStringArrayList();
    }

    public static final Parcelable.Creator<ShareInfo> CREATOR = new Parcelable.Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel source) {
            return new ShareInfo(source);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}
