/*
 * Simply negates DeviceUtil.isSupportedRom, so changing that list changes this result.
 */
package com.obraren.callshow.base.util;

public final class RomUtil {

    private RomUtil() {
    }

    /**
     * 一键修复只支持权限引导支持的厂商 ROM
     */
    public static boolean isOneKeyFixUnsupported() {
        return !DeviceUtil.isSupportedRom();
    }
}
