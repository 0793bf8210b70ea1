/*
 * Drives an ExpandableListView from two parallel lists set by setData: mTitles holds one header
 * per group, and mGroups holds the PermissionItemInfo rows at the same index. Child rows show an
 * icon, a name and a state label. A tap on a child row passes its info to the listener, if one is
 * set. getGroupHeight gives callers the header height in pixels from a fixed dp value.
 */
package com.obraren.callshow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obraren.callshow.R;
import com.obraren.callshow.base.util.DensityUtil;
import com.obraren.callshow.bean.PermissionItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 修复工具的权限列表：分组标题（未开启 / 已开启）和各权限项，点击权限项回调监听
 */
public class PermissionAdapter extends BaseExpandableListAdapter {

    public interface OnPermissionClickListener {
        void onPermissionClick(PermissionItemInfo info);
    }

    /**
     * 与 item_permission_group 的高度一致
     */
    private static final int GROUP_HEIGHT_DP = 40;

    private final Context mContext;
    private List<String> mTitles = new ArrayList<>();
    private List<List<PermissionItemInfo>> mGroups = new ArrayList<>();
    private OnPermissionClickListener mListener;

    public PermissionAdapter(Context context) {
        mContext = context;
    }

    /**
     * Both lists are kept by reference and must be the same size, because getChildrenCount indexes
     * mGroups with a group position counted from mTitles.
     */
    public void setData(List<String> titles, List<List<PermissionItemInfo>> groups) {
        mTitles = titles;
        mGroups = groups;
        notifyDataSetChanged();
    }

    /**
     * 一个分组标题的高度（px）
     */
    public int getGroupHeight() {
        return DensityUtil.dp2px(mContext, GROUP_HEIGHT_DP);
    }

    public void setOnPermissionClickListener(OnPermissionClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getGroupCount() {
        return mTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroups.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return mTitles.get(groupPosition);
    }

    @Override
    public PermissionItemInfo getChild(int groupPosition, int childPosition) {
        return mGroups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, not tied to items, so hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A reused convertView is assumed to come from item_permission_group, so that layout's
        // root must be a TextView for the cast to succeed.
        TextView view = convertView != null ? (TextView) convertView
                : (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_permission_group, parent, false);
        view.setText(getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_permission_child, parent, false);
        PermissionItemInfo info = getChild(groupPosition, childPosition);
        ((ImageView) view.findViewById(R.id.iv_permission_icon)).setImageResource(info.getResId());
        ((TextView) view.findViewById(R.id.tv_permission_name)).setText(info.getName());
        TextView state = view.findViewById(R.id.tv_permission_state);
        // Both text and color are set in either branch on every bind, so a recycled row never
        // keeps the previous item's state.
        state.setText(info.isGranted() ? "已开启" : "去开启");
        state.setTextColor(info.isGranted() ? Color.parseColor("#999999") : Color.parseColor("#FF4D6A"));
        // A new listener is installed on each bind to capture this row's info. The null check
        // makes clicks before a listener is set do nothing.
        view.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onPermissionClick(info);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list treat child rows as selectable.
        return true;
    }
}
