/*
 * Plays a chosen video and lets the user apply it as a call-show theme, either for all calls or
 * for contacts picked in DarkContactSelectActivity. initData, or a REQUEST_VIDEO result, loads
 * LocalVideoPlayFragment into frame_container. An EventBus ScenePageEvent of type 26 builds a
 * local video ThemeData from the event's data and passes it to selectTheme, which opens the
 * bottom-sheet dialog. Confirming the dialog stores ringTheme and calls applyTheme; the
 * ThemeManager callback then hides loading, shows SuccessfulSetupDialog and swaps in
 * LocalVideoSetCompleteFragment. The fields theme, ringTheme and contacts are shared by the
 * dialog, onActivityResult and applyTheme, and applyTheme reads whatever values were last set.
 */
package com.obraren.callshow.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.test.rommatch.activity.ActivityResultTracker;
import com.test.rommatch.dialog.PermissionTipsDialog;
import com.test.rommatch.util.PermissionUtil;
import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.base.util.ToastUtil;
import com.obraren.callshow.base.util.statusbar.StatusBarHelper;
import com.obraren.callshow.bean.ContactInfo;
import com.obraren.callshow.guide.ThemeDialogHelper;
import com.obraren.callshow.dialog.SuccessfulSetupDialog;
import com.obraren.callshow.fragment.LocalVideoPlayFragment;
import com.obraren.callshow.fragment.LocalVideoSetCompleteFragment;
import com.obraren.callshow.util.ThemeManager;
import com.obraren.sceneadsdk.event.ScenePageEvent;

import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>title:Callshow </p>
 * <p>Description:制作完成播放页/p>
 */
public class CustomizeCallShowSuccessActivity extends BaseActivity {

    /**
     * Request code checked in onActivityResult; a RESULT_OK answer with a non-empty "video_path"
     * replaces the playing fragment with the new video.
     */
    public static final int REQUEST_VIDEO = 1;

    /**
     * Set by selectTheme and read by applyTheme, so it survives permission round trips such as the
     * REQUEST_CODE_GUIDE result.
     */
    private ThemeData theme;
    /**
     * Starts true and is overwritten when the dialog is confirmed; applyCurrentTheme and the
     * guide-permission result reapply with this stored choice.
     */
    private boolean ringTheme = true;
    /**
     * Null or empty means the theme is applied to all calls; a non-empty list routes applyTheme to
     * applyLocalContactTheme instead.
     */
    private ArrayList<ContactInfo> contacts;
    /**
     * One listener shared by close, confirm, confirm-guide and the guide view; it captures the
     * themeGroup of the sheet it was built for.
     */
    private View.OnClickListener dialogClickListener;
    /**
     * Built lazily by showThemeDialog and set back to null after confirm or close, so the next
     * call inflates a fresh sheet; onActivityResult treats null as having no sheet to fill.
     */
    private BottomSheetDialog themeDialog;
    /**
     * Set from the launching intent and from REQUEST_VIDEO results; showSetCompleteFragment needs
     * it non-empty to show the complete page.
     */
    private String videoPath; //视频路径

    @Override
    public int getLayoutId() {
        return R.layout.activity_local_video_play;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarHelper.setLightStatusBar(this, true);
        // With no "video_path" extra, nothing is placed in frame_container.
        videoPath = getIntent().getStringExtra("video_path");
        if (!TextUtils.isEmpty(videoPath)) {
            Bundle mBundle = new Bundle();
            mBundle.putString("path", videoPath);
            Fragment fragment = new LocalVideoPlayFragment();
            fragment.setArguments(mBundle);
            // commitAllowingStateLoss lets the replace run even after state has been saved,
            // accepting that it may be lost on restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();
        }
    }

