package com.obraren.callshow.base.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The JSON "redirectDto" object: where a theme ad row, a tab or a banner leads. Serializable
 * because tab lists holding it are cached in the preferences.
 */
public class Advertisement implements Parcelable, Serializable {

    private int redirectType;

    @SerializedName("redirectUrl")
    private String[] redirectUrls;

    private String redirectId;

    /**
     * The ad SDK position id; empty for a plain link.
     */
    private String adId;

    private String refClassifyid;

    public Advertisement() {
    }

    public int getRedirectType() {
        return redirectType;
    }

    public void setRedirectType(int redirectType) {
        this.redirectType = redirectType;
    }

    public String[] getRedirectUrls() {
        return redirectUrls;
    }

    public void setRedirectUrl(String[] redirectUrls) {
        this.redirectUrls = redirectUrls;
    }

    public String getRedirectId() {
        return redirectId;
    }

    public String getAdId() {
        return adId;
    }

    /**
     * True when the row is filled by the ad SDK (it names an ad position), not by a plain link.
     */
    public boolean isSdkAd() {
        return !TextUtils.isEmpty(adId);
    }

    public String getRefClassifyid() {
        return refClassifyid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.redirectType);
        dest.writeStringArray(this.redirectUrls);
        dest.writeString(this.redirectId);
        dest.writeString(this.adId);
        dest.writeString(this.refClassifyid);
    }

    protected Advertisement(Parcel in) {
        this.redirectType = in.readInt();
        this.redirectUrls = in.createStringArray();
        this.redirectId = in.readString();
        this.adId = in.readString();
        this.refClassifyid = in.readString();
    }

    public static final Parcelable.Creator<Advertisement> CREATOR = new Parcelable.Creator<Advertisement>() {
        @Override
        public Advertisement createFromParcel(Parcel source) {
            return new Advertisement(source);
        }

        @Override
        public Advertisement[] newArray(int size) {
            return new Advertisement[size];
        }
    };
}
