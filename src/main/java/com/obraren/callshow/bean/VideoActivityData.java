/*
 * Parcelable pair of strings, the type and the source page name, passed along when a theme detail
 * page is opened. Writing and reading go through the Parcel in the same field order.
 */
package com.obraren.callshow.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 打开主题详情页的入口：类型与来源页面名
 */
public class VideoActivityData implements Parcelable {

    private final String type;
    private final String pageName;

    public VideoActivityData(String type, String pageName) {
        this.type = type;
        this.pageName = pageName;
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them, type then pageName; swapping
     * either side would exchange the two values.
     */
    protected VideoActivityData(Parcel in) {
        type = in.readString();
        pageName = in.readString();
    }

    public String getType() {
        return type;
    }

    public String getPageName() {
        return pageName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(pageName);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors, since only two strings are written.
        return 0;
    }

    /**
     * Required by Parcelable so the platform can rebuild instances and arrays from a Parcel.
     */
    public static final Creator<VideoActivityData> CREATOR = new Creator<VideoActivityData>() {
        @Override
        public VideoActivityData createFromParcel(Parcel in) {
            return new VideoActivityData(in);
        }

        @Override
        public VideoActivityData[] newArray(int size) {
            return new VideoActivityData[size];
        }
    };
}
