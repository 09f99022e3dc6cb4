/*
 * Promoted app entry, carried between components as a Parcelable. The three public constructors
 * leave isApk true and from at -1 unless these are set afterwards. writeToParcel and the Parcel
 * constructor move eleven fields in one order, with the boolean sent as a byte.
 */
package com.sina.wabei.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SpreadApp implements Parcelable {
    public int id;
    public String title;
    public String description;
    public String image;
    public String ad_size;
    public String url;
    public String pkg;
    public boolean isApk = true;
    public int score;
    public int is_download;
    public int from = -1;

    public SpreadApp() {
    }

    /**
     * Sets every field except isApk and from, which keep their defaults.
     */
    public SpreadApp(int id, String title, String description, String image, String ad_size, String url, String pkg, int score, int is_download) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.image = image;
        this.ad_size = ad_size;
        this.url = url;
        this.pkg = pkg;
        this.score = score;
        this.is_download = is_download;
    }

    /**
     * Sets only title and url; id, score and is_download stay 0 and the other strings null.
     */
    public SpreadApp(String title, String url) {
        this.title = title;
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.image);
        dest.writeString(this.ad_size);
        dest.writeString(this.url);
        dest.writeString(this.pkg);
        // The flag is sent as byte 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.isApk ? (byte) 1 : (byte) 0);
        dest.writeInt(this.score);
        dest.writeInt(this.is_download);
        dest.writeInt(this.from);
    }

    /**
     * Must read in the same order as writeToParcel; the byte for isApk sits between pkg and score.
     */
    protected SpreadApp(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.image = in.readString();
        this.ad_size = in.readString();
        this.url = in.readString();
        this.pkg = in.readString();
        this.isApk = in.readByte() != 0;
        this.score = in.readInt();
        this.is_download = in.readInt();
        this.from = in.readInt();
    }

    public static final Parcelable.Creator<SpreadApp> CREATOR = new Parcelable.Creator<SpreadApp>() {
        @Override
        public SpreadApp createFromParcel(Parcel source) {
            return new SpreadApp(source);
        }

        @Override
        public SpreadApp[] newArray(int size) {
            return new SpreadApp[size];
        }
    };
}
