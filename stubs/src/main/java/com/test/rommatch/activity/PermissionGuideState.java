// Stand-in for the ROM permission SDK's guide state: whether the app has a permission guide under way.
package com.test.rommatch.activity;

public final class PermissionGuideState {
    private static boolean active;

    private PermissionGuideState() {
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }
}
