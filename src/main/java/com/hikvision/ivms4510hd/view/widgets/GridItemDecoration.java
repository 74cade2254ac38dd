/*
 * Gives every grid item the same 8 dp inset on all four sides.
 */
package com.hikvision.ivms4510hd.view.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列表项间距：每个列表项四周留出相同的间隔(8dp)。
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Converts dp to px: at density 2.0, space is 16, so neighbouring items end up 32 px
        // apart.
        int space = (int) (8 * view.getResources().getDisplayMetrics().density);
        outRect.set(space, space, space, space);
    }
}
