/*
 * Draws each rectangle of windowPositions as a translucent blue fill with a 1 px white outline, in
 * list order, so later windows cover earlier ones. setWindowPositions stores the list and
 * invalidates, while assigning the public field directly does not trigger a redraw.
 */
package com.hikvision.ivms4510hd.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * 场景缩略图：在墙的缩略区域内画出场景中各窗口的矩形。
 */
public class SceneView extends View {
    /**
     * Window rectangles in this view's pixels; null draws no window.
     */
    public List<RectF> windowPositions;
    private final Paint fillPaint = new Paint();
    private final Paint strokePaint = new Paint();

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.argb(0x66, 0x33, 0x99, 0xff));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1);
        strokePaint.setColor(Color.WHITE);
    }

    public void setWindowPositions(List<RectF> windowPositions) {
        this.windowPositions = windowPositions;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (windowPositions == null) {
            return;
        }
        for (RectF rect : windowPositions) {
            // The fill goes first and the outline second, so the outline stays visible on top.
            canvas.drawRect(rect, fillPaint);
            canvas.drawRect(rect, strokePaint);
        }
    }
}
