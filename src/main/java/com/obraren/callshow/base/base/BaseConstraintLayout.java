/*
 * Builds a custom view from a layout file and routes taps on chosen children to a single
 * onClick(id) method.
 */
package com.obraren.callshow.base.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.IdRes;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 自定义 View 基类：构造时把 getLayoutId()（merge 布局）加载进自身，再调用 initView
 */
public abstract class BaseConstraintLayout extends ConstraintLayout {

    public BaseConstraintLayout(Context context) {
        this(context, null);
    }

    public BaseConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView runs inside this superclass constructor, before a subclass's own field
        // initializers, so it must not rely on them.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initView(context, attrs);
    }

    public abstract int getLayoutId();

    public abstract void onClick(int id);

    public abstract void initView(Context context, AttributeSet attrs);

    protected void setOnClickListener(@IdRes int id) {
        // The id must exist in the inflated layout, because findViewById would otherwise return
        // null.
        findViewById(id).setOnClickListener(v -> onClick(v.getId()));
    }
}
