package com.hikvision.ivms4510hd.view.widgets.swipelistview;

import android.content.Context;
import android.graphics.Color;

/**
 * One button of a swipe menu: background resource, title, title size (sp), title colour and width
 * (px).
 */
public class SwipeMenuItem {
    public int titleSize = 16;
    public int width;
    public int titleColor = Color.WHITE;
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
