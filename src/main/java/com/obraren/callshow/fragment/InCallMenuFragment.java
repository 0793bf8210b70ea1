/*
 * Wires the in-call menu's three buttons. Mute and speaker are toggles: the button's selected
 * state holds the on/off value and is passed to CallManager on each tap. Keypad posts a
 * ScenePageEvent on EventBus, so any page switch is up to whoever subscribes.
 */
package com.obraren.callshow.fragment;

import android.os.Bundle;

import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.call.CallManager;
import com.obraren.sceneadsdk.event.ScenePageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 通话菜单：静音、免提开关，拨号盘
 */
public class InCallMenuFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_in_call_menu;
    }

    @Override
    protected void initView(Bundle args) {
        findView(R.id.in_call_mute).setOnClickListener(v -> {
            // The state is flipped before it is read, so CallManager gets the new value: an
            // unselected button becomes selected and sends true.
            v.setSelected(!v.isSelected());
            CallManager.getInstance().setMuted(v.isSelected());
        });
        findView(R.id.in_call_speaker).setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            CallManager.getInstance().setSpeaker(v.isSelected());
        });
        findView(R.id.in_call_keypad).setOnClickListener(v -> EventBus.getDefault().post(new ScenePageEvent(5)));
    }
}
