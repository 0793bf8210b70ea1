/*
 * An immutable Parcelable that carries a finished call's number and duration. writeToParcel and
 * the Parcel constructor must keep the same field order, the string first and then the int, or
 * reads will misalign.
 */
package com.obraren.callshow.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一通电话结束时的号码与通话时长
 */
public class CallEndedData implements Parcelable {

    private final String phoneNumber;
    /**
     * An int of milliseconds tops out at 2,147,483,647 ms, about 24.8 days.
     */
    private final int durationMillis;

    public CallEndedData(String phoneNumber, int durationMillis) {
        this.phoneNumber = phoneNumber;
        this.durationMillis = durationMillis;
    }

    protected CallEndedData(Parcel in) {
        phoneNumber = in.readString();
        durationMillis = in.readInt();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getDurationMillis() {
        return durationMillis;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneNumber);
        dest.writeInt(durationMillis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CallEndedData> CREATOR = new Creator<CallEndedData>() {
        @Override
        public CallEndedData createFromParcel(Parcel in) {
            return new CallEndedData(in);
        }

        @Override
        public CallEndedData[] newArray(int size) {
            return new CallEndedData[size];
        }
    };
}
