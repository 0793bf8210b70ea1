/*
 * Lists ContactInfo rows in one of two layouts, chosen once by create() from the mode. In select
 * mode each row has a check icon and a purple highlight, and a tap flips that contact's own flag,
 * so several contacts can be selected at once. The tap then notifies the listener and redraws all
 * rows. In modify mode a row tap is only forwarded to the listener. The row's button records a
 * click event, navigates through ActivityNavigator and finishes the activity given to create().
 * convert() repeats create()'s mode test, so each row is bound by the method written for its
 * layout.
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

public class ContactAdapter extends BaseQuickAdapter<ContactInfo, BaseViewHolder> {

    /**
     * Set by create() for this adapter alone. It defaults to 0 (MODE_SELECT) for an adapter made
     * without create().
     */
    private int mode;
    /**
     * Optional and shared by both modes. While it is null, select-mode taps still toggle and
     * redraw, and modify-mode row taps do nothing.
     */
    private ContactClickListener clickListener;
    /**
     * Like mode, set by create(): the activity finished by openHomeAndFinish is the one passed
     * to this adapter's create().
     */
    private WeakReference<Activity> activityRef;

    /**
     * Values for create()'s mode argument. Any value other than MODE_MODIFY is treated as select
     * mode.
     */
    public interface ContactMode {
        /**
         * 主题选择模式
         */
        int MODE_SELECT = 0;
        /**
         * 主题修改模式
         */
        int MODE_MODIFY = 1;
    }

    public interface ContactClickListener {

        /**
         * 联系人单击事件
         *
         * @param data    当前点击项数据
         * @param index 当前点击项位置
         */
        void onContactClick(int index, ContactInfo data);
    }

    public ContactAdapter(int layoutResId, @Nullable List<ContactInfo> data) {
        super(layoutResId, data);
    }

    /**
     * The layout follows the mode: MODE_MODIFY picks the modify layout, and anything else, for
     * example 5, picks the select layout. The activity is held through a WeakReference, so this
     * adapter does not keep it alive.
     */
    public static ContactAdapter create(List<ContactInfo> contactInfoList, int mode, Activity activity) {
        ContactAdapter adapter;
        if (mode == ContactMode.MODE_MODIFY) {
            adapter = new ContactAdapter(R.layout.contact_modify_item, contactInfoList);
        } else {
            adapter = new ContactAdapter(R.layout.contact_select_item, contactInfoList);
        }
        adapter.activityRef = new WeakReference<>(activity);
        adapter.mode = mode;
        return adapter;
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactInfo item) {

        // This is the same test create() used to pick the layout, so the bind method always
        // matches the inflated row.
        if (mode == ContactMode.MODE_MODIFY) {
            bindModifyItem(helper, item);
        } else {
            bindSelectItem(helper, item);
        }
    }

    private void bindSelectItem(BaseViewHolder helper, ContactInfo item) {
        // The first two colors are for unselected names and for unselected phone and theme text.
        // The third, the highlight, is used on all three texts when the row is selected.
        int defaultTextColor = Color.parseColor("#333333");
        int defaultPhoneColor = Color.parseColor("#717070");
        int selectTextColor = Color.parseColor("#B845F4");

        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvPhoneNumber = helper.getView(R.id.tv_phone_number);
        TextView tvSetState = helper.getView(R.id.tv_state);
        ImageView ivSelect = helper.getView(R.id.iv_select);

        tvName.setText(item.getName());
        tvPhoneNumber.setText(item.getPhoneNum());
        // Only state 1 shows the contact's theme name. Any other state shows the "not set" string.
        tvSetState.setText(item.getState() == 1 ? item.getTheme() : mContext.getString(R.string.contact_theme_no_set));
        ivSelect.setSelected(item.isSelect());
        tvName.setTextColor(item.isSelect() ? selectTextColor : defaultTextColor);
        tvPhoneNumber.setTextColor(item.isSelect() ? selectTextColor : defaultPhoneColor);
        tvSetState.setTextColor(item.isSelect() ? selectTextColor : defaultPhoneColor);


        helper.itemView.setOnClickListener(v -> {
            // The flag is flipped before the listener runs, so the listener reads the new value.
            // Other contacts are left as they are.
            item.setSelect(!item.isSelect());

            if (clickListener != null) {
                // The position is read at tap time. It can be RecyclerView.NO_POSITION (-1) if the
                // row is being removed or a layout is pending.
                clickListener.onContactClick(helper.getAdapterPosition(), item);
            }
            // The full redraw refreshes this row's colors and icon from the flag flipped above.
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
        // The label also serves as the tracked value in openHomeAndFinish.
        tvModify.setText(item.getState() == 1 ? "修改" : "设置");

        // The button itself is passed, so the event records the label shown at the moment of the
        // tap.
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
        // If the activity has already been collected, only the tracking and navigation happen.
        if (activityRef.get() != null) activityRef.get().finish();
    }

    private void onItemClick(BaseViewHolder helper, ContactInfo item, View view) {
        // In modify mode a row tap changes no selection state; the item is only handed to the
        // listener together with its current position.
        if (clickListener != null) {
            clickListener.onContactClick(helper.getAdapterPosition(), item);
        }
    }

    public void setClickListener(ContactClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
