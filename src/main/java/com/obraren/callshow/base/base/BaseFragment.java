/*
 * Base class for fragments. It keeps the inflated root for lookups and releases the view bindings
 * when the view goes away. Loading calls are forwarded to a BaseActivity host, and the key and
 * tab-reselection hooks do nothing unless overridden.
 */
package com.obraren.callshow.base.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Fragment 基类：onCreateView 里加载 getLayoutId()、ButterKnife 绑定、initView(getArguments())
 */
public abstract class BaseFragment extends Fragment {

    private View root;
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle args);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, root);
        initView(getArguments());
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released in onDestroyView rather than onDestroy, because the fragment can outlive its
        // view and get a new one from onCreateView.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * 在布局根中查找，initView 时 getView() 还没有值
     */
    protected <T extends View> T findView(@IdRes int id) {
        return root.findViewById(id);
    }

    public String getPageTag() {
        return getClass().getName() + "@" + hashCode();
    }

    public void showLoading(String msg) {
        // With any other host, or with no host, the loading calls do nothing.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(msg);
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }

    /**
     * 宿主页面转交的按键，返回 true 表示已处理
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // By default no key is handled.
        return false;
    }

    /**
     * 再次点击当前底部 Tab
     */
    public void onTabReselected() {
        // Does nothing unless a subclass overrides scrollToTopAndRefresh.
        scrollToTopAndRefresh();
    }

    public void scrollToTopAndRefresh() {
    }
}
