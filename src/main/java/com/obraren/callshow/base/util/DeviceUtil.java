/*
 * Thin checks over the RomUtils library. They sort vendor ROMs into a set with permission guidance
 * and a near-stock set, and Huawei and Vivo also get their own checks.
 */
package com.obraren.callshow.base.util;

import com.blankj.utilcode.util.RomUtils;

/**
 * 手机厂商 / ROM 判断
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    public static boolean isVivo() {
        return RomUtils.isVivo();
    }

    public static boolean isHuawei() {
        return RomUtils.isHuawei();
    }

    /**
     * 权限引导支持的厂商 ROM：MIUI / EMUI / ColorOS / Funtouch / Flyme
     */
    public static boolean isSupportedRom() {
        return RomUtils.isXiaomi() || RomUtils.isHuawei() || RomUtils.isOppo() || RomUtils.isVivo() || RomUtils.isMeizu();
    }

    /**
     * 接近原生的 ROM
     */
    public static boolean isCompatibleRom() {
        // Nokia is matched on the Build.MANUFACTURER string, ignoring case, rather than through
        // RomUtils.
        return RomUtils.isGoogle() || RomUtils.isSamsung() || RomUtils.isMotorola() || RomUtils.isSony()
                || RomUtils.isLenovo() || "nokia".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }
}
