/*
 * Draws one dashed straight line in the virtual_split_dash color between the coordinates given to
 * the five-argument constructor; the other constructors leave all four coordinates at 0.
 */
package com.hikvision.ivms4510hd.view.component.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.hikvision.ivms4510hd.R;

/**
 * [简要描述]:虚线类
 * [详细描述]:
 */
public class DashLine extends View {
    /**
     * 画笔
     */
    private final Paint paint = new Paint();
    /**
     * 路径
     */
    private final Path path = new Path();
    /**
     * 虚线
     */
    private final PathEffect dashEffect = new DashPathEffect(new float[]{8, 8, 8, 8}, 1);
    /**
     * 虚线起始x坐标
     */
    private float startX;
    /**
     * 虚线起始y坐标
     */
    private float startY;
    /**
     * 虚线结束x坐标
     */
    private float endX;
    /**
     * 虚线结束y坐标
     */
    private float endY;

    public DashLine(final Context context) {
        super(context);
    }

    public DashLine(final Context context, final float startX, final float startY, final float endX, final float endY) {
        super(context);
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    public DashLine(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DashLine(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // STROKE is needed so the path is drawn as a line outline rather than filled.
        paint.setStyle(Paint.Style.STROKE);
        //虚线颜色
        paint.setColor(getContext().getResources().getColor(R.color.virtual_split_dash));
        //从起点画到终点
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        // The dash effect is applied to the paint before drawing, so the stroke is broken into
        // dashes.
        paint.setPathEffect(dashEffect);
        canvas.drawPath(path, paint);
    }
}