     /**
     * 选择主题
     * @param theme 主题数据
     */
    private void selectTheme(ThemeData theme) {
        // Stored before the permission check so a later applyTheme, after the permission flow,
        // still has it.
        this.theme = theme;
        // 检查权限
        if (!PermissionUtil.hasAllPermissions()) {
            // Without all permissions no dialog opens from here; the REQUEST_CODE_GUIDE branch of
            // onActivityResult applies the theme directly instead.
            PermissionUtil.requestPermissions(this);
        } else {
            showThemeDialog(theme);
        }
    }

    /**
     * 使用当前设置主题
     */
    private void applyCurrentTheme() {
        // Method-reference target for PermissionTipsDialog; reuses the stored ringTheme.
        applyTheme(ringTheme);
    }


    /**
     * 应用theme
     *
     * @param ringTheme 铃声
     */
    private void applyTheme(boolean ringTheme) {
        // Both branches show the same loading text and differ only in the ThemeManager call and
        // its callback: contacts null or [] goes to applyLocalThemeWithRingtone and onThemeResult,
        // while two picked contacts go to applyLocalContactTheme and onContactThemeResult.
        if (contacts == null || contacts.isEmpty()) {
            showLoading("正在设置主题");
            ThemeManager.applyLocalThemeWithRingtone(this, theme, ringTheme,
                    this::onThemeResult);
        } else {
            showLoading("正在设置主题");
            ThemeManager.applyLocalContactTheme(this, theme,
                    ringTheme, contacts,
                     this::onContactThemeResult);
        }
    }

    /**
     * Callback for the contact path; unlike onThemeResult it sets no activity result, and on
     * failure it leaves the current fragment in place.
     */
    private void onContactThemeResult(boolean isSuccess) {
        hideLoading();
        if (isSuccess) {
           onSetupSuccessDialog();
        } else {
            ToastUtil.show("来电秀设置失败，请重试");
        }
    }

    /**
     * Callback for the all-calls path; on success it also reports RESULT_OK to the caller.
     */
    private void onThemeResult(boolean isSuccess)  {
        if (isSuccess) {
           onSetupSucceeded();
        } else {
            onSetupFailed();
        }
    }

    private void onSetupFailed() {
        // Passing false makes showSetCompleteFragment do nothing, so the play fragment stays.
        showSetCompleteFragment(false);
        hideLoading();
        ToastUtil.show("来电秀设置失败，请重试");
    }

    /**
     * 设置成功
     */
    private void onSetupSucceeded() {
        SuccessfulSetupDialog.show(this);
        hideLoading();
        Intent intent = new Intent();
        // The caller receives RESULT_OK with "data1" = 0 when this activity finishes.
        intent.putExtra("data1", 0);
        setResult(RESULT_OK, intent);
        showSetCompleteFragment(true);
    }
    private void onSetupSuccessDialog() {
        showSetCompleteFragment(true);
        SuccessfulSetupDialog.show(this);
        hideLoading();
        showSetCompleteFragment(true);
    }

