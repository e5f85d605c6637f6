/*
 * Parcelable factory exposed as Book.CREATOR: createFromParcel delegates to the Book Parcel
 * constructor and newArray allocates an array of nulls.
 */
package com.baidu.shucheng91.bookread.book;

import android.os.Parcel;
import android.os.Parcelable;

final class BookCreator implements Parcelable.Creator {
    BookCreator() {
    }

    public final Book createFromParcel(Parcel parcel) {
        return new Book(parcel);
    }

    public final Book[] newArray(int i) {
        return new Book[i];
    }
}
