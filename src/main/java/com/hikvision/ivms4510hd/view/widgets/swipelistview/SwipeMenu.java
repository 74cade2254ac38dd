package com.hikvision.ivms4510hd.view.widgets.swipelistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one list row: the items the SwipeMenuCreator adds for the row's view type.
 */
public class SwipeMenu {
    /**
     * The adapter's view type of the row this menu belongs to.
     */
    public int viewType;
    final Context context;
    final List<SwipeMenuItem> menuItems = new ArrayList<>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }
}
