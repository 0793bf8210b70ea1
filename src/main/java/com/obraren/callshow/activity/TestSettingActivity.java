/*
 * Test-only screen that shows the device id, channel id and version code, along with a switch for
 * the test environment, and lets them be edited and saved to preferences. Saving requires an
 * integer version code. If the environment, channel or version differs from the stored values, the
 * cached tab icon data is cleared. New values take effect after a restart, as the toast says.
 */
package com.obraren.callshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.base.util.ChannelUtil;
import com.obraren.callshow.base.util.DeviceInfoUtil;
import com.obraren.callshow.base.util.statusbar.StatusBarHelper;
import com.obraren.callshow.util.EnvUtil;
import com.obraren.callshow.view.CommonActionBar;
import com.obraren.callshow.view.SettingItemSwitchView;
import com.obraren.outsidesdk.ui.activity.OutsideDemoActivity;

public class TestSettingActivity extends BaseActivity {
    @BindView(R.id.edt_device_id)
    EditText mEdtDeviceId;
    @BindView(R.id.edt_channel_id)
    EditText mEdtChannelId;
    @BindView(R.id.edt_version_code)
    EditText mEdtVersionCode;
    @BindView(R.id.item_switch_environment)
    SettingItemSwitchView mItemSwitchEnvironment;
    @BindView(R.id.action_bar)
    CommonActionBar mActionBar;

    @BindView(R.id.tv_outside_demo)
    TextView tvOutsideDemo;

    @BindView(R.id.btn_sure)
    TextView mBtnSure;

    @Override
    public int getLayoutId() {
        return R.layout.activity_test_setting;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarHelper.setLightStatusBar(this, false);
        initViews();
    }

    private void initViews() {
        initActionBar();
        mEdtDeviceId.setText(DeviceInfoUtil.getDeviceId(this));
        mEdtChannelId.setText(ChannelUtil.getChannel());
        mEdtVersionCode.setText(String.valueOf(DeviceInfoUtil.getVersionCode(this)));
        mItemSwitchEnvironment.setChecked(EnvUtil.isTestEnv());
        // Every click on this screen is routed to the single onClick switch. Clicks on the
        // environment switch fall to the default branch, and its checked state is read only when
        // saving.
        mItemSwitchEnvironment.setOnClickListener(this::onClick);
        tvOutsideDemo.setOnClickListener(this::onClick);
        mBtnSure.setOnClickListener(this::onClick);
    }

    private void initActionBar() {
        mActionBar.setTitle("修改测试信息");
        // The back button's clicks also reach onClick and are matched there by id.
        mActionBar.setBackButtonOnClickListener(this::onClick);
    }

    private void saveSettings() {
        // The version field must hold an integer; otherwise nothing is saved.
        int versionCode;
        try {
            versionCode = Integer.parseInt(mEdtVersionCode.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "版本号须为整数", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean requestTab = false;
        // A change to the device id alone does not clear the tab icon cache. The channel and
        // version are compared after trimming, while the environment is compared directly with the
        // switch state.
        if (EnvUtil.isTestEnv() != mItemSwitchEnvironment.isChecked()
                || !TextUtils.equals(AppPreferences.getChannelId(), mEdtChannelId.getText().toString().trim())
                || !TextUtils.equals(String.valueOf(AppPreferences.getVersionCode()), mEdtVersionCode.getText().toString().trim())) {
            requestTab = true;
        }

        if (requestTab) {
            //值有修改，清除缓存的tab图标数据
            AppPreferences.putObject("tabIconData", null);
        }

        // The device id is saved as typed, while the channel id is trimmed first.
        AppPreferences.setDeviceId(mEdtDeviceId.getText().toString());
        AppPreferences.setChannelId(mEdtChannelId.getText().toString().trim());
        AppPreferences.setVersionCode(versionCode);
        EnvUtil.setTestEnv(mItemSwitchEnvironment.isChecked());
        Toast.makeText(this, "修改成功，请自行杀死进程再重启", Toast.LENGTH_SHORT).show();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_outside_demo:
                // Opens the demo screen on top of this one without closing it.
                startActivity(new Intent(TestSettingActivity.this, OutsideDemoActivity.class));
                break;
            case R.id.btn_sure:
                saveSettings();
                break;
            default:
        }
    }
}
