package com.hikvision.ivms4510hd.view.widgets.swipelistview;

/**
 * Fills the menu of a row; called once for each row view the list creates.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
