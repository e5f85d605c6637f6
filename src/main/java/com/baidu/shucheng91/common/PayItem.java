/*
 * An immutable pay option that can be passed as a Parcelable. The parcel constructor reads the
 * fields back in exactly the order writeToParcel writes them, so adding or reordering a field
 * means changing both together. The boolean travels as an int.
 */
package com.baidu.shucheng91.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One way to pay offered by the server's pay list: icon URL, title, link, whether it was the way
 * used last time, and the action type. Travels inside a ResultMessage.
 */
public final class PayItem implements Parcelable {

    public final String img;
    public final String title;
    public final String href;
    public final boolean isLast;
    public final int actType;

    public PayItem(String img, String title, String href, boolean isLast, int actType) {
        this.img = img;
        this.title = title;
        this.href = href;
        this.isLast = isLast;
        this.actType = actType;
    }

    PayItem(Parcel in) {
        img = in.readString();
        title = in.readString();
        href = in.readString();
        // Any non-zero int reads as true, while writeToParcel only ever writes 1 or 0.
        isLast = in.readInt() != 0;
        actType = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(img);
        out.writeString(title);
        out.writeString(href);
        out.writeInt(isLast ? 1 : 0);
        out.writeInt(actType);
    }

    /**
     * The Parcelable mechanism finds this by the name CREATOR, so it must stay public and static.
     */
    public static final Parcelable.Creator<PayItem> CREATOR = new Parcelable.Creator<PayItem>() {
        @Override
        public PayItem createFromParcel(Parcel in) {
            return new PayItem(in);
        }

        @Override
        public PayItem[] newArray(int size) {
            return new PayItem[size];
        }
    };
}
