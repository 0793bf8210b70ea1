/*
 * Lists device contacts with an index bar, lets the user tick several, and on confirm either
 * applies a theme to them or hands them back. startWithTheme puts a ThemeData in the "bundle"
 * extra, so confirm calls ThemeManager.applyContactTheme and reports the outcome as a type-16
 * ScenePageEvent. startForResult and startForResultFromFragment pass only the ring flag, so
 * confirm returns "ring" and "contacts" with RESULT_OK. initData runs initViews before
 * loadContacts because loadContacts feeds the adapter and index bar that initViews creates, and
 * selectedContacts follows the adapter's click callbacks.
 */
package com.obraren.callshow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.callshow.R;
import com.obraren.callshow.adapter.DarkContactAdapter;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.util.statusbar.StatusBarHelper;
import com.obraren.callshow.bean.ContactInfo;
import com.obraren.callshow.util.AppStatusUtil;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.callshow.util.ThemeManager;
import com.obraren.callshow.view.CommonActionBar;
import com.obraren.callshow.view.DarkContactItemDecoration;
import com.obraren.callshow.view.IndexBar;
import com.obraren.sceneadsdk.event.ScenePageEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>title:Callshow </p>
 * Description：联系人选择
 */
public class DarkContactSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * CustomizeCallShowSuccessActivity starts the picker with this code and reads "contacts" from
     * the result.
     */
    public static final int REQUEST_CONTACTS = 64;

    /** 联系人展现列表 */
    @BindView(R.id.rcy_contact)
    RecyclerView mRcyContact;

    /** 联系人头部action bar */
    @BindView(R.id.action_bar)
    CommonActionBar mActionBar;
    /** 联系人数据源 */
    private List<ContactInfo> contactList;

    /** 应用主题 */
    private ThemeData theme;
    /** 主题类型 */
    private boolean ringTheme;
    /** 适配器 */
    private DarkContactAdapter contactAdapter;

    /** 已选择列表 */
    private ArrayList<ContactInfo> selectedContacts = new ArrayList<>();

    /** 右侧索引栏 */
    @BindView(R.id.index_bar)
    IndexBar mIndexBar;
    /** 索引栏提示文字 */
    @BindView(R.id.index_bar_toast)
    TextView mIndexBarToast;

    /**
     * Its enabled state and label follow selectedContacts in the click listener; before any click
     * they come from the layout.
     */
    @BindView(R.id.btn_sure)
    TextView mBtnSure;

    /**
     * 以制定主题作为启动
     *
     * @param theme {@link ThemeData}
     * @param ring  是否是铃声
     */
    public static void startWithTheme(Context context, ThemeData theme, boolean ring) {
        // The theme travels inside a nested "bundle" extra that readIntentExtras unpacks.
        Intent intent = new Intent(context, DarkContactSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("theme", theme);
        bundle.putBoolean("ring", ring);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    /**
     * 从当前页面进入联系人列表
     * @param activity 触发页面
     * @param ring 是否是铃声
     * @param requestCode 请求代码
     */
    public static void startForResult(Activity activity, boolean ring, int requestCode) {
        // No theme is added, so confirmSelection takes the return-to-caller path.
        Intent intent = new Intent(activity, DarkContactSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("ring", ring);
        intent.putExtra("bundle", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResultFromFragment(Fragment fragment, boolean ring, int requestCode) {
        // The result is delivered to the fragment's onActivityResult.
        Intent intent = new Intent(fragment.getActivity(), DarkContactSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("ring", ring);
        intent.putExtra("bundle", bundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarHelper.setLightStatusBar(this, true);
        // The adapter must exist before loadContacts sets its data, and extras must be read before
        // any confirm.
        initViews();
        readIntentExtras();
        loadContacts();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
    }

    /**
     * 初始化视图数据
     */
    private void initViews() {
        initActionBar();
        mBtnSure.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRcyContact.setLayoutManager(layoutManager);
        // contactList is still null here; loadContacts supplies the data later.
        contactAdapter = DarkContactAdapter
                .create(contactList, 0, this);
        mRcyContact.setAdapter(contactAdapter);
        mIndexBar.setLayoutManager(layoutManager);
        mIndexBar.setToastView(mIndexBarToast);
        contactAdapter.setClickListener(new DarkContactAdapter.DarkContactClickListener() {
            @Override
            public void onContactClick(int position, ContactInfo info) {
                // Relies on the adapter having already flipped isSelect; selected items are
                // appended and deselected ones removed.
                if(info.isSelect()){
                    selectedContacts.add(info);
                    StatisticsUtil.trackClick("选择联系人页","选中联系人", "");
                } else {
                    if(selectedContacts.contains(info)){
                        selectedContacts.remove(info);
                    }
                }
                // The label shows the count, so three picked gives "确认选择 3"; the button is
                // disabled once the selection becomes empty.
                if(selectedContacts.isEmpty()){
                    mBtnSure.setText("确认选择");
                    mBtnSure.setEnabled(false);
                } else {
                    mBtnSure.setText("确认选择 "+selectedContacts.size());
                    mBtnSure.setEnabled(true);
                }
            }
        });
    }

    private void initActionBar() {
        mActionBar.setTitle("选择联系人");
        mActionBar.setTextColor(Color.WHITE);
        mActionBar.setBackButtonImg(R.mipmap.ic_white_back);
        mActionBar.setBackButtonOnClickListener(this);
    }

    /**
     * 读取要用的数据
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                // theme stays null without a "theme" parcelable, which selects the result path in
                // confirmSelection.
                if (bundle.getParcelable("theme") != null) {
                    theme = bundle.getParcelable("theme");
                }
                // A missing "ring" key reads as false.
                ringTheme = bundle.getBoolean("ring");
            }
        }
    }

    /**
     * 加载联系人
     */
    private void loadContacts() {
        // The same list feeds the adapter, the index bar and the item decoration, so all three
        // share one order.
        contactList = AppStatusUtil.getContacts(this);
        contactAdapter.setData(contactList);
        mIndexBar.setDataSource(contactList);
        mRcyContact.addItemDecoration(new DarkContactItemDecoration(this, contactList));
    }

    /**
     * 确认选择状态
     */
    private void confirmSelection() {
        showLoading();
        if (theme != null) {
            ThemeManager.applyContactTheme(this, theme, ringTheme,
                    selectedContacts, this::postResultAndFinish);
        } else {
            Intent intent = new Intent();
            intent.putExtra("ring", ringTheme);
            // selectedContacts is returned in click order.
            intent.putParcelableArrayListExtra("contacts", selectedContacts);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The outcome goes out over EventBus rather than as an activity result;
     * CustomizeCallShowSuccessActivity shows a success dialog or a toast for it.
     */
    private void postResultAndFinish(boolean isSuccess) {
        hideLoading();
        ScenePageEvent scenePageEvent = new ScenePageEvent();
        scenePageEvent.setType(16);
        scenePageEvent.setData(isSuccess ? "true" : "false");
        EventBus.getDefault().post(scenePageEvent);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dark_contact_select;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Confirm logs the selected count, then applies or returns; iv_back closes with no result
        // set.
        switch (v.getId()) {
            case R.id.btn_sure:
                StatisticsUtil.trackClick("选择联系人页","确认选择", selectedContacts.size()+"");
                confirmSelection();
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
        // Analytics call runs for every click, matched or not.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
