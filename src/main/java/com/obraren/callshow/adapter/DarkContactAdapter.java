/*
 * A dark-theme twin of the contact list: ContactInfo rows are bound in select or modify mode, with
 * the mode and layout fixed by create(). Select mode toggles each contact's own flag on a tap,
 * reports it and redraws. Unselected names are white and selected rows are highlighted in purple.
 * Modify mode forwards row taps to the listener. Its button records a click, navigates through
 * ActivityNavigator and finishes the activity given to create(). convert() checks the mode again,
 * so the bind path always matches the inflated dark layout.
 */
package com.obraren.callshow.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.obraren.callshow.R;
import com.obraren.callshow.bean.ContactInfo;
import com.obraren.callshow.util.ActivityNavigator;
import com.obraren.callshow.util.StatisticsUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class DarkContactAdapter extends BaseQuickAdapter<ContactInfo, BaseViewHolder> {

    /**
     * Set by create() for this adapter alone. It stays 0 (MODE_SELECT) for an adapter made
     * without create().
     */
    private int mode;
    /**
     * Optional. While it is null, select-mode taps still toggle and redraw, but no one is told.
     */
    private DarkContactClickListener clickListener;
    /**
     * Set by create(): the activity this adapter's modify button finishes.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Mode values for create(). Anything other than MODE_MODIFY falls back to select behaviour.
     */
    public interface DarkContactMode {
        /**
         * 主题选择模式
         */
        int MODE_SELECT = 0;
        /**
         * 主题修改模式
         */
        int MODE_MODIFY = 1;
    }

    public interface DarkContactClickListener {

        /**
         * 联系人单击事件
         *
         * @param data    当前点击项数据
         * @param index 当前点击项位置
         */
        void onContactClick(int index, ContactInfo data);
    }

    public DarkContactAdapter(int layoutResId, @Nullable List<ContactInfo> data) {
        super(layoutResId, data);
    }

    /**
     * MODE_MODIFY inflates the dark modify layout, and every other value inflates the dark select
     * layout. The activity is kept weakly, so it can be collected while the adapter lives.
     */
    public static DarkContactAdapter create(List<ContactInfo> contactInfoList, int mode, Activity activity) {
        DarkContactAdapter adapter;
        if (mode == DarkContactMode.MODE_MODIFY) {
            adapter = new DarkContactAdapter(R.layout.item_dark_contact_modify, contactInfoList);
        } else {
            adapter = new DarkContactAdapter(R.layout.item_dark_contact_select, contactInfoList);
        }
        adapter.activityRef = new WeakReference<>(activity);
        adapter.mode = mode;
        return adapter;
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactInfo item) {

        // This repeats create()'s test, so rows inflated from the modify layout are never bound as
        // select rows.
        if (mode == DarkContactMode.MODE_MODIFY) {
            bindModifyItem(helper, item);
        } else {
            bindSelectItem(helper, item);
        }
    }

    private void bindSelectItem(BaseViewHolder helper, ContactInfo item) {
        // The gray is for unselected phone and theme text, and the purple highlights all three
        // texts of a selected row. Unselected names use white instead.
        int defaultPhoneColor = Color.parseColor("#717070");
        int selectTextColor = Color.parseColor("#B845F4");

        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvPhoneNumber = helper.getView(R.id.tv_phone_number);
        TextView tvSetState = helper.getView(R.id.tv_state);
        ImageView ivSelect = helper.getView(R.id.iv_select);

        tvName.setText(item.getName());
        tvPhoneNumber.setText(item.getPhoneNum());
        // State 1 shows the theme name. Every other state shows the "not set" placeholder.
        tvSetState.setText(item.getState() == 1 ? item.getTheme() : mContext.getString(R.string.contact_theme_no_set));
        ivSelect.setSelected(item.isSelect());
        tvName.setTextColor(item.isSelect() ? selectTextColor : Color.WHITE);
        tvPhoneNumber.setTextColor(item.isSelect() ? selectTextColor : defaultPhoneColor);
        tvSetState.setTextColor(item.isSelect() ? selectTextColor : defaultPhoneColor);


        helper.itemView.setOnClickListener(v -> {
            // The flag flips before the listener call, so the listener sees the new value. Several
            // contacts may stay selected.
            item.setSelect(!item.isSelect());

            // The position can be NO_POSITION (-1) if the row is pending removal or a layout is
            // pending when tapped.
            if (clickListener != null) {
                clickListener.onContactClick(helper.getAdapterPosition(), item);
            }
            // Redraws every row, which is how this row's icon and colors pick up the new flag.
            notifyDataSetChanged();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void bindModifyItem(BaseViewHolder helper, ContactInfo item) {
        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvPhoneNumber = helper.getView(R.id.tv_phone_number);
        TextView tvSetState = helper.getView(R.id.tv_state);
        TextView tvModify = helper.getView(R.id.btn_modify);

        tvName.setText(item.getName());
        tvPhoneNumber.setText(item.getPhoneNum());
        tvSetState.setText(item.getState() == 1 ? item.getTheme() : mContext.getString(R.string.contact_theme_no_set));
        // The label depends on state: "修改" for state 1, "设置" otherwise. The button's tracked value
        // is read back from this text.
        tvModify.setText(item.getState() == 1 ? "修改" : "设置");

        // The button is passed in, so the click event records its current label.
        tvModify.setOnClickListener(v -> openHomeAndFinish(tvModify));

        helper.itemView.setOnClickListener(v -> {
            onItemClick(helper, item, v);
        });
    }


    /**
     * 上报点击、跳转页面并结束当前页面
     */
    private void openHomeAndFinish(TextView tvModify) {
        StatisticsUtil.trackClick("我的主题", tvModify.getText().toString(), "联系人");
        ActivityNavigator.navigate(7, mContext);
        // If the activity is already gone, the tap still tracks and navigates.
        if (activityRef.get() != null) activityRef.get().finish();
    }

    private void onItemClick(BaseViewHolder helper, ContactInfo item, View view) {
        // A row tap in modify mode only forwards the item and its position. It does not touch the
        // selection flag.
        if (clickListener != null) {
            clickListener.onContactClick(helper.getAdapterPosition(), item);
        }
    }

    public void setClickListener(DarkContactClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
