/*
 * Rebuilds ModeSet objects from Parcels and makes typed ModeSet arrays for Android's Parcelable
 * machinery.
 */
package com.baidu.shucheng91.setting;

import android.os.Parcel;
import android.os.Parcelable;

final class ModeSetCreator implements Parcelable.Creator{

	public final Object createFromParcel(Parcel parcel) {
		return new ModeSet(parcel);
	}

	public final Object[] newArray(int i) {
		 return new ModeSet[i];
	}
	
}
