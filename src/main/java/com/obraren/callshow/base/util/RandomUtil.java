/*
 * Draws numbers from one shared Random.
 */
package com.obraren.callshow.base.util;

import java.util.Random;

public final class RandomUtil {

    private static final Random RANDOM = new Random();

    private RandomUtil() {
    }

    /**
     * [0, bound)
     */
    public static int nextInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    /**
     * [from, toExclusive)
     */
    public static int nextInt(int from, int toExclusive) {
        // For example, from 3 and toExclusive 7 gives 3 + nextInt(4), so 3 to 6; toExclusive must
        // exceed from, or Random throws IllegalArgumentException.
        return from + RANDOM.nextInt(toExclusive - from);
    }
}
