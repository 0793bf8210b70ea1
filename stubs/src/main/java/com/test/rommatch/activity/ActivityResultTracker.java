// Stand-in for the ROM permission SDK's result tracker: whether the app got back from the permission screen.
package com.test.rommatch.activity;

public final class ActivityResultTracker {
    private static boolean returned;

    private ActivityResultTracker() {
    }

    public static void setReturned(boolean isReturned) {
        returned = isReturned;
    }
}
