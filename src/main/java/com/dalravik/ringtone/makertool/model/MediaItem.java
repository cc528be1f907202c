/*
 * Carries one audio entry's metadata between Android components as a Parcelable. Three public
 * constructors each fill a different subset of fields, and the rest keep Java defaults (null, 0 or
 * false). Chained setters adjust the title, MIME type, sample rate and path afterwards.
 * writeToParcel and the Parcel constructor must stay in step field by field, and CREATOR is what
 * the framework calls to rebuild single items and arrays from a Parcel.
 */
package com.dalravik.ringtone.makertool.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one audio entry; its fields are written to and read from a Parcel in one
 * fixed order.
 */
public class MediaItem implements Parcelable {
    private String title;
    private long duration;
    private int sampleRate;
    private String path;
    private String mimeType;
    private String album;
    private String artist;
    /**
     * There is no setter, so this stays 0 unless the seven-argument constructor sets it.
     */
    private long id;
    private boolean music;

    public MediaItem() {
        super();

    }

    /**
     * sampleRate stays 0 here; set it afterwards with setSampleRate.
     */
    public MediaItem(String title, long duration, String path, String mimeType) {
        this.title = title;
        this.duration = duration;
        this.path = path;
        this.mimeType = mimeType;
    }

    /**
     * This is the only constructor that sets album, id and music; sampleRate and mimeType keep
     * their defaults.
     */
    public MediaItem(String title, String album, String artist, String path, long id, long duration,
                     boolean music) {
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.path = path;
        this.id = id;
        this.duration = duration;
        this.music = music;
    }

    /**
     * Leaves duration, sampleRate, mimeType, album, id and music at their defaults.
     */
    public MediaItem(String title, String artist, String path) {
        this.title = title;
        this.artist = artist;
        this.path = path;
    }

    /**
     * Reads must match writeToParcel exactly: title, duration, sampleRate, path, mimeType,
     * album, artist, id, music. Adding or reordering a field on one side only shifts every value
     * read after it.
     */
    protected MediaItem(Parcel in) {
        title = in.readString();
        duration = in.readLong();
        sampleRate = in.readInt();
        path = in.readString();
        mimeType = in.readString();
        album = in.readString();
        artist = in.readString();
        id = in.readLong();
        // Any nonzero byte reads as true, which matches the 1 or 0 written last by writeToParcel.
        music = in.readByte() != 0;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            // Returns an array of nulls for the caller to fill.
            return new MediaItem[size];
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
    public MediaItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public MediaItem setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public MediaItem setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public String getArtist() {
        return artist;
    }

    public long getId() {
        return id;
    }

    public boolean isMusic() {
        return music;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }

    public MediaItem setPath(String path) {
        this.path = path;
        return this;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeLong(duration);
        dest.writeInt(sampleRate);
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeLong(id);
        // A boolean is sent as a single byte because it must mirror the readByte in the Parcel
        // constructor.
        dest.writeByte((byte) (music ? 1 : 0));
    }
}
