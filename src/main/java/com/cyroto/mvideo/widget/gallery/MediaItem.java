/*
 * A Parcelable record for one grid cell: a file path, its thumbnail, a selection flag and, for
 * videos, a duration with mm:ss text. GalleryActivity fills it from MediaStore and passes lists of
 * it through Intents. Every field that writeToParcel writes must be read back in the same order by
 * the Parcel constructor.
 */
package com.cyroto.mvideo.widget.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MediaItem implements Parcelable {


    /**
     * A shared mm:ss formatter, which wraps past an hour: 3900000 ms shows as 05:00.
     */
    private static final SimpleDateFormat DURATION_FORMAT = new SimpleDateFormat("mm:ss");

    static {
        // durations are elapsed times, so no local offset may be applied
        DURATION_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public String thumbnailUri;
    public String filePath;
    public String durationText;
    public boolean selected = false;
    /**
     * These two fields are not parcelled, so a copy read from a Parcel has both at 0.
     */
    public int itemFlags = 0;
    public int itemState = 0;
    // 1 = camera entry, 2 = opens the cropper
    public int mediaType = 0;
    private int durationMs = 0;


    public MediaItem() {

    }


    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected MediaItem(Parcel in) {
        thumbnailUri = in.readString();
        filePath = in.readString();
        selected = in.readByte() != 0;
        durationMs = in.readInt();
        durationText = in.readString();
        mediaType = in.readInt();
    }


    public String getUri() {
        if (this.thumbnailUri != null) {
            return "file:///" + thumbnailUri;
        }
        return this.filePath == null ? "" : "file:///" + filePath;
    }


    public String getDisplayPath() {
        return thumbnailUri != null ? thumbnailUri : filePath != null ? filePath : "";
    }


    /**
     * The field keeps the raw value, but the text uses at least 1000 ms: 500 ms is stored as 500
     * and shown as 00:01.
     */
    public void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
        if (durationMs < 1000) {
            // min is 1000 millisecond = 1 second
            durationMs = 1000;
        }
        Date date = new Date(durationMs);
        this.durationText = DURATION_FORMAT.format(date);
    }

    public int getDurationMs() {
        return this.durationMs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbnailUri);
        dest.writeString(filePath);
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
        dest.writeInt(durationMs);
        dest.writeString(durationText);
        dest.writeInt(mediaType);
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
