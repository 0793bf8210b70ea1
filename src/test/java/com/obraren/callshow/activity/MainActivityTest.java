package com.obraren.callshow.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.obraren.callshow.R;
import com.obraren.callshow.ServerRule;
import com.obraren.callshow.bean.PushMessageInfo;
import com.obraren.callshow.dialog.ExitSceneSdkDialog;
import com.obraren.sceneadsdk.core.ScenePageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The main screen in normal mode: deep-link tab, push routing, back and the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start(Intent extras) {
        Intent intent = new Intent(app, MainActivity.class).putExtras(extras).putExtra("isStoreCheckHide", false);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static int selectedTab(MainActivity main) {
        return ((TabLayout) main.findViewById(R.id.activity_main_tablayout)).getSelectedTabPosition();
    }

    @Test
    public void tabExtraSelectsThatTab() {
        assertEquals(3, selectedTab(start(new Intent().putExtra("tab", 9))));   // 我的
    }

    @Test
    public void pushMessageOpensItsTarget() {
        String[][] cases = {
                {"{redirectType:1,redirectUrl:'http://127.0.0.1/h5'}", WebViewActivity.class.getName()},
                {"{redirectType:2,actionType:2,actionId:'7'}", ThemeDetailsActivity.class.getName()},
                {"{redirectType:2,actionType:6}", FixToolActivity.class.getName()},
                {"{redirectType:4,redirectUrl:'http://127.0.0.1/b'}", Intent.ACTION_VIEW},
                {"{redirectType:5,redirectUrl:'http://127.0.0.1/o'}", Intent.ACTION_VIEW},
                {"{pass_through:1,responseParams:{launchParams:{redirectType:2,actionType:3}}}", "tab 1"},
        };
        for (String[] c : cases) {
            PushMessageInfo push = new Gson().fromJson(c[0], PushMessageInfo.class);
            MainActivity main = start(new Intent().putExtra("pushMsg", push));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
            Intent opened = shadowOf(app).getNextStartedActivity();
            String target = c[1].startsWith("tab") ? "tab " + selectedTab(main)
                    : opened.getComponent() == null ? opened.getAction() : opened.getComponent().getClassName();
            assertEquals(c[0], c[1], target);
            main.finish();   // main is not visible again when the next push arrives
            while (shadowOf(app).getNextStartedActivity() != null) {
                // drop what the tabs opened meanwhile
            }
        }
    }

    @Test
    public void backShowsTheExitDialog() {
        MainActivity main = start(new Intent());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);   // on 首页: 立即领取 selects 现金签到
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_confirm).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, selectedTab(main));

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);   // elsewhere: the first scene protocol
        shadowOf(app).getNextStartedActivity();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_confirm).performClick();
        assertEquals(ScenePageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ExitSceneSdkDialog dialog = (ExitSceneSdkDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_exit_cancel).performClick();
        assertTrue(main.isFinishing());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());   // missing-permission reminder
    }
}
