package com.dalravik.ringtone.makertool.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one audio entry; its fields are written to and read from a Parcel in one
 * fixed order.
 */
public class ContactItem implements Parcelable {
    private String title;
    private long duration;
    private int sampleRate;
    private String path;
    private String mimeType;

    public ContactItem() {
        super();

    }

    /**
     * sampleRate stays 0 here; set it afterwards with setSampleRate.
     */
    public ContactItem(String title, long duration, String path, String mimeType) {
        this.title = title;
        this.duration = duration;
        this.path = path;
        this.mimeType = mimeType;
    }

    /**
     * Reads must match writeToParcel exactly: title, duration, sampleRate, path, mimeType. Adding
     * or reordering a field on one side only shifts every value read after it.
     */
    protected ContactItem(Parcel in) {
        title = in.readString();
        duration = in.readLong();
        sampleRate = in.readInt();
        path = in.readString();
        mimeType = in.readString();
    }

    public static final Creator<ContactItem> CREATOR = new Creator<ContactItem>() {
        @Override
        public ContactItem createFromParcel(Parcel in) {
            return new ContactItem(in);
        }

        @Override
        public ContactItem[] newArray(int size) {
            return new ContactItem[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public ContactItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public ContactItem setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public ContactItem setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }

    public ContactItem setPath(String path) {
        this.path = path;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeLong(duration);
        dest.writeInt(sampleRate);
        dest.writeString(path);
        dest.writeString(mimeType);
    }
}
