/*
 * A draggable round menu. The touch handler decides whether a gesture on the central handle is a
 * tap or a drag: taps toggle the expanded flag through expand and collapse, and drags move the
 * whole view with setX/setY, clamped to the public bound fields. onLayout places every child on a
 * ring regardless of state, so toggling changes only child visibility and the extra backdrop disc
 * drawn in onDraw. The owner must set the bound fields before a drag; left at 0 they clamp the
 * view to position 0.
 */
package com.hikvision.ivms4510hd.view.component.remote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 远程桌面的悬浮圆形菜单。中心的圆形按钮点击展开/收起，拖动可在 bound 范围内移动；
 * 展开时子视图（菜单项）均匀排布在圆周上，收起时隐藏。
 */
public class CircleMenu extends FrameLayout {

    /** 菜单可移动的范围（父布局坐标） */
    public int boundLeft;
    public int boundTop;
    public int boundRight;
    public int boundBottom;

    private boolean expanded = false;
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Distance in pixels a finger may move before a handle press counts as a drag.
     */
    private int touchSlop;
    /**
     * Raw screen coordinates at ACTION_DOWN; raw values are needed because the view moves during a
     * drag, so view-local coordinates would shift under the finger.
     */
    private float downRawX;
    private float downRawY;
    /**
     * View position at ACTION_DOWN, the origin the drag offset is added to.
     */
    private float downX;
    private float downY;
    /**
     * Whether the current gesture began inside the handle circle.
     */
    private boolean handleTouched = false;
    /**
     * Set once the handle moves past touchSlop, which stops the release from toggling the menu.
     */
    private boolean dragging = false;

    public CircleMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; this turns drawing on so the handle is painted.
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        handlePaint.setColor(Color.argb(0xb0, 0x30, 0x30, 0x30));
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated items start hidden until the handle is tapped.
        collapse();
    }

    /** 收起菜单，隐藏所有菜单项 */
    public void collapse() {
        expanded = false;
        setItemsVisibility(View.GONE);
    }

    /** 展开菜单，显示所有菜单项 */
    public void expand() {
        expanded = true;
        setItemsVisibility(View.VISIBLE);
    }

    private void setItemsVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }

    private float handleRadius() {
        // One eighth of the shorter side, e.g. 40 for a 320x400 menu.
        return Math.min(getWidth(), getHeight()) / 8f;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        int cx = (right - left) / 2;
        int cy = (bottom - top) / 2;
        int maxChild = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            maxChild = Math.max(maxChild, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        // Keeps the largest child inside the view: a 320x320 view with 64 px children gives 160 -
        // 32 = 128.
        float radius = Math.min(cx, cy) - maxChild / 2f;
        // The first item sits at the top, the others follow clockwise.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // With four children, i = 1 gives -π/2 + π/2 = 0, which points right because screen y
            // grows downward, so the order runs clockwise.
            double angle = -Math.PI / 2 + 2 * Math.PI * i / count;
            int x = (int) (cx + radius * Math.cos(angle)) - child.getMeasuredWidth() / 2;
            int y = (int) (cy + radius * Math.sin(angle)) - child.getMeasuredHeight() / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (expanded) {
            // Expanded state adds a backdrop disc inset 2 px from the view edge.
            canvas.drawCircle(cx, cy, Math.min(cx, cy) - 2, handlePaint);
        }
        canvas.drawCircle(cx, cy, handleRadius(), handlePaint);
        canvas.drawCircle(cx, cy, handleRadius() - 2, ringPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float dx = event.getX() - getWidth() / 2f;
                float dy = event.getY() - getHeight() / 2f;
                // Compares squared distances, so no square root is needed.
                handleTouched = dx * dx + dy * dy <= handleRadius() * handleRadius();
                // Outside the handle, a collapsed menu lets the touch through to the desktop.
                if (!handleTouched && !expanded) {
                    return false;
                }
                dragging = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A gesture that began off the handle on an expanded menu is consumed but never
                // moves the menu.
                if (!handleTouched) {
                    return true;
                }
                float moveX = event.getRawX() - downRawX;
                float moveY = event.getRawY() - downRawY;
                // Below the slop on both axes nothing moves yet; once dragging is set, the slop
                // check no longer applies.
                if (!dragging && Math.abs(moveX) < touchSlop && Math.abs(moveY) < touchSlop) {
                    return true;
                }
                dragging = true;
                // The whole menu stays inside the bounds.
                float newX = Math.max(boundLeft, Math.min(downX + moveX, boundRight - getWidth()));
                float newY = Math.max(boundTop, Math.min(downY + moveY, boundBottom - getHeight()));
                setX(newX);
                setY(newY);
                return true;
            case MotionEvent.ACTION_UP:
                if (handleTouched && !dragging) {
                    if (expanded) {
                        collapse();
                    } else {
                        expand();
                    }
                } else if (!handleTouched) {
                    collapse();
                }
                return true;
            default:
                // Other actions, such as ACTION_CANCEL, are consumed without a state change;
                // handleTouched and dragging are set again at the next down.
                return true;
        }
    }
}
