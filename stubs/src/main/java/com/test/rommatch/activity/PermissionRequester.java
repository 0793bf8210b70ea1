// Stand-in for the ROM permission SDK's PermissionRequester: runs a permission request and names the privileges.
package com.test.rommatch.activity;

import androidx.fragment.app.FragmentActivity;

import com.test.rommatch.entity.AutoPermission;
import com.test.rommatch.fragment.PermissionFragment;
import com.test.rommatch.util.PermissionUtil;

import java.util.List;

public class PermissionRequester {

    public interface ResultCallback {
        void onResult(int requestCode);
    }

    private FragmentActivity activity;

    public static PermissionRequester getInstance() {
        return new PermissionRequester();
    }

    /** AutoPermission items name no runtime permission, so the request asks for none of them. */
    public PermissionRequester with(FragmentActivity activity, List<AutoPermission> permissions) {
        this.activity = activity;
        return this;
    }

    /** Calls back once, with the fragment's request code, whatever the answer. */
    public void request(PermissionFragment fragment, ResultCallback callback) {
        fragment.request(activity, new String[0], new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted() {
                callback.onResult(PermissionFragment.REQUEST_CODE);
            }

            @Override
            public void onDenied() {
                callback.onResult(PermissionFragment.REQUEST_CODE);
            }
        });
    }

    public static String getPermissionName(int id) {
        switch (id) {
            case 1:
                return "悬浮窗";
            case 2:
                return "通知使用权";
            case 3:
                return "自启动";
            case 31:
                return "修改系统设置";
            case 32:
                return "锁屏显示";
            case 100:
                return "后台弹出界面";
            case -1:
                return "替换来电界面";
            default:
                return "";
        }
    }
}
