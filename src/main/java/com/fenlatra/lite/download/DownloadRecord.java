/*
 * Holds one download as a Parcelable so it can be passed between components. The fields that
 * identify it are final, while the state and byte counts change through setters as the download
 * runs. The Parcel constructor reads the fields in exactly the order writeToParcel writes them
 * (url, name, type, path, state, downloaded, total, createTime), so any change to one must be made
 * to the other. copy() gives a separate snapshot that later setter calls on the original do not
 * touch.
 */
package com.fenlatra.lite.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file download of the download service: URL (its key), shown name, type (2 = APK), final
 * path, state, bytes downloaded, total bytes and when it was created. States: 0 new, 2 started,
 * 3 paused, 4 done, 5 failed, 6 cancelled.
 */
public final class DownloadRecord implements Parcelable {
    public static final int TYPE_APK = 2;
    public static final int STATE_NEW = 0;
    public static final int STATE_STARTED = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_DONE = 4;
    public static final int STATE_FAILED = 5;
    public static final int STATE_CANCELLED = 6;

    /**
     * Parcel uses this to rebuild records; Parcelable requires the field to be named CREATOR.
     */
    public static final Parcelable.Creator<DownloadRecord> CREATOR = new DownloadRecordCreator();

    private final String url;
    private final String name;
    private final int type;
    private final String path;
    private int state;
    private long downloaded;
    private long total;
    private final long createTime;

    public DownloadRecord(String url, String name, int type, String path, int state, long downloaded, long total,
            long createTime) {
        this.url = url;
        this.name = name;
        this.type = type;
        this.path = path;
        this.state = state;
        this.downloaded = downloaded;
        this.total = total;
        this.createTime = createTime;
    }

    public DownloadRecord(String url, String name, int type, String path) {
        // A new record starts in STATE_NEW with zero bytes, an unknown total and the current
        // wall-clock time in milliseconds.
        this(url, name, type, path, STATE_NEW, 0L, 0L, System.currentTimeMillis());
    }

    /**
     * Java evaluates these arguments left to right, and that is what makes the reads line up with
     * the write order.
     */
    DownloadRecord(Parcel source) {
        this(source.readString(), source.readString(), source.readInt(), source.readString(), source.readInt(),
                source.readLong(), source.readLong(), source.readLong());
    }

    /** The URL, which also keys the record. */
    public String getUrl() {
        return url;
    }

    /** The name shown for the download. */
    public String getName() {
        return name;
    }

    /** The type; 2 is an APK. */
    public int getType() {
        return type;
    }

    /** The final path of the file. */
    public String getPath() {
        return path;
    }

    /** The state. */
    public int getState() {
        return state;
    }

    /** Bytes downloaded so far. */
    public long getDownloadedBytes() {
        return downloaded;
    }

    /** Total bytes, 0 while unknown. */
    public long getTotalBytes() {
        return total;
    }

    /** When the record was created. */
    public long getCreateTime() {
        return createTime;
    }

    /** A copy of the record. */
    public DownloadRecord copy() {
        // Every field is a primitive or a String, so the copy shares no changeable state with the
        // original.
        return new DownloadRecord(url, name, type, path, state, downloaded, total, createTime);
    }

    /** Sets the state. */
    public void setState(int newState) {
        this.state = newState;
    }

    /** Sets the bytes downloaded. */
    public void setDownloadedBytes(long bytes) {
        this.downloaded = bytes;
    }

    /** Sets the total bytes. */
    public void setTotalBytes(long bytes) {
        this.total = bytes;
    }

    /**
     * getLocalPath and getFilePath are other names for getPath; all three return the same final
     * path.
     */
    public String getLocalPath() {
        return path;
    }

    public String getFilePath() {
        return path;
    }

    @Override
    public int describeContents() {
        // 0, since the record holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(path);
        dest.writeInt(state);
        dest.writeLong(downloaded);
        dest.writeLong(total);
        dest.writeLong(createTime);
    }
}
