package com.hikvision.ivms4510hd.view.widgets.swipelistview;

import android.content.Context;

/**
 * One button of a swipe menu: background resource, title, title size (sp), title colour and width
 * (px).
 */
public class SwipeMenuItem {
    public int titleSize;
    public int width;
    public int titleColor;
    final Context context;
    int background;
    String title;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(int res) {
        this.background = res;
    }

    public void setTitle(int res) {
        this.title = context.getString(res);
    }
}
