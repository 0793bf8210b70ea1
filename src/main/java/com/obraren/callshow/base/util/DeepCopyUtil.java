/*
 * Copies a Parcelable by a round trip through a pooled Parcel. The rewind to position 0 is needed
 * before reading, and recycle in finally returns the Parcel to the pool even if a step throws.
 */
package com.obraren.callshow.base.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 深拷贝：经 Parcel 写出再读回，得到与原对象无共享引用的副本
 */
public final class DeepCopyUtil {

    private DeepCopyUtil() {
    }

    public static <T extends Parcelable> T deepCopy(T source) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(source, 0);
            parcel.setDataPosition(0);
            // source must be non-null, since its class supplies the class loader.
            return parcel.readParcelable(source.getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
