/*
 * Builds a twelve-key dial pad at runtime inside the layout's grid, in the order 1 to 9, then *, 0
 * and #. Each tapped key is sent as a DTMF tone on the call that CallManager holds. The hide
 * button posts a ScenePageEvent for a subscriber to switch pages.
 */
package com.obraren.callshow.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.telecom.Call;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.base.util.DensityUtil;
import com.obraren.callshow.call.CallManager;
import com.obraren.sceneadsdk.event.ScenePageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 通话中的拨号盘：按键向通话发送按键音（DTMF），“隐藏”回到通话菜单
 */
public class KeyboardFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_keyboard;
    }

    @Override
    protected void initView(Bundle args) {
        GridLayout grid = findView(R.id.keyboard_grid);
        for (char key : "123456789*0#".toCharArray()) {
            TextView keyView = new TextView(getContext());
            keyView.setText(String.valueOf(key));
            keyView.setGravity(Gravity.CENTER);
            keyView.setTextColor(Color.WHITE);
            keyView.setTextSize(28);
            // The height is given in dp and converted to pixels, so keys keep the same physical
            // size across screen densities.
            keyView.setHeight(DensityUtil.dp2px(getContext(), 64));
            keyView.setOnClickListener(v -> {
                Call call = CallManager.getInstance().getCall();
                // The tone is started and stopped at once, so each tap sends one short tone
                // instead of a held one.
                call.playDtmfTone(key);
                call.stopDtmfTone();
            });
            // With undefined row and column the grid places keys in the order they are added. The
            // column weight of 1 shares each row's width evenly across whatever column count the
            // layout sets.
            grid.addView(keyView, new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f)));
        }
        findView(R.id.keyboard_hide).setOnClickListener(v -> EventBus.getDefault().post(new ScenePageEvent(4)));
    }
}
