/*
 * A mutable Parcelable for one address-book contact, plus its call-show state and a selection flag
 * for lists. The public constructor sets only id, name and number, so state starts at 0, theme at
 * null and isSelect at false until the setters run.
 */
package com.obraren.callshow.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 通讯录联系人，附带其来电秀状态
 */
public class ContactInfo implements Parcelable {

    private String contactId;
    private String name;
    private String phoneNum;
    /**
     * 1 = 已设置来电秀
     */
    private int state;
    /**
     * 已设置的来电秀标题
     */
    private String theme;
    private boolean isSelect;

    public ContactInfo(String contactId, String name, String phoneNum) {
        this.contactId = contactId;
        this.name = name;
        this.phoneNum = phoneNum;
    }

    /**
     * Reads the six fields in the exact order writeToParcel writes them; the boolean travels as
     * one byte, and any nonzero value means true.
     */
    protected ContactInfo(Parcel in) {
        contactId = in.readString();
        name = in.readString();
        phoneNum = in.readString();
        state = in.readInt();
        theme = in.readString();
        isSelect = in.readByte() != 0;
    }

    public String getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * 索引字母：名字首字母 A-Z，其余为 #
     */
    public String getIndexLetter() {
        // Null and empty names both go to the # group.
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        // Only the first char is checked: "alice" gives "A", while a name starting with a Chinese
        // character, a digit, or an accented letter such as "é" (upper-cased to "É") falls outside
        // A-Z and gives "#".
        char c = Character.toUpperCase(name.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactId);
        dest.writeString(name);
        dest.writeString(phoneNum);
        dest.writeInt(state);
        dest.writeString(theme);
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
}
