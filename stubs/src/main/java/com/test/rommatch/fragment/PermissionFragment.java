// Stand-in for the ROM permission SDK's headless fragment: asks for runtime permissions, reports once, removes itself.
package com.test.rommatch.fragment;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.test.rommatch.util.PermissionUtil;

public class PermissionFragment extends Fragment {
    public static final int REQUEST_CODE = 1;

    private PermissionUtil.PermissionCallback callback;

    /**
     * Calls exactly one of onGranted / onDenied: at once when every permission is already held,
     * else after the system asked the user.
     */
    public void request(FragmentActivity activity, String[] permissions, PermissionUtil.PermissionCallback callback) {
        if (allGranted(activity, permissions)) {
            callback.onGranted();
            return;
        }
        this.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(this, "rommatch_permission").commitNowAllowingStateLoss();
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    private static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
