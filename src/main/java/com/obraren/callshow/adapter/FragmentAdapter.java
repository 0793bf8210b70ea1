/*
 * Serves pages from a replaceable fragment list and records which page the ViewPager marks as
 * primary. setPrimaryItem updates both showingFragment and currentFragment, so they hold the last
 * primary page and are not computed on demand.
 */
package com.obraren.callshow.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obraren.callshow.base.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的页面适配器：页面可见性通过 setUserVisibleHint 通知各页
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    /**
     * 当前显示的页面（不是 BaseFragment 时为 null）
     */
    public BaseFragment currentFragment;

    private List<Fragment> fragments = new ArrayList<>();
    private Fragment showingFragment;

    public FragmentAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    /**
     * Keeps the given list itself rather than a copy. notifyDataSetChanged then makes the pager
     * query the count and pages again.
     */
    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public Fragment getShowingFragment() {
        return showingFragment;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // A page that is not a BaseFragment still sets showingFragment but leaves currentFragment
        // null.
        showingFragment = (Fragment) object;
        currentFragment = object instanceof BaseFragment ? (BaseFragment) object : null;
    }
}
