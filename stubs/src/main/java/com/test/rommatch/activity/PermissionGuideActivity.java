// Stand-in for the ROM permission SDK's guide screen: lists what is missing and opens each permission's settings.
package com.test.rommatch.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.imusic.ringshow.accessibilitysuper.permissionfix.PermissionOpsUtil;
import com.imusic.ringshow.accessibilitysuper.util.PermissionConfig;
import com.test.rommatch.fragment.PermissionFragment;
import com.test.rommatch.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds its screen in code: a title, a list of what is still missing and a "完成" button that
 * answers RESULT_OK and closes. Each onResume rebuilds the list through showMissing: one row asks
 * for every runtime permission not yet granted and rebuilds the list after the answer. Each
 * special privilege that is not granted gets its own row; ids 1, 2 and 31 open their own settings
 * screen, and the rest open the app's details page with a "已开启" button that stores the privilege's
 * flag. An empty list shows one all-set line.
 */
public class PermissionGuideActivity extends FragmentActivity {
    private LinearLayout items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText("开启以下权限，来电秀才能正常显示");
        root.addView(title);
        items = new LinearLayout(this);
        items.setOrientation(LinearLayout.VERTICAL);
        root.addView(items);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent());
            finish();
        });
        root.addView(done);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(root);
        setContentView(scrollView);
    }

    /** Rebuilt on every return, e.g. from a settings screen. */
    @Override
    protected void onResume() {
        super.onResume();
        showMissing();
    }

    private void showMissing() {
        items.removeAllViews();
        List<String> labels = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (Map.Entry<String, List<String>> group : PermissionUtil.getPermissionGroups().entrySet()) {
            for (String permission : group.getValue()) {
                if (!PermissionUtil.isPermissionGranted(permission, this)) {
                    missing.add(permission);
                    if (!labels.contains(group.getKey())) {
                        labels.add(group.getKey());
                    }
                }
            }
        }
        if (!missing.isEmpty()) {
            addItem(TextUtils.join("、", labels), v -> new PermissionFragment().request(this,
                    missing.toArray(new String[0]), new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            showMissing();
                        }

                        @Override
                        public void onDenied() {
                            showMissing();
                        }
                    }), null);
        }
        for (Map.Entry<Integer, Boolean> privilege : PermissionUtil.getPrivilegeStates(this).entrySet()) {
            if (!privilege.getValue()) {
                addPrivilege(privilege.getKey());
            }
        }
        if (items.getChildCount() == 0) {
            TextView allSet = new TextView(this);
            allSet.setText("权限已全部开启");
            items.addView(allSet);
        }
    }

    /**
     * Overlay, notification access and write settings have their own settings screens; the others
     * only the app's details page, so the user confirms them with "已开启".
     */
    private void addPrivilege(int id) {
        Uri app = Uri.parse("package:" + getPackageName());
        Intent intent;
        View.OnClickListener confirm = null;
        switch (id) {
            case 1:
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, app);
                break;
            case 2:
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                break;
            case 31:
                intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, app);
                break;
            default:
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app);
                confirm = v -> {
                    PermissionConfig.getInstance(this).putBoolean(PermissionOpsUtil.getFlagKey(id), true);
                    showMissing();
                };
                break;
        }
        addItem(PermissionRequester.getPermissionName(id), v -> startActivity(intent), confirm);
    }

    private void addItem(String name, View.OnClickListener open, View.OnClickListener confirm) {
        LinearLayout row = new LinearLayout(this);
        TextView label = new TextView(this);
        label.setText(name);
        row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button openButton = new Button(this);
        openButton.setText("去开启");
        openButton.setOnClickListener(open);
        row.addView(openButton);
        if (confirm != null) {
            Button confirmButton = new Button(this);
            confirmButton.setText("已开启");
            confirmButton.setOnClickListener(confirm);
            row.addView(confirmButton);
        }
        items.addView(row);
    }
}
