/*
 * A Parcelable model for one top category tab on the home page. It carries server fields plus two
 * client-side flags. There is no public constructor. The Parcel constructor and writeToParcel must
 * list the seven fields in the same order, and the two booleans travel as single bytes.
 */
package com.obraren.callshow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.obraren.callshow.base.bean.Advertisement;

/**
 * 首页顶部分类
 */
public class MainTab implements Parcelable {

    private String id;
    private String tabName;
    private String selecteIcon;
    private String unselecteIcon;
    private Advertisement redirectDto;
    /**
     * 客户端标记：第一个分类 / 当前选中
     */
    private boolean firstPage;
    private boolean select;

    protected MainTab(Parcel in) {
        id = in.readString();
        tabName = in.readString();
        selecteIcon = in.readString();
        unselecteIcon = in.readString();
        // Uses Advertisement's class loader so the nested Parcelable can be rebuilt; a null
        // written by writeParcelable reads back as null.
        redirectDto = in.readParcelable(Advertisement.class.getClassLoader());
        firstPage = in.readByte() != 0;
        select = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public String getTabName() {
        return tabName;
    }

    public String getSelecteIcon() {
        return selecteIcon;
    }

    public String getUnselecteIcon() {
        return unselecteIcon;
    }

    public Advertisement getRedirectDto() {
        return redirectDto;
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    /**
     * Only firstPage and select have setters, so list code can mark tabs without changing the
     * server fields.
     */
    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(tabName);
        dest.writeString(selecteIcon);
        dest.writeString(unselecteIcon);
        // Passes the outer flags down to the nested Advertisement, which must implement Parcelable
        // for this call to compile.
        dest.writeParcelable(redirectDto, flags);
        dest.writeByte((byte) (firstPage ? 1 : 0));
        dest.writeByte((byte) (select ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MainTab> CREATOR = new Creator<MainTab>() {
        @Override
        public MainTab createFromParcel(Parcel in) {
            return new MainTab(in);
        }

        @Override
        public MainTab[] newArray(int size) {
            return new MainTab[size];
        }
    };
}
