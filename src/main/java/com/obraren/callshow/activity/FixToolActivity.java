/*
 * Permission repair screen that lists the app's required permissions in a not-granted group and a
 * granted group, and offers a one-key repair panel and an FAQ entry. Tapping a row stores it in
 * selectedPermission and opens its system setting. On return, onResume calls
 * checkPermissionResult, which either rebuilds the list or, while the state still reads as not
 * granted, asks the user by dialog. A confirmation writes a per-permission flag into
 * PermissionConfig. The static oneKeyMode flag, taken from the launch Intent and cleared by the
 * one-key button, decides whether the one-key panel and FAQ bubble show.
 */
package com.obraren.callshow.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.imusic.ringshow.accessibilitysuper.manager.OneKeyFixManager;
import com.imusic.ringshow.accessibilitysuper.permissionfix.PermissionOpsUtil;
import com.imusic.ringshow.accessibilitysuper.util.PermissionConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.test.rommatch.activity.PermissionRequester;
import com.test.rommatch.entity.AutoPermission;
import com.test.rommatch.fragment.PermissionFragment;
import com.test.rommatch.util.PermissionUtil;
import com.obraren.callshow.R;
import com.obraren.callshow.adapter.PermissionAdapter;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.util.statusbar.StatusBarHelper;
import com.obraren.callshow.base.util.DensityUtil;
import com.obraren.callshow.base.util.RomUtil;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.base.util.ResumeUtil;
import com.obraren.callshow.bean.PermissionItemInfo;
import com.obraren.callshow.util.ActivityNavigator;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.callshow.util.CallPageUtil;
import com.obraren.callshow.view.CommonActionBar;
import com.obraren.callshow.view.OnekeyFixConstraintLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description: 修复工具页面
 */
