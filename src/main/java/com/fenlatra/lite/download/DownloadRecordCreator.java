/*
 * A Parcelable.Creator that rebuilds each DownloadRecord through its Parcel constructor and
 * allocates typed arrays of the requested size.
 */
package com.fenlatra.lite.download;

import android.os.Parcel;
import android.os.Parcelable;

final class DownloadRecordCreator implements Parcelable.Creator<DownloadRecord> {
	@Override
	public final DownloadRecord createFromParcel(Parcel source) {
		return new DownloadRecord(source);
	}
	@Override
	public final DownloadRecord[] newArray(int size) {
		return new DownloadRecord[size];
	}
}
