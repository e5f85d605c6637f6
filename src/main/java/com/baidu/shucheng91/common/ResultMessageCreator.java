/*
 * Unparcels ResultMessage: createFromParcel hands the parcel to ResultMessage's parcel
 * constructor, and newArray makes an empty typed array.
 */
package com.baidu.shucheng91.common;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds a ResultMessage from a Parcel. */
final class ResultMessageCreator implements Parcelable.Creator<ResultMessage> {

    @Override
    public ResultMessage createFromParcel(Parcel in) {
        return new ResultMessage(in);
    }

    @Override
    public ResultMessage[] newArray(int size) {
        return new ResultMessage[size];
    }
}
