/*
 * Parcelable creator that rebuilds a SimplePaymentEntity through its Parcel constructor and
 * allocates typed arrays of the requested size.
 */
package com.baidu.shucheng91.payment;

import android.os.Parcel;
import android.os.Parcelable;

final class PaymentEntityCreator implements Parcelable.Creator<SimplePaymentEntity> {

	@Override
	public final SimplePaymentEntity createFromParcel(Parcel source) {
		return new SimplePaymentEntity(source);
	}

	@Override
	public final SimplePaymentEntity[] newArray(int size) {
		return new SimplePaymentEntity[size];
	}

}