    /**
     * Swaps only when success is true and a video path exists; otherwise frame_container is left
     * as it is.
     */
    private void showSetCompleteFragment(boolean success) {
        if (success && !TextUtils.isEmpty(videoPath)) {
            Bundle mBundle = new Bundle();
            mBundle.putString("path", videoPath);
            Fragment fragment = new LocalVideoSetCompleteFragment();
            fragment.setArguments(mBundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * 显示供选择弹窗
     *
     * @param theme 主题数据
     */
    private void showThemeDialog(ThemeData theme) {
        // Read before the guide branch below clears the flag, so onShow can still tell a
        // first-time user apart after the preference turns false.
        boolean isFirst = AppPreferences.isShowSetThemeGuide();
        if (themeDialog == null) {
            themeDialog = new BottomSheetDialog(this);
            // Back and outside touches do not dismiss the sheet; only close and confirm do.
            themeDialog.setCancelable(false);
            themeDialog.setCanceledOnTouchOutside(false);
            // widget
            View dialogView = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_set_theme_select, null);
            RadioGroup typeGroup = dialogView.findViewById(R.id.radio_group_type);
            RadioGroup themeGroup = dialogView.findViewById(R.id.radio_group_ring);
            RadioButton defaultBtn = dialogView.findViewById(R.id.radio_type_default);
            ImageView close = dialogView.findViewById(R.id.btn_close);
            TextView sure = dialogView.findViewById(R.id.btn_sure);
            View guideView = dialogView.findViewById(R.id.guide_view);
            //第一次使用引导首发功能的用户
            if (AppPreferences.isShowSetThemeGuide()) {
                guideView.setVisibility(View.VISIBLE);
                AppPreferences.setShowSetThemeGuide(false);
            } else {
                guideView.setVisibility(View.GONE);
            }
            View sureGuide = dialogView.findViewById(R.id.btn_sure_guide);
            TextView guideTips = dialogView.findViewById(R.id.guide_tips);
            // Html.fromHtml colours part of the tip text.
            guideTips.setText(Html.fromHtml("再点击一下，设置<font color=\"#F7800E\">来电秀</font>"));
            // listener
            typeGroup.setOnCheckedChangeListener((group, checkedId) -> {
                // Choosing default leaves contacts untouched; onThemeDialogClick clears them at
                // confirm when the contact option is not checked.
                if (checkedId == R.id.radio_type_default) {
                    // 默认 不存在分支操作
                } else if (checkedId == R.id.radio_type_contact) {

                    // 联系人来电秀
                    PermissionUtil.requestPermission("android.permission-group.CONTACTS", this, new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // 选择联系人
                            DarkContactSelectActivity.startForResult(
                                    CustomizeCallShowSuccessActivity.this,
                                    true,
                                    DarkContactSelectActivity.REQUEST_CONTACTS);
                        }

                        @Override
                        public void onDenied() {
                            defaultBtn.setChecked(true);
                        }
                    });
                }
                // Analytics tracking runs after every check change, including reverts.
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            });
            themeGroup.setOnCheckedChangeListener((group, checkedId) -> {
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            });
            dialogClickListener = (v) -> onThemeDialogClick(themeGroup, v);
            close.setOnClickListener(dialogClickListener);
            sure.setOnClickListener(dialogClickListener);
            sureGuide.setOnClickListener(dialogClickListener);
            guideView.setOnClickListener(dialogClickListener);

            themeDialog.setContentView(dialogView);
            // The dialog guide starts only while its preference allows it and isFirst was false,
            // so it is skipped on the opening that shows the first-use overlay.
            themeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (AppPreferences.isShowDialogGuide() && !isFirst) {
                        ThemeDialogHelper.showGuide(CustomizeCallShowSuccessActivity.this, dialogView);
                        AppPreferences.setShowDialogGuide(false);
                    }
                }
            });
            // Clears the bottom-sheet container background so the inflated layout's own shape
            // shows; requireNonNull throws if the dialog has no window.
            Objects.requireNonNull(themeDialog.getWindow())
                    .findViewById(R.id.design_bottom_sheet)
                    .setBackgroundResource(android.R.color.transparent);
        }
        // Showing a dialog on a finishing or destroyed activity fails, so it is skipped then.
        if (!isFinishing() && !isDestroyed()) {
            themeDialog.show();
        }
    }

    /**
     * 处理弹窗点击事件
     *
     * @param v view
     */
    private void onThemeDialogClick(RadioGroup themeGroup, View v) {
        // Confirm and confirm-guide share the apply path; close only dismisses the sheet.
        switch (v.getId()) {
            case R.id.btn_sure:
            case R.id.btn_sure_guide:
                // Contacts picked earlier count only while 联系人 is still checked.
                if (!themeDialog.<RadioButton>findViewById(R.id.radio_type_contact).isChecked()) {
                    contacts = null;
                }
                // The sheet is dismissed and nulled right after this call, so the callback reads
                // the captured themeGroup rather than themeDialog.
                PermissionUtil.requestPermissions(this,
                        new PermissionUtil.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                // Ring is chosen only when radio_ring_theme is checked; any other
                                // checked id gives false.
                                boolean isRing = themeGroup.getCheckedRadioButtonId() == R.id.radio_ring_theme;
                                ringTheme = isRing;
                                // Rechecks all permissions; if any are missing it goes through the
                                // guide request, whose REQUEST_CODE_GUIDE result applies the
                                // stored ringTheme.
                                if (PermissionUtil.hasAllPermissions()) {
                                    applyTheme(isRing);
                                } else {
                                    PermissionUtil.requestPermissions(CustomizeCallShowSuccessActivity.this);
                                }
                            }

                            @Override
                            public void onDenied() {
                            }
                        });
                if (!isFinishing() && !isDestroyed()) {
                    themeDialog.dismiss();
                }
                // Nulling forces a fresh sheet next time and makes the REQUEST_CONTACTS branch
                // skip.
                themeDialog = null;
                break;
            case R.id.btn_close:
                if (!isFinishing() && !isDestroyed()) {
                    themeDialog.dismiss();
                }
                themeDialog = null;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the activity's life so posts from other pages, such as the picker's type
        // 16 event, reach onReceiveMessage; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Marks that a result came back, whatever the request code.
        ActivityResultTracker.setReturned(true);
        if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK) {
            if (data != null) {
                videoPath = data.getStringExtra("video_path");
                if (!TextUtils.isEmpty(videoPath)) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("path", videoPath);
                    Fragment fragment = new LocalVideoPlayFragment();
                    fragment.setArguments(mBundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == PermissionUtil.REQUEST_CODE_GUIDE) {
            if (data != null) {
                if (PermissionUtil.hasAllPermissions()) {
                    // 去应用主题
                    applyTheme(ringTheme);
                } else {
                    PermissionTipsDialog.show(this, this::applyCurrentTheme);
                }
            }
        } else if(requestCode == DarkContactSelectActivity.REQUEST_CONTACTS && themeDialog != null){
            // The radio button is looked up through themeDialog; a page recreated while the picker
            // was open has no sheet left to fill.
            RadioButton defaultBtn = themeDialog.findViewById(R.id.radio_type_default);
            // A missing or empty list, a cancel, or a null intent all revert the radio to default;
            // otherwise contacts keeps the picked list for the next confirm.
            if(resultCode == RESULT_OK && data != null) {
                contacts = data.getParcelableArrayListExtra("contacts");
                if (this.contacts == null || this.contacts.isEmpty()) {
                    defaultBtn.setChecked(true);
                }
            } else {
                defaultBtn.setChecked(true);
            }
        }
    }

    /**
     * Delivered on the main thread, so finish, dialogs and toasts run on the UI thread whichever
     * thread posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(ScenePageEvent scenePageEvent) {
        switch (scenePageEvent.getType()) {
            case 28:
                finish();
                break;
            // DarkContactSelectActivity posts type 16 after applying a contact theme, with data
            // "true" or "false".
            case 16:
                if (TextUtils.equals(scenePageEvent.getData(), "true")) {
                    SuccessfulSetupDialog.show(this);
                } else {
                    ToastUtil.show("主题设置失败，请重试");
                }
                break;
            case 26:
                // 选择主题
                ThemeData themeData =  new ThemeData();
                // Current time in milliseconds gives a new id per millisecond.
                themeData.setId(String.valueOf(System.currentTimeMillis()));
                themeData.setTheme(true);
                themeData.setLocal(true);
                themeData.setType(ThemeData.TYPE_VIDEO);
                themeData.setTitle("自定义主题");
                // The event's data string is used as the video path.
                themeData.setPath(scenePageEvent.getData());
                selectTheme(themeData);
                break;
            default:
                break;
        }
    }

}
