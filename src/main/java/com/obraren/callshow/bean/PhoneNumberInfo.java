/*
 * Field initializers make a new instance return "" rather than null for both fields.
 */
package com.obraren.callshow.bean;

/**
 * 号码归属地；未知时为空串
 */
public class PhoneNumberInfo {

    private String province = "";
    private String city = "";

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
