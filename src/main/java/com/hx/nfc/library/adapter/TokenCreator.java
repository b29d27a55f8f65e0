/*
 * Parcelable creator for RAToken: createFromParcel returns a token built by the Parcel
 * constructor, which reads nothing, and newArray allocates an array of nulls. It implements the
 * raw Creator type, so both methods are declared to return Object.
 */
package com.hx.nfc.library.adapter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RAToken的Parcelable创建器
 */
final class TokenCreator implements Parcelable.Creator {
    private static RAToken createToken(Parcel paramParcel) {
        return new RAToken(paramParcel);
    }

    private static RAToken[] newTokenArray(int paramInt) {
        return new RAToken[paramInt];
    }

   	@Override
   	public final Object[] newArray(int paramInt) {
           return new RAToken[paramInt];
   	}

   	@Override
   	public final Object createFromParcel(Parcel paramParcel) {
           return new RAToken(paramParcel);
       }
}
