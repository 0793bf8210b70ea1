package com.obraren.callshow.fragment;

import android.view.View;

import com.obraren.callshow.R;
import com.obraren.callshow.util.ActivityNavigator;

/**
 * Mine page of the normal tab set: the review set's page whose settings also show 我喜欢的.
 */
public class MineFragment extends AuditMineFragment {

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_mine_setting) {
            ActivityNavigator.openSetting(getActivity(), false);
        } else {
            super.onClick(view);
        }
    }
}
