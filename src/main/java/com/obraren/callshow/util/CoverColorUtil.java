/*
 * Picks placeholder colors from a fixed six-color table, either at random or stably by list
 * position.
 */
package com.obraren.callshow.util;

import com.obraren.callshow.base.util.RandomUtil;

/**
 * 封面加载前的占位色（深色系）
 */
public final class CoverColorUtil {

    private static final int[] COLORS = {0xFF2D3561, 0xFF3B2F63, 0xFF1F4E5F, 0xFF4A2545, 0xFF2E4057, 0xFF3D3B30};

    private CoverColorUtil() {
    }

    public static int randomColor() {
        return COLORS[RandomUtil.nextInt(COLORS.length)];
    }

    public static int colorAt(int position) {
        // abs then modulo maps any position into the table; for example, 7 and -7 both give index
        // 1, the second color.
        return COLORS[Math.abs(position) % COLORS.length];
    }
}
