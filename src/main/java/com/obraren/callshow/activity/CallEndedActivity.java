/*
 * Shows a screen after a call with the caller's contact name, or the raw number when no contact
 * matches, and the call length as minutes and seconds. The caller passes a CallEndedData to start,
 * which stores it under the "data" extra that initData reads back.
 */
package com.obraren.callshow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseActivity;
import com.obraren.callshow.bean.CallEndedData;
import com.obraren.callshow.util.AppStatusUtil;

import java.util.Locale;

/**
 * 通话结束页：联系人名或号码、通话时长
 */
public class CallEndedActivity extends BaseActivity {

    public static void start(Context context, CallEndedData data) {
        Intent intent = new Intent(context, CallEndedActivity.class);
        intent.putExtra("data", data);
        // 由应用 context 启动
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_call_ended;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        CallEndedData data = getIntent().getParcelableExtra("data");
        String name = AppStatusUtil.getContactName(data.getPhoneNumber(), this);
        TextView nameTv = findViewById(R.id.call_ended_name);
        nameTv.setText(name != null ? name : data.getPhoneNumber());
        // Integer division drops the remainder: 125400 ms gives 125 s, which the 60-second split
        // below shows as 02:05.
        int seconds = data.getDurationMillis() / 1000;
        TextView durationTv = findViewById(R.id.call_ended_duration);
        // Locale.US keeps the digit formatting fixed whatever the device locale is. Minutes are
        // not folded into hours, so 3725 s shows as 62:05.
        durationTv.setText(String.format(Locale.US, "通话时长 %02d:%02d", seconds / 60, seconds % 60));
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
    }
}