public class FixToolActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.action_bar)
    CommonActionBar mActionBar;

    @BindView(R.id.expand_list_view)
    ExpandableListView mExpandListView;

    @BindView(R.id.view_one_key)
    OnekeyFixConstraintLayout mOneKeyView;

    @BindView(R.id.view_all_permissions_allow)
    View mAllPermissionsAllowView;

    @BindView(R.id.tv_faq_bubble)
    TextView mFaqBubble;

    @BindView(R.id.circle_out)
    View mOneKeyBtn;

    @BindView(R.id.view_fling_up)
    TextView mFlyingUpTv;

    @BindView(R.id.fix_line_dash_iv)
    ImageView mLineDashIv;

    @BindView(R.id.btn_set_call_show)
    TextView mBtnSetCallshow;

    @BindView(R.id.one_key_fix_layout)
    View mOneKeyFixView;

    @BindView(R.id.one_key_fix_tv)
    TextView mOnKeyFixTv;

    @BindView(R.id.one_key_tips_tv)
    TextView mOnKeyTipsTv;

    @BindView(R.id.fix_bottom_view)
    ImageView mFixBottomView;

    // 是否为一键修复模式
    public static boolean oneKeyMode;

    /**
     * Created in initViewState and refilled by refreshPermissionList, which needs it to exist, so
     * initViewState must have run first.
     */
    private PermissionAdapter permissionAdapter;

    // 虚线闪烁动画
    private ValueAnimator lineAnimator;

    // 当前点击修复权限
    private PermissionItemInfo selectedPermission;



    @Override
    public int getLayoutId() {
        return R.layout.activity_fix_tool;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarHelper.setLightStatusBar(this, false);
        // Starts PermissionRequester with an empty permission list; its result is routed to
        // onRequestResult.
        PermissionRequester.getInstance().with(this, new ArrayList<AutoPermission>(1)).request(new PermissionFragment(), requestCode -> FixToolActivity.onRequestResult(requestCode));
        // Defaults to one-key mode, and only an explicit onekey extra switches it off. Being
        // static, the value is shared across instances and holds until the next initData or a
        // circle_out tap.
        oneKeyMode = true;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("onekey")) {
            oneKeyMode = intent.getBooleanExtra("onekey",true);
        }
        initViewState();
        initOneKeyTips();
        StatisticsUtil.trackPageView("\u4fee\u590d\u5de5\u5177", "");

    }

    private static void onRequestResult(int requestCode) {
    }

    private void initOneKeyTips() {
        mFixBottomView.setOnClickListener(this);
        SpannableStringBuilder tips=new SpannableStringBuilder("\u4e3a\u60a8\u81ea\u52a8\u89e3\u51b399%\u6743\u9650\u95ee\u9898");
        ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(Color.parseColor("#EE4365"));
        // Colours characters 6 to 8, the 99% part of the tips text, in the accent red.
        // INCLUSIVE_EXCLUSIVE makes text inserted at the span's start take the colour and text at
        // its end not.
        tips.setSpan(foregroundColorSpan,6,9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mOnKeyTipsTv.setText(tips);
        mOnKeyFixTv.setOnClickListener(this);
    }

    /**
     * Rebuilds both groups from current states and re-attaches the adapter. It runs on each resume
     * through checkPermissionResult, and after either dialog button.
     */
    private void refreshPermissionList() {
        List<String> titles = new ArrayList<>();
        List<List<PermissionItemInfo>> lists = new ArrayList<>();
        List<PermissionItemInfo> openItems = new ArrayList<>();
        List<PermissionItemInfo> unOpenItems = new ArrayList<>();

        Map<Integer, Boolean> permissions = PermissionUtil.getPrivilegeStates(FixToolActivity.this);

        // Each id from getPrivilegeStates is re-read through buildPermissionInfo, so the group is
        // chosen by that method's grant test, not by the map's Boolean value.
        for (Map.Entry<Integer, Boolean> entry : permissions.entrySet()) {
            PermissionItemInfo info = buildPermissionInfo(entry.getKey());
            if (info.isGranted()) {//已开启权限
                openItems.add(info);
            } else {//未开启权限
                unOpenItems.add(info);
            }
        }
        // Adds a synthetic row with id -1 for the call page setting. Its state comes from
        // CallPageUtil rather than PermissionOpsUtil, and onPermissionClick recognises it by that
        // id.
        if (PermissionUtil.isCallPageSupported()) {
            //替换来电界面
            PermissionItemInfo info = new PermissionItemInfo();
            info.setPermissionId(-1);
            info.setResId(R.mipmap.ic_permission_list_background_jump);
            info.setName("\u66ff\u6362\u6765\u7535\u754c\u9762");
            if (CallPageUtil.isEnabled(this)) {
                info.setGranted(true);
                openItems.add(info);
            } else {
                info.setGranted(false);
                unOpenItems.add(info);
            }
        }


        // Not-granted items come first. An empty group gets neither a title nor a list, so with
        // everything granted there is only one group, and group indices shift to match.
        if (!unOpenItems.isEmpty()) {
            titles.add("\u672a\u5f00\u542f");
            lists.add(unOpenItems);
        }

        if (!openItems.isEmpty()) {
            titles.add("\u5df2\u5f00\u542f");
            lists.add(openItems);
        }
        permissionAdapter.setData(titles, lists);
        mExpandListView.setAdapter(permissionAdapter);

        // Every group is expanded; the group click listener consumes clicks, so the groups stay
        // expanded.
        for (int i = 0; i < permissionAdapter.getGroupCount(); i++) {
            mExpandListView.expandGroup(i);
        }

        // The dash line is sized 500 ms later, after the list has had time to lay out, using the
        // not-granted count captured now.
        mExpandListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLineDashHeight(unOpenItems.size());
            }
        }, 500);


    }


    /**
     * Builds a row for a permission id. The grant state uses the same getPermissionState test as
     * checkPermissionResult, and each of the six known ids gets an icon and label. Any other id
     * gets neither set.
     */
    private PermissionItemInfo buildPermissionInfo(int permissionId) {
        PermissionItemInfo info = new PermissionItemInfo();
        info.setPermissionId(permissionId);
        info.setGranted(PermissionOpsUtil.getPermissionState(this, permissionId, 2) == 3);
        switch (permissionId) {
            case 1:
                info.setResId(R.mipmap.ic_permission_list_float);
                info.setName("\u5c55\u793a\u6765\u7535\u89c6\u9891");
                break;
            case 2:
                info.setResId(R.mipmap.ic_permission_list_notification);
                info.setName("\u8bfb\u53d6\u6765\u7535\u901a\u77e5");
                break;
            case 100:
                info.setResId(R.mipmap.ic_permission_list_background_jump);
                info.setName("\u5141\u8bb8\u540e\u53f0\u5f39\u51fa\u754c\u9762");
                break;
            case 3:
                info.setResId(R.mipmap.ic_permission_list_launch);
                info.setName("\u4fdd\u6301\u6765\u7535\u79c0\u6b63\u5e38\u542f\u52a8");
                break;
            case 31:
                info.setResId(R.mipmap.ic_permission_list_audio);
                info.setName("\u4fee\u6539\u624b\u673a\u6765\u7535\u94c3\u58f0");
                break;
            case 32:
                info.setResId(R.mipmap.ic_lockscreen);
                info.setName("\u9501\u5c4f\u5c55\u793a\u6765\u7535\u79c0");
                break;
        }
        return info;
    }


    /**
     * Stretches the dashed line over the not-granted group: the adapter's group height plus 60 dp
     * per item. For example, a 120 px group height at 3x density with 2 items gives 120 + 2 * 180
     * = 480 px. With no items the line is hidden and no animation starts. The early null return
     * covers a view that is gone by the time this delayed call runs.
     */
    private void updateLineDashHeight(int unOpenCount) {
        if (mLineDashIv == null) return;
        if (unOpenCount > 0) {
            int groupHeight = permissionAdapter.getGroupHeight();
            int offset = DensityUtil.dp2px(FixToolActivity.this, 60);
            groupHeight = groupHeight + unOpenCount * offset;
            mLineDashIv.getLayoutParams().height = groupHeight;
            mLineDashIv.requestLayout();
            startLineAnimation();
        } else {
            mLineDashIv.setVisibility(View.GONE);
        }
    }

    private void startLineAnimation() {
        if (lineAnimator == null) {
            // Created once and reused. The keyframes 0,1,0,1,0,1,0 over 8000 ms give three
            // fade-in/fade-out cycles of about 2.7 s per run, repeated without end.
            lineAnimator = ValueAnimator.ofFloat(0f, 1f, 0f, 1f, 0f, 1f, 0f);
            lineAnimator.setDuration(8000);
            lineAnimator.setRepeatCount(ValueAnimator.INFINITE);
            lineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (mLineDashIv != null) {
                        mLineDashIv.setAlpha((Float) animation.getAnimatedValue());
                    }
                }
            });
            // The line is shown on start and hidden on end. With infinite repeat, the end callback
            // only comes after cancel, which onPause issues.
            lineAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (mLineDashIv != null) {
                        mLineDashIv.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mLineDashIv != null) {
                        mLineDashIv.setVisibility(View.GONE);
                    }
                }
            });
        }
        // Calling start again restarts the same animator from its beginning.
        lineAnimator.start();
    }


    private void initViewState() {
        initActionBar();

        // The one-key panel needs one-key mode, at least one missing privilege, and a ROM that
        // supports one-key repair. onResume repeats this test on each return.
        if (oneKeyMode && (!PermissionUtil.isAllPrivilegeGranted()) && (!RomUtil.isOneKeyFixUnsupported())) {
            mOneKeyView.setVisibility(View.VISIBLE);
        } else {
            mOneKeyView.setVisibility(View.GONE);
        }

        if (oneKeyMode) {
            mFaqBubble.setVisibility(View.VISIBLE);
        } else {
            mFaqBubble.setVisibility(View.GONE);
        }


        if (PermissionUtil.isAllPrivilegeGranted()) {
            mAllPermissionsAllowView.setVisibility(View.VISIBLE);
        } else {
            mAllPermissionsAllowView.setVisibility(View.GONE);
        }

        mBtnSetCallshow.setOnClickListener(this::onClick);
        mOneKeyBtn.setOnClickListener(this::onClick);

        // The FAQ bubble then follows the one-key panel's display state, overriding the
        // oneKeyMode-based setting made above.
        mOneKeyView.setOnDisplayListener(new OnekeyFixConstraintLayout.OnDisplayListener() {
            @Override
            public void onDisplay(boolean isShow) {
                mFaqBubble.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });

        mFlyingUpTv.setOnClickListener(this);

        permissionAdapter = new PermissionAdapter(this);

        mExpandListView.setAdapter(permissionAdapter);

        // Id -1 is the call page row. It clears selectedPermission so the resume check only
        // refreshes, then opens the guide when the feature is off or its settings when on. Other
        // rows are remembered for checkPermissionResult and open their system setting page.
        permissionAdapter.setOnPermissionClickListener(new PermissionAdapter.OnPermissionClickListener() {
            @Override
            public void onPermissionClick(PermissionItemInfo info) {
                StatisticsUtil.trackPermission(true, false, PermissionRequester.getPermissionName(info.getPermissionId()));
                if (info.getPermissionId() == -1) {
                    selectedPermission = null;
                    if (!CallPageUtil.isEnabled(FixToolActivity.this)) {
                        ActivityNavigator.toCallPageGuide(FixToolActivity.this);
                    } else {
                        CallPageUtil.openSetting(FixToolActivity.this);
                    }
                } else {
                    selectedPermission = info;
                    ActivityNavigator.toPermissionSetting(FixToolActivity.this, selectedPermission.getPermissionId());
                }
            }
        });


        // Returning true consumes group clicks, so groups cannot be collapsed; the SDK is called
        // by hand to still record them.
        mExpandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            @SensorsDataInstrumented
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                SensorsDataAutoTrackHelper.trackExpandableListViewOnGroupClick(expandableListView, view, groupPosition);
                return true;
            }
        });
    }

    private void initActionBar() {
        mActionBar.setTitle("\u4fee\u590d\u5de5\u5177");
        mActionBar.setBackButtonOnClickListener(this);
        mActionBar.setBackButtonImg(R.drawable.action_bar_back_black);
        mActionBar.setActionBg(R.mipmap.ic_setting_faq);
        mActionBar.setActionButtonOnClickListener(this::onClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visibility is recomputed on each resume, since permissions or oneKeyMode may have
        // changed while away. The all-allowed view shows exactly when every privilege is granted.
        if ((RomUtil.isOneKeyFixUnsupported()) || (PermissionUtil.isAllPrivilegeGranted())) {
            mOneKeyView.setVisibility(View.GONE);
        } else {
            if (oneKeyMode) {
                mOneKeyView.setVisibility(View.VISIBLE);
            } else {
                mOneKeyView.setVisibility(View.GONE);
            }
        }

        if (PermissionUtil.isAllPrivilegeGranted()) {
            mAllPermissionsAllowView.setVisibility(View.VISIBLE);
        } else {
            mAllPermissionsAllowView.setVisibility(View.GONE);
        }
        ResumeUtil.onActivityResume();
        // Also builds the list the first time, because selectedPermission starts out null.
        checkPermissionResult();

    }

    public void checkPermissionResult() {
        // When nothing is pending, or the pending permission now reads as granted, the list is
        // rebuilt. If one was pending, it is reported as granted and cleared.
        if (selectedPermission == null ||
                PermissionOpsUtil.getPermissionState(FixToolActivity.this, selectedPermission.getPermissionId(), 2) == 3) {
            refreshPermissionList();
            if (selectedPermission != null) {
                StatisticsUtil.trackPermission(false, true, PermissionRequester.getPermissionName(selectedPermission.getPermissionId()));
                selectedPermission = null;
            }
            return;
        }

        // Still not granted by the state check: the user is asked whether it was turned on. Each
        // button handles the pending item and clears it.
        AlertDialog.Builder builder = new AlertDialog.Builder(FixToolActivity.this);
        builder.setMessage("\u662f\u5426\u5df2\u5f00\u542f\u3010" + PermissionRequester.getPermissionName(selectedPermission.getPermissionId()) + "\u3011\u6743\u9650\uff1f");
        builder.setPositiveButton("\u5df2\u7ecf\u5f00\u542f", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onPermissionConfirmed(dialogInterface,i);
            }
        });
        builder.setNegativeButton("\u672a\u5f00\u542f", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onPermissionDenied(dialogInterface,i);
            }
        });
        builder.show();
    }

    @SensorsDataInstrumented
    private void onPermissionConfirmed(DialogInterface dialogInterface, int i) {
        // A null selection means the choice was already handled, so the dialog is only closed.
        if (selectedPermission == null) {
            dialogInterface.dismiss();
            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
            return;
        }
        // Ids 1, 3, 31, 32 and 100 each store their own confirmed flag in PermissionConfig. Id 2
        // and any other id store nothing and are only reported and refreshed.
        if (selectedPermission.getPermissionId() == 1) {
            PermissionConfig.getInstance(FixToolActivity.this).putBoolean("float_window_permission", true);
        } else if (selectedPermission.getPermissionId() == 3) {
            PermissionConfig.getInstance(FixToolActivity.this).putBoolean("cm_permission_auto_start", true);
        } else if (selectedPermission.getPermissionId() == 31) {
            PermissionConfig.getInstance(FixToolActivity.this).putBoolean("write_system_setting", true);
        } else if (selectedPermission.getPermissionId() == 32) {
            PermissionConfig.getInstance(FixToolActivity.this).putBoolean("screen_lock_display", true);
        } else if (selectedPermission.getPermissionId() == 100) {
            PermissionConfig.getInstance(FixToolActivity.this).putBoolean("start_bg_activity", true);
        }

        StatisticsUtil.trackPermission(false, true, PermissionRequester.getPermissionName(selectedPermission.getPermissionId()));
        // Clearing the selection stops the next onResume from asking again.
        selectedPermission = null;
        refreshPermissionList();

        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
    }

    @SensorsDataInstrumented
    private void onPermissionDenied(DialogInterface dialogInterface, int i) {
        if (selectedPermission == null) {
            dialogInterface.dismiss();
            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
            return;
        }

        // Reported as not granted. Clearing the selection stops the next resume from asking again,
        // and the list is rebuilt.
        StatisticsUtil.trackPermission(false, false, PermissionRequester.getPermissionName(selectedPermission.getPermissionId()));
        selectedPermission = null;
        refreshPermissionList();

        dialogInterface.dismiss();

        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // goBack reports the back event before finishing, matching the action bar back button.
        goBack();
    }

    private void goBack() {
        StatisticsUtil.trackClick("\u4fee\u590d\u5de5\u5177", "\u8fd4\u56de", "");
        finish();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                goBack();
                break;
            case R.id.view_fling_up:
                mOneKeyView.flingUp();
                break;
            case R.id.btn_set_call_show:
                StatisticsUtil.trackClick("\u4fee\u590d\u5de5\u5177", "\u53bb\u8bbe\u7f6e\u6765\u7535\u79c0", "");
                ActivityNavigator.navigate(7, FixToolActivity.this);
                break;
            // The FAQ action hides the bubble and saves that choice in AppPreferences; the bottom
            // view opens the same FAQ without doing so.
            case R.id.btn_action_right:
                StatisticsUtil.trackClick("\u4fee\u590d\u5de5\u5177", "\u5e38\u89c1\u95ee\u9898", "");
                ActivityNavigator.openFaq(FixToolActivity.this);
                mFaqBubble.setVisibility(View.GONE);
                AppPreferences.setShowFaqBubble(false);
                break;
            case R.id.one_key_fix_tv:
                // OneKeyFixManager.prepare is called before each startOneKeyFix.
                OneKeyFixManager.getInstance().prepare();
                PermissionUtil.startOneKeyFix(this, true);
                break;
            // Unlike one_key_fix_tv, this also turns oneKeyMode off, so the one-key panel stays
            // hidden after returning.
            case R.id.circle_out:
                oneKeyMode = false;
                OneKeyFixManager.getInstance().prepare();
                PermissionUtil.startOneKeyFix(this, true);
                break;
            case R.id.fix_bottom_view:
                StatisticsUtil.trackClick("\u4fee\u590d\u5de5\u5177", "\u5e38\u89c1\u95ee\u9898", "");
                ActivityNavigator.openFaq(FixToolActivity.this);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling on pause ends the animation, and its end listener hides the dashed line. The
        // next refresh starts it again when items are still missing.
        if (lineAnimator != null) {
            lineAnimator.cancel();
        }
    }


}
