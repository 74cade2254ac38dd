/*
 * Base for components built around an existing View: it keeps that view, takes the Context from it
 * at construction, and holds one ViewListener for subclasses to call.
 */
package com.hikvision.ivms4510hd.view.component.common;

import android.content.Context;
import android.view.View;

/**
 * 组合型view组件的基类
 */
public class BaseViewComponent {
    /**
     * BaseViewComponent的样式View
     */
    protected final View view;

    /**
     * 支持的listener
     */
    public ViewListener listener;
    /**
     * Context
     */
    public final Context context;

    /**
     * 构造函数
     *
     * @param view BaseViewComponent的样式View
     */
    protected BaseViewComponent(final View view) {
        this.view = view;
        // The view must be non-null, since its context is read here once and kept.
        this.context = view.getContext();
    }

    /**
     * 返回BaseViewComponent的context
     */
    public final Context getContext() {
        return this.context;
    }

    /**
     * 设置listener
     */
    public final void setListener(final ViewListener listener) {
        this.listener = listener;
    }
}
