/*
 * Runs the in-call screen: it shows the caller's contact name or number, its province and city,
 * the call time and the SIM card number, and ends the call on the action button. initView puts a
 * menu child fragment, tagged "menu", into the call container. ScenePageEvents, received between
 * onCreate and onDestroy, switch between that menu and a keyboard child in the same container and
 * update the number, card and time views.
 */
package com.obraren.callshow.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.bean.PhoneNumberInfo;
import com.obraren.callshow.call.CallManager;
import com.obraren.callshow.util.AppStatusUtil;
import com.obraren.sceneadsdk.event.ScenePageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DialFragment extends BaseFragment {

    private static final String TAG = "DialFragment";

    @BindView(R.id.inCallPhoneNumberTv)
    TextView mPhoneNumberTv;

    @BindView(R.id.tv_phone_area)
    TextView mTvPhoneArea;

    @BindView(R.id.inCallTimeTv)
    TextView mCallTimeTv;

    @BindView(R.id.inCallCardNoTv)
    TextView mCardNoTv;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dial;
    }

    @Override
    protected void initView(Bundle args) {
        // replace puts the menu into the container under the tag the event handler looks up;
        // commitAllowingStateLoss does not throw if state was already saved.
        getChildFragmentManager().beginTransaction().replace(R.id.inCallContainer, new InCallMenuFragment(), "menu")
                .commitAllowingStateLoss();
        String phoneNum = CallManager.getInstance().getPhoneNumber();
        // The contact name is shown when one exists; otherwise the raw number.
        String name = AppStatusUtil.getContactName(phoneNum, getActivity());
        mPhoneNumberTv.setText(name != null ? name : phoneNum);
        // The card number posted before this page was registered is asked for again.
        CallManager.getInstance().postSimSlot();

        if (!TextUtils.isEmpty(phoneNum)) {
            AppStatusUtil.queryPhoneArea(getActivity(), phoneNum, this::showPhoneArea);
        }
    }

    /**
     * Shown only when province or city is non-empty, as "province city"; for example an empty city
     * leaves a trailing space. Unlike showPhoneAreaInfo, it never hides the view.
     */
    private void showPhoneArea(PhoneNumberInfo phoneNumberInfo) {
        if (mTvPhoneArea == null || TextUtils.isEmpty(phoneNumberInfo.getProvince()) && TextUtils.isEmpty(phoneNumberInfo.getCity())) {
            return;
        }
        mTvPhoneArea.setVisibility(View.VISIBLE);
        mTvPhoneArea.setText(phoneNumberInfo.getProvince() + " " + phoneNumberInfo.getCity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events reach this page for the
        // whole fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SensorsDataInstrumented
    @OnClick({R.id.inCallActionIv})
    public void onClick(View view) {
        if (view.getId() == R.id.inCallActionIv) {
            // The action button ends the current call through CallManager.
            CallManager.getInstance().hangUp();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(ScenePageEvent event) {
        switch (event.getType()) {
            case 5:
                // Type 5 adds the keyboard on first use, placing it over the hidden menu, and
                // returns; later type 5 events only swap which child is shown.
                if (getChildFragmentManager().findFragmentByTag("keyboard") == null) {
                    getChildFragmentManager().beginTransaction().add(R.id.inCallContainer, new KeyboardFragment(), "keyboard")
                            .hide(getChildFragmentManager().findFragmentByTag("menu")).commitAllowingStateLoss();
                    return;
                }
                getChildFragmentManager().beginTransaction().hide(getChildFragmentManager().findFragmentByTag("menu"))
                        .show(getChildFragmentManager().findFragmentByTag("keyboard")).commitAllowingStateLoss();
                break;
            case 4:
                // Type 4 goes back to the menu; it looks up the "keyboard" child added by type 5.
                getChildFragmentManager().beginTransaction().hide(getChildFragmentManager().findFragmentByTag("keyboard"))
                        .show(getChildFragmentManager().findFragmentByTag("menu")).commitAllowingStateLoss();
                break;
            case 7:
                mCardNoTv.setVisibility(View.VISIBLE);
                // The event data is a zero-based card index as a decimal string and is shown
                // one-based, so "0" displays "1".
                mCardNoTv.setText(String.valueOf(Integer.parseInt(event.getData()) + 1));
                break;
            case 8:
                // Type 8 carries a new number: the name and area are refreshed, using the area
                // callback that can also hide the view.
                String phoneName = AppStatusUtil.getContactName(event.getData(), getActivity());
                mPhoneNumberTv.setText(phoneName != null ? phoneName : event.getData());

                if (!TextUtils.isEmpty(event.getData())) {
                    AppStatusUtil.queryPhoneArea(getActivity(), event.getData(), this::showPhoneAreaInfo);
                }
                break;
            case 21:
                if (mCallTimeTv != null) {
                    // Type 21 text is shown as given.
                    mCallTimeTv.setText(event.getData());
                }
                break;
            default:
                break;
        }
    }

    private void showPhoneAreaInfo(PhoneNumberInfo phoneNumberInfo) {
        if (mTvPhoneArea == null) {
            return;
        }
        // A new number without an area hides the previous number's area.
        if (TextUtils.isEmpty(phoneNumberInfo.getProvince()) && TextUtils.isEmpty(phoneNumberInfo.getCity())) {
            mTvPhoneArea.setVisibility(View.GONE);
            return;
        }
        mTvPhoneArea.setVisibility(View.VISIBLE);
        mTvPhoneArea.setText(phoneNumberInfo.getProvince() + " " + phoneNumberInfo.getCity());
    }
}
