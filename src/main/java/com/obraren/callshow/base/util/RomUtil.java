package com.obraren.callshow.base.util;

public final class RomUtil {

    private RomUtil() {
    }

    /**
     * 一键修复需要该 ROM 的无障碍自动化脚本；本应用没有任何 ROM 的脚本，所以总是不支持
     */
    public static boolean isOneKeyFixUnsupported() {
        return true;
    }
}
