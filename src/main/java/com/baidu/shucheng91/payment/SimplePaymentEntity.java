/*
 * A concrete PaymentEntity that adds only the Parcelable plumbing.
 */
package com.baidu.shucheng91.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The PaymentEntity the app builds (coin payments, paid chapters); it travels in Intents as a
 * Parcelable rebuilt by PaymentEntityCreator.
 */
public class SimplePaymentEntity extends PaymentEntity {

    /**
     * Android finds the creator through this public static field named CREATOR; renaming it breaks
     * rebuilding from a Parcel.
     */
    public static final Parcelable.Creator<SimplePaymentEntity> CREATOR = new PaymentEntityCreator();

    public SimplePaymentEntity() {
        super();
    }

    SimplePaymentEntity(Parcel source) {
        super(source);
    }
}
