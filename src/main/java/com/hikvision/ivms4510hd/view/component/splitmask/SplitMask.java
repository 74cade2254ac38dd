/*
 * Keeps two rectangles in parent coordinates: maskRect, the placement recorded by setMaskRect, and
 * rect, the current one. applyRect copies a rectangle into rect and pushes it into the FrameLayout
 * size and margins. resizeMask and reset both go through applyRect and then refresh the cancel
 * button from the LED area's server start value, but only resizeMask notifies the listener. Split
 * lines come from outside through drawSplitLines and are drawn in onDraw over a translucent fill
 * and border. Once attached, the parent must be a FrameLayout, because applyRect casts the
 * existing layout params.
 */
package com.hikvision.ivms4510hd.view.component.splitmask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.view.component.common.LineSegment;
import com.hikvision.ivms4510hd.view.model.ViewState;

import java.util.ArrayList;

/**
 * 虚拟分屏界面上覆盖一个LED区域的遮罩：绘制该区域的拼接线，右上角带取消拼接按钮。
 * 位置和尺寸以父布局（FrameLayout）中的坐标给出，resizeMask 移动/缩放后通知监听者重新计算拼接线。
 */
public class SplitMask extends FrameLayout {

    /** 遮罩的取消与尺寸变化回调 */
    public interface SplitListener {
        void onCancelClick(SplitMask mask);

        /**
         * @param rect 遮罩在父布局中的新位置和尺寸
         */
        void onSplitResize(SplitMask mask, IntRect rect);
    }

    /** 遮罩号，即LED区域的数据库ID */
    private long maskNo = -1;
    /**
     * LED area state whose serverInfo.start decides whether the cancel button shows; reset clears
     * its config.
     */
    private ViewState ledAreaUI;
    /** 初始放置的矩形，reset 时恢复 */
    private final IntRect maskRect = new IntRect();
    /** 当前矩形 */
    private final IntRect rect = new IntRect();
    /** 拼接线，遮罩自身坐标 */
    private final ArrayList<LineSegment> splitLines = new ArrayList<LineSegment>();
    private SplitListener splitListener;
    private final ImageView cancelButton;
    private final Paint fillPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint linePaint = new Paint();

    public SplitMask(Context context) {
        super(context);
        setWillNotDraw(false);
        fillPaint.setColor(Color.argb(0x40, 0x00, 0x96, 0xff));
        fillPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(Color.rgb(0x00, 0x96, 0xff));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        // Split lines are dashed, 8 px drawn and 8 px skipped.
        linePaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));

        cancelButton = new ImageView(context);
        cancelButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Stays hidden until updateCancelButton finds a split area.
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (splitListener != null) {
                    splitListener.onCancelClick(SplitMask.this);
                }
            }
        });
        // Pinned to the top right corner; children draw after onDraw, so the button sits above the
        // split lines.
        addView(cancelButton, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public long getMaskNo() {
        return maskNo;
    }

    public void setMaskNo(long maskNo) {
        this.maskNo = maskNo;
    }

    public ViewState getLedAreaUI() {
        return ledAreaUI;
    }

    public void setLedAreaUI(ViewState ledAreaUI) {
        this.ledAreaUI = ledAreaUI;
        // Button visibility depends on the area, so it is refreshed whenever the area changes.
        updateCancelButton();
    }

    public void setOnSplitListener(SplitListener listener) {
        this.splitListener = listener;
    }

    /**
     * 记录遮罩的放置矩形（父布局坐标）
     */
    public void setMaskRect(IntRect rect) {
        maskRect.copyFrom(rect);
    }

    public IntRect getRect() {
        return new IntRect(rect);
    }

    /**
     * 移动/缩放遮罩到 newRect（父布局坐标），并通知监听者重新计算拼接线
     */
    public void resizeMask(IntRect newRect) {
        applyRect(newRect);
        updateCancelButton();
        if (splitListener != null) {
            // The listener gets a new IntRect built from rect rather than the field itself.
            splitListener.onSplitResize(this, new IntRect(rect));
        }
    }

    /**
     * 取消拼接：恢复为不拼接（1行1列）并回到放置矩形
     */
    public void reset() {
        if (ledAreaUI != null) {
            ledAreaUI.applyConfig(null);
        }
        splitLines.clear();
        // Returns to the recorded placement; unlike resizeMask, this does not call onSplitResize.
        applyRect(maskRect);
        updateCancelButton();
        // The line list changed, so a redraw is requested alongside the layout update.
        invalidate();
    }

    /**
     * @param lines 遮罩自身坐标下的拼接线
     */
    public void drawSplitLines(ArrayList<LineSegment> lines) {
        // Replaces the lines rather than appending; a null list just clears them.
        splitLines.clear();
        if (lines != null) {
            splitLines.addAll(lines);
        }
        invalidate();
    }

    private void applyRect(IntRect newRect) {
        rect.copyFrom(newRect);
        // Before the mask is attached there are no layout params yet, so new ones are created from
        // the rectangle's size.
        LayoutParams lp = (LayoutParams) getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(rect.width, rect.height);
        } else {
            lp.width = rect.width;
            lp.height = rect.height;
        }
        // Position inside the FrameLayout comes from the margins, e.g. x 120, y 40 puts the top
        // left corner at (120, 40).
        lp.leftMargin = rect.x;
        lp.topMargin = rect.y;
        setLayoutParams(lp);
    }

    /** 已拼接（start 不为 0）时才显示取消按钮 */
    private void updateCancelButton() {
        boolean split = ledAreaUI != null && ledAreaUI.serverInfo.start != 0;
        cancelButton.setVisibility(split ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        // The border is inset 1 px so the 2 px stroke, centred on its path, stays fully inside the
        // view.
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, borderPaint);
        for (LineSegment line : splitLines) {
            canvas.drawLine(line.start.x, line.start.y, line.end.x, line.end.y, linePaint);
        }
    }
}
