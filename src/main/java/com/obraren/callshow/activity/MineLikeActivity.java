/*
 * Shows the user's liked themes in a three-column grid, with an empty view when there are none and
 * a banner prompting to turn notifications on. initData wires the action bar and list before
 * loading, so the adapter exists when loadLikeList hands it the themes from ThemeManager. onResume
 * rechecks the notification setting each time the page comes back, for example from the settings
 * screen. Back, from the key or the action bar icon, records a click and finishes.
 */
package com.obraren.callshow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.callshow.R;
import com.obraren.callshow.adapter.MineLikeAdapter;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.util.statusbar.StatusBarHelper;
import com.obraren.callshow.util.NotifyUtil;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.callshow.util.ThemeManager;
import com.obraren.callshow.view.CommonActionBar;
import com.obraren.callshow.view.DarkEmptyView;

import java.util.List;

/**
 * Description: 我喜欢的来电秀界面
 */
public class MineLikeActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.action_bar)
    CommonActionBar mActionBar;
    @BindView(R.id.rcy_like)
    RecyclerView mRcyLike;
    @BindView(R.id.empty_view)
    DarkEmptyView mEmptyView;

    @BindView(R.id.fl_notify_tips)
    FrameLayout flNotifyTipsLayout;
    private MineLikeAdapter adapter;
    private List<ThemeData> likeThemes;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mine_like;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarHelper.setLightStatusBar(this, false);
        // Has to precede loadLikeList, which uses the adapter created here.
        initRecyclerView();
        loadLikeList();
        StatisticsUtil.trackPageView("我喜欢的", "");

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (flNotifyTipsLayout != null) {
            // Refreshed on every resume so the banner hides once notifications were enabled in
            // settings.
            int visibility = NotifyUtil.isNotificationEnabled(this) ? View.GONE : View.VISIBLE;
            flNotifyTipsLayout.setVisibility(visibility);
        }
    }
    private void loadLikeList() {
        likeThemes = ThemeManager.getLikedThemes();
        adapter.setData(likeThemes);
        // Shows the empty view when a data change leaves the adapter with no items.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (adapter.getItemCount() <= 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Checked directly as well, for a null or empty list at load time.
        if (likeThemes == null || likeThemes.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void initRecyclerView() {
        initActionBar();
        int visibility = NotifyUtil.isNotificationEnabled(this) ? View.GONE : View.VISIBLE;
        flNotifyTipsLayout.setVisibility(visibility);
        // Three themes per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mRcyLike.setLayoutManager(gridLayoutManager);
        adapter = new MineLikeAdapter(this);
        mRcyLike.setAdapter(adapter);

    }

    private void initActionBar() {
        mActionBar.setTitle("我喜欢的");
        mActionBar.setBackButtonOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling to record the 返回 click.
        exitPage();

    }

    private void exitPage() {
        StatisticsUtil.trackClick("我喜欢的", "返回", "");
        finish();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the action bar back icon is handled; every click is then reported to the analytics
        // helper.
        switch (v.getId()) {
            case R.id.iv_back:
                exitPage();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @OnClick({R.id.tv_notify_open})
    public void onNotifyOpenClick(View view) {
        // Opens the system notification settings; onResume updates the banner on return.
        NotifyUtil.openNotificationSetting(this);
        StatisticsUtil.trackClick("我喜欢的", "开启通知权限", "");
    }
}
