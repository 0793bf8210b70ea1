/*
 * Mutable holder built with no arguments and filled through setters. Until then both ints are 0,
 * name is null and granted is false.
 */
package com.obraren.callshow.bean;

/**
 * 修复工具中的一项权限
 */
public class PermissionItemInfo {

    private int permissionId;
    private int resId;
    private String name;
    private boolean granted;

    public int getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(int permissionId) {
        this.permissionId = permissionId;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }
}
