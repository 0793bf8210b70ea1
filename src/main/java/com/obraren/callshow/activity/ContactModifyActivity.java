/*
 * Lists the device contacts in DarkContactAdapter's modify mode, under an action bar with a white
 * title and back icon whose back button finishes the page. The contacts are read from
 * AppStatusUtil inside the grant callback, so they reflect the moment permission is granted, not
 * the moment the page opened.
 */
package com.obraren.callshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obraren.callshow.R;
import com.obraren.callshow.adapter.DarkContactAdapter;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.base.util.statusbar.StatusBarHelper;
import com.obraren.callshow.util.AppStatusUtil;
import com.obraren.callshow.view.CommonActionBar;
import com.test.rommatch.util.PermissionUtil;

/**
 * 我的主题：每个联系人的来电秀，「修改」/「设置」回到首页挑选主题
 */
public class ContactModifyActivity extends BaseActivity {

    /**
     * Started from an existing activity, so it joins that activity's task without extra flags.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ContactModifyActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_contact_modify;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarHelper.setLightStatusBar(this, true);
        CommonActionBar actionBar = findViewById(R.id.action_bar);
        actionBar.setTitle("我的主题");
        actionBar.setTextColor(Color.WHITE);
        actionBar.setBackButtonImg(R.mipmap.ic_white_back);
        actionBar.setBackButtonOnClickListener(v -> finish());
        RecyclerView list = findViewById(R.id.rcy_contact);
        // The layout manager is set before the permission request, so the list is ready when
        // onGranted attaches the adapter.
        list.setLayoutManager(new LinearLayoutManager(this));
        // The list needs the contacts permission; without it the page stays empty.
        PermissionUtil.requestPermission("android.permission-group.CONTACTS", this, new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted() {
                list.setAdapter(DarkContactAdapter.create(AppStatusUtil.getContacts(ContactModifyActivity.this),
                        DarkContactAdapter.DarkContactMode.MODE_MODIFY, ContactModifyActivity.this));
            }

            // Denial is ignored: there is no message and no retry, and the activity stays open.
            @Override
            public void onDenied() {
            }
        });
    }
}
