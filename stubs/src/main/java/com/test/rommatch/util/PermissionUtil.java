// Stand-in for the ROM permission SDK's PermissionUtil: the app's runtime permissions and special privileges.
package com.test.rommatch.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.Utils;
import com.imusic.ringshow.accessibilitysuper.permissionfix.PermissionOpsUtil;
import com.test.rommatch.activity.PermissionGuideActivity;
import com.test.rommatch.fragment.PermissionFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PermissionUtil {
    /** The request code of the permission guide screen. */
    public static final int REQUEST_CODE_GUIDE = 100;

    /** Special privileges: overlay, notification access, auto start, write settings, lock screen, background pop-up. */
    private static final int[] PRIVILEGES = {1, 2, 3, 31, 32, 100};

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    private PermissionUtil() {
    }

    /** The runtime permissions the app needs, by group label, as this Android version names them. */
    public static Map<String, List<String>> getPermissionGroups() {
        Map<String, List<String>> groups = new LinkedHashMap<>();
        groups.put("电话", Collections.singletonList(Manifest.permission.READ_PHONE_STATE));
        groups.put("通讯录", Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS));
        List<String> storage = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            storage.add(Manifest.permission.READ_MEDIA_VIDEO);
            storage.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            storage.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            storage.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        groups.put("存储", storage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            groups.put("通知", Collections.singletonList(Manifest.permission.POST_NOTIFICATIONS));
        }
        return groups;
    }

    /** Every runtime permission of {@link #getPermissionGroups()}. */
    public static List<String> getRuntimePermissions() {
        List<String> permissions = new ArrayList<>();
        for (List<String> group : getPermissionGroups().values()) {
            permissions.addAll(group);
        }
        return permissions;
    }

    public static boolean isPermissionGranted(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the whole runtime set; onGranted at once when it is already held. */
    public static void requestPermissions(FragmentActivity activity, PermissionCallback callback) {
        requestPermissions(getRuntimePermissions().toArray(new String[0]), activity, callback);
    }

    public static void requestPermissions(String[] permissions, FragmentActivity activity, PermissionCallback callback) {
        new PermissionFragment().request(activity, permissions, callback);
    }

    /** Asks for a permission group; the contacts group means reading and writing contacts. */
    public static void requestPermission(String group, FragmentActivity activity, PermissionCallback callback) {
        String[] permissions = Manifest.permission_group.CONTACTS.equals(group)
                ? new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}
                : new String[]{group};
        requestPermissions(permissions, activity, callback);
    }

    /**
     * Opens the permission guide for result {@link #REQUEST_CODE_GUIDE}; its "完成" answers
     * RESULT_OK with an Intent.
     */
    public static void requestPermissions(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PermissionGuideActivity.class), REQUEST_CODE_GUIDE);
    }

    /** The runtime set, the overlay and notification access are all granted. */
    public static boolean hasAllPermissions() {
        Context context = Utils.getApp();
        for (String permission : getRuntimePermissions()) {
            if (!isPermissionGranted(permission, context)) {
                return false;
            }
        }
        return PermissionOpsUtil.getPermissionState(context, 1, 2) == PermissionOpsUtil.GRANTED
                && PermissionOpsUtil.getPermissionState(context, 2, 2) == PermissionOpsUtil.GRANTED;
    }

    /** Each special privilege id → granted. */
    public static Map<Integer, Boolean> getPrivilegeStates(Context context) {
        Map<Integer, Boolean> states = new LinkedHashMap<>();
        for (int id : PRIVILEGES) {
            states.put(id, PermissionOpsUtil.getPermissionState(context, id, 2) == PermissionOpsUtil.GRANTED);
        }
        return states;
    }

    public static boolean isAllPrivilegeGranted() {
        return !getPrivilegeStates(Utils.getApp()).containsValue(false);
    }

    /** The app can replace the call screen from Android 6 on. */
    public static boolean isCallPageSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** There is no fix automation: the user opens each privilege from the guide screen. */
    public static void startOneKeyFix(Activity activity, boolean oneKey) {
        activity.startActivity(new Intent(activity, PermissionGuideActivity.class));
    }
}
