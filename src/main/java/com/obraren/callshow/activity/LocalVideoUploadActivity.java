/*
 * Hosts the local-video call-show flow in one container, swapping fragments as the user moves from
 * making a video, to previewing it, to seeing the set result. A picked video path arrives through
 * onActivityResult and is kept in videoPath. A bus event of type 26 wraps a path into a local
 * video ThemeData and starts applyTheme, which checks permissions before opening a bottom-sheet
 * dialog. The dialog chooses between the default type and picked contacts and reads a ring option.
 * setTheme then hands the work to ThemeManager with one of two callbacks that hide the loading
 * view and show the complete fragment. The activity is registered on EventBus only between
 * onCreate and onDestroy, so events arrive only in that span.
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
import com.obraren.callshow.base.util.statusbar.StatusBarHelper;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.base.util.ToastUtil;
import com.obraren.callshow.bean.ContactInfo;
import com.obraren.callshow.guide.ThemeDialogHelper;
import com.obraren.callshow.dialog.SuccessfulSetupDialog;
import com.obraren.callshow.fragment.LocalVideoPlayFragment;
import com.obraren.callshow.fragment.LocalVideoSetCompleteFragment;
import com.obraren.callshow.fragment.MakeLocalCallShowFragment;
import com.obraren.callshow.util.ThemeManager;
import com.obraren.sceneadsdk.event.ScenePageEvent;

import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalVideoUploadActivity extends BaseActivity {
    /**
     * Request code matched in onActivityResult for the video pick; on RESULT_OK its "video_path"
     * extra becomes videoPath.
     */
    public static final int REQUEST_VIDEO = 1;

    /**
     * Theme built from the last type-26 event; setTheme passes it to ThemeManager, so applyTheme
     * has to run before any setTheme call.
     */
    private ThemeData themeData;
    /**
     * Contacts returned by the contact picker; null or empty makes setTheme take the default path
     * instead of the per-contact one. Confirm clears it when the contact type is no longer
     * checked.
     */
    private ArrayList<ContactInfo> selectedContacts;
    /**
     * Path of the picked video, given to both the preview and the complete fragment; while it is
     * empty, showSetCompleteFragment swaps nothing in.
     */
    private String videoPath;

    /**
     * Cached theme dialog. Close and confirm set it to null so the next showThemeSelectDialog
     * builds a fresh one, and onActivityResult reads it to reset the type choice after the contact
     * picker.
     */
    private BottomSheetDialog bottomSheet;

    /**
     * One handler shared by the dialog's close, confirm, guide-confirm and guide-overlay views,
     * told apart by view id.
     */
    private View.OnClickListener dialogClickListener;
    /**
     * Last ring choice made in the dialog, starting true; applyCurrentTheme and the
     * permission-guide result reuse it so a retry keeps the user's pick.
     */
    private boolean ringThemeSelected = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_local_video_play;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarHelper.setLightStatusBar(this, false);
        // Starts on the make fragment; later results and bus events replace whatever sits in
        // frame_container.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new MakeLocalCallShowFragment()).commitAllowingStateLoss();
    }

    /**
     * 开启设置主题的逻辑
     */
    private void applyTheme(ThemeData data) {
        this.themeData = data;
        // Without every permission the dialog is not shown here; a guide result with
        // REQUEST_CODE_GUIDE later resumes in onActivityResult by calling setTheme directly.
        if (!PermissionUtil.hasAllPermissions()) {
            PermissionUtil.requestPermissions(this);
        } else {
            showThemeSelectDialog(data);
        }

    }

    private void applyCurrentTheme() {
        // Retry entry handed to PermissionTipsDialog; it reapplies with the ring choice kept from
        // the dialog.
        setTheme(ringThemeSelected);
    }

    private void setTheme(boolean isRingTheme) {
        // 有选中需要设置铃声主题的联系人
        if (selectedContacts != null && !selectedContacts.isEmpty()) {
            showLoading("正在设置主题");
            ThemeManager.applyLocalContactTheme(this, themeData, isRingTheme, selectedContacts, this::onContactThemeSet);
        } else {
            showLoading("正在设置主题");
            ThemeManager.applyLocalThemeWithRingtone(this, themeData, isRingTheme, this::onDefaultThemeSet);
        }
    }

    private void onContactThemeSet(boolean success) {
        // Callback for the per-contact path: hides loading, then shows the complete fragment or a
        // retry toast.
        hideLoading();
        if (success) {
            onThemeSuccess();
        } else {
            ToastUtil.show("来电秀设置失败，请重试");
        }
    }

    private void onDefaultThemeSet(boolean success) {
        // Callback for the default path; onSetSuccess and onSetFailed each hide loading
        // themselves.
        if (success) {
            onSetSuccess();
        } else {
            onSetFailed();
        }
    }

    private void clearState() {

    }

    private void onSetFailed() {
        // showSetCompleteFragment(false) returns at once, so a failure leaves the current fragment
        // in place and only shows the toast.
        showSetCompleteFragment(false);
        hideLoading();
        ToastUtil.show("来电秀设置失败，请重试");
    }

    private void onSetSuccess() {
        SuccessfulSetupDialog.show(this);
        hideLoading();

        // Reports RESULT_OK to the caller that started this activity for a result, with extra
        // data1 set to 0.
        Intent intent = new Intent();
        intent.putExtra("data1", 0);
        setResult(RESULT_OK,intent);
        showSetCompleteFragment(true);
    }

    private void onThemeSuccess() {
        showSetCompleteFragment(true);
        SuccessfulSetupDialog.show(this);
        hideLoading();
        showSetCompleteFragment(true);
    }

    private void showSetCompleteFragment(boolean success) {
        // Nothing is swapped in on failure or when no video path was picked; otherwise the
        // complete fragment gets the path as its "path" argument.
        if (!success) {
            return;
        }
        if (!TextUtils.isEmpty(videoPath)) {
            Bundle bundle = new Bundle();
            bundle.putString("path", videoPath);
            LocalVideoSetCompleteFragment setCompleteFragment = new LocalVideoSetCompleteFragment();
            setCompleteFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, setCompleteFragment).commitAllowingStateLoss();
        }
    }

    /**
     * 展示主题设置Dialog
     */
    private void showThemeSelectDialog(final ThemeData data) {
        // Read before the block below turns the flag off, so it records whether the inline guide
        // shows on this open; onShow uses it to keep the second guide from appearing at the same
        // time.
        final boolean showGuideView = AppPreferences.isShowSetThemeGuide();
        // The dialog is built only while none is cached; reopening with bottomSheet still set only
        // calls show again.
        if (bottomSheet == null) {
            bottomSheet = new BottomSheetDialog(this);
            // Back presses and outside touches don't close it; the close and confirm buttons
            // dismiss it and clear bottomSheet.
            bottomSheet.setCancelable(false);
            bottomSheet.setCanceledOnTouchOutside(false);
            final View view = LayoutInflater.from(LocalVideoUploadActivity.this).inflate(R.layout.dialog_set_theme_select, null);
            final RadioGroup typeGroup = view.findViewById(R.id.radio_group_type);
            final RadioGroup ringGroup = view.findViewById(R.id.radio_group_ring);
            final RadioButton defaultTypeButton = view.findViewById(R.id.radio_type_default);
            ImageView closeBtn = view.findViewById(R.id.btn_close);
            TextView sureBtn = view.findViewById(R.id.btn_sure);

            final View guideView = view.findViewById(R.id.guide_view);

            // The inline guide shows at most once, because the flag is turned off as soon as it is
            // displayed.
            if (AppPreferences.isShowSetThemeGuide()) {
                guideView.setVisibility(View.VISIBLE);
                AppPreferences.setShowSetThemeGuide(false);
            } else {
                guideView.setVisibility(View.GONE);
            }
            View sureBtnGuide = view.findViewById(R.id.btn_sure_guide);
            TextView guideTips = view.findViewById(R.id.guide_tips);
            guideTips.setText(Html.fromHtml("再点击一下，设置<font color=\"#F7800E\">来电秀</font>"));
            // Choosing contacts asks for the contacts permission group and opens the picker, whose
            // answer comes back through onActivityResult; a denial flips the choice back to the
            // default type.
            typeGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.radio_type_default) {
                    // do nothing
                } else if (checkedId == R.id.radio_type_contact) {
                    PermissionUtil.requestPermission("android.permission-group.CONTACTS", LocalVideoUploadActivity.this, new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            DarkContactSelectActivity.startForResult(LocalVideoUploadActivity.this, true, DarkContactSelectActivity.REQUEST_CONTACTS);
                        }

                        @Override
                        public void onDenied() {
                            defaultTypeButton.setChecked(true);
                        }
                    });

                }
                // Every check change, including the default type, is reported to the analytics
                // helper.
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            });


            ringGroup.setOnCheckedChangeListener((group, checkedId) -> {
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            });
            dialogClickListener = v -> {
                switch (v.getId()) {
                    case R.id.btn_close:
                        // Dismiss only while the activity is alive; bottomSheet is nulled either
                        // way so the next open rebuilds the dialog.
                        if (!isFinishing() && !isDestroyed()) {
                            bottomSheet.dismiss();
                        }
                        bottomSheet = null;
                        break;
                    case R.id.btn_sure:
                    case R.id.btn_sure_guide:
                        // Contacts picked earlier count only while 联系人 is still checked.
                        if (typeGroup.getCheckedRadioButtonId() != R.id.radio_type_contact) {
                            selectedContacts = null;
                        }
                        // Permissions are checked again through the callback form, and the dialog
                        // is dismissed right after the request without waiting for the answer. A
                        // denial does nothing.
                        PermissionUtil.requestPermissions(this, new PermissionUtil.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                boolean isRingTheme = ringGroup.getCheckedRadioButtonId() == R.id.radio_ring_theme;
                                // Stored before setting so a later retry through applyCurrentTheme
                                // or the guide result reuses the same choice.
                                ringThemeSelected = isRingTheme;
                                // Even after a granted callback, setTheme runs only if every
                                // permission is now held; otherwise the plain request is issued
                                // again.
                                if (PermissionUtil.hasAllPermissions()) {
                                    setTheme(isRingTheme);
                                } else {
                                    PermissionUtil.requestPermissions(LocalVideoUploadActivity.this);
                                }
                            }

                            @Override
                            public void onDenied() {

                            }
                        });

                        if (!isFinishing() && !isDestroyed()) {
                            bottomSheet.dismiss();
                        }
                        bottomSheet = null;
                        break;
                }
            };
            closeBtn.setOnClickListener(dialogClickListener);
            sureBtn.setOnClickListener(dialogClickListener);
            sureBtnGuide.setOnClickListener(dialogClickListener);
            guideView.setOnClickListener(dialogClickListener);
            bottomSheet.setContentView(view);
            bottomSheet.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Shows the dialog guide once, and only on an open where the inline guide was
                    // not shown.
                    if (AppPreferences.isShowDialogGuide() && !showGuideView) {
                        ThemeDialogHelper.showGuide(LocalVideoUploadActivity.this, view);
                        AppPreferences.setShowDialogGuide(false);
                    }
                }
            });
            //透明背景
            Objects.requireNonNull(bottomSheet.getWindow()).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        }
        // Objects.requireNonNull above throws if the dialog has no window. The sheet is shown only
        // while the activity is alive, whether it was just built or reused.
        if (!isFinishing() && !isDestroyed()) {
            bottomSheet.show();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with unregister in onDestroy; onReceiveMessage gets bus events only between the
        // two.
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
        // Every result marks the tracker as returned, whatever the request code.
        ActivityResultTracker.setReturned(true);
        if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK) {
            // Null data or an empty path keeps the current fragment; otherwise the preview
            // fragment replaces it with the path as its "path" argument.
            if (data == null) {
                return;
            }
            videoPath = data.getStringExtra("video_path");
            if (!TextUtils.isEmpty(videoPath)) {
                Bundle bundle = new Bundle();
                bundle.putString("path", videoPath);
                Fragment callShowPlayFragment = new LocalVideoPlayFragment();
                callShowPlayFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, callShowPlayFragment).commitAllowingStateLoss();
            }
        } else if (resultCode == RESULT_OK && requestCode == PermissionUtil.REQUEST_CODE_GUIDE) {
            if (data == null) {
                return;
            }
            // When every permission is now held, setting resumes with the stored ring choice and
            // skips the dialog; otherwise PermissionTipsDialog offers applyCurrentTheme as the
            // retry.
            if (PermissionUtil.hasAllPermissions()) {
                setTheme(ringThemeSelected);
            } else {
                PermissionTipsDialog.show(this, this::applyCurrentTheme);
            }
        } else if (requestCode == DarkContactSelectActivity.REQUEST_CONTACTS && bottomSheet != null) {
            // The picker is opened from inside the dialog; a page recreated while it was open has
            // no sheet left to fill. A cancel, missing data or an empty list resets the type to
            // default.
            RadioButton defaultTypeButton = bottomSheet.findViewById(R.id.radio_type_default);
            if (resultCode == RESULT_OK && data != null) {
                // Replaces any earlier pick; setTheme uses this list when confirm runs with the
                // contact type still checked.
                selectedContacts = data.getParcelableArrayListExtra("contacts");
                if (selectedContacts == null || selectedContacts.isEmpty()) {
                    defaultTypeButton.setChecked(true);
                }
            } else {
                defaultTypeButton.setChecked(true);
            }
        }
    }

    /**
     * Delivered on the main thread, so the fragment and dialog calls here run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(ScenePageEvent event) {
        int action = event.getType();
        // Only types 16, 26 and 28 are handled; any other type is ignored.
        switch (action) {
            case 16:
                // Type 16 carries its result as the string "true"; any other value, null included,
                // shows the failure toast.
                if (TextUtils.equals(event.getData(), "true")) {
                    SuccessfulSetupDialog.show(this);
                } else {
                    ToastUtil.show("主题设置失败，请重试");
                }

                break;
            case 26:
                ThemeData customTheme = new ThemeData();
                // The id is the current time in milliseconds, so events landing in different
                // milliseconds get distinct ids. The event data becomes the video path.
                customTheme.setId(String.valueOf(System.currentTimeMillis()));
                customTheme.setLocal(true);
                customTheme.setTheme(true);
                customTheme.setType(ThemeData.TYPE_VIDEO);
                customTheme.setTitle("自定义主题");
                customTheme.setPath(event.getData());
                applyTheme(customTheme);
                break;
            case 28:
                // Type 28 returns the container to the make fragment.
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new MakeLocalCallShowFragment()).commitAllowingStateLoss();
                break;
        }
    }
}
