// Stand-in for the outside-scene SDK's demo screen (a plain page here).
package com.obraren.outsidesdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class OutsideDemoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("外部场景演示\n暂未开放");
        setContentView(text);
    }
}
