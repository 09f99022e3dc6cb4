/*
 * Pet entry that can be passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the same ten fields in the same order. CREATOR calls that constructor
 * when the system rebuilds a Pet.
 */
package com.sina.wabei.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Pet implements Parcelable {
    public int id;
    public String imgurl;
    public String name;
    public String suo;
    public int pos;
    public String zipurl;
    public String adconfig;
    public int status;
    public String preview;
    public int money;

    /**
     * Leaves the ints at 0 and the strings null, for code that fills the public fields directly.
     */
    public Pet() {

    }

    /**
     * 0 means none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.imgurl);
        dest.writeString(this.name);
        dest.writeString(this.suo);
        dest.writeInt(this.pos);
        dest.writeString(this.zipurl);
        dest.writeString(this.adconfig);
        dest.writeInt(this.status);
        dest.writeString(this.preview);
        dest.writeInt(this.money);
    }

    /**
     * Reads must match writeToParcel field for field, since a Parcel stores no names. Swapping two
     * int reads or two string reads would silently mix the values.
     */
    protected Pet(Parcel in) {
        this.id = in.readInt();
        this.imgurl = in.readString();
        this.name = in.readString();
        this.suo = in.readString();
        this.pos = in.readInt();
        this.zipurl = in.readString();
        this.adconfig = in.readString();
        this.status = in.readInt();
        this.preview = in.readString();
        this.money = in.readInt();
    }

    public static final Parcelable.Creator<Pet> CREATOR = new Parcelable.Creator<Pet>() {
        @Override
        public Pet createFromParcel(Parcel source) {
            return new Pet(source);
        }

        @Override
        public Pet[] newArray(int size) {
            return new Pet[size];
        }
    };
}
