/*
 * A mirror-mode window that the user drags by touch, kept inside pixel limits. Touch events reach
 * handleTouch through onTouchEvent while touch is allowed. The GestureDetector sees each event
 * first, so onDown puts the window in move mode and onLongPress can switch it to long-press mode.
 * During ACTION_MOVE the view is laid out directly at clamped coordinates. On release the final
 * position is written into the layout margins and the listener is told. Call setWindowLimited
 * before dragging, because all four limits stay 0 until it is called.
 */
package com.hikvision.ivms4510hd.view.mirrormode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.entity.Rect4;
import com.hikvision.ivms4510hd.utils.GestureUtil;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.view.component.window.CustomSubWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 镜像模式下可拖动的窗口.
 */

public class CustomMirror extends FrameLayout implements OnGestureListener {

    /** 监听窗口的拖动操作 */
    public interface OnWindowOperationListener {

        /**
         * 窗口被移动之后的回调
         */
        public void onWindowMoved(CustomMirror subWindow, float x, float y);
    }

    /* 窗口的位置信息 */
    private Rect4 location = new Rect4();
    // 实际分辨率
    private IntRect actualResolution = new IntRect();

    /** 窗口编号 */
    private int windowNo = 0;

    /** 窗口移动的边界限制 */
    private int limitLeft, limitTop, limitRight, limitBottom;

    /** 上一次处理时手指在屏幕上的位置 */
    private float touchDownX, touchDownY;

    /** 窗口操作监听器 */
    private OnWindowOperationListener windowOperationListener;
    // 手势检测
    private GestureDetector gestureDetector;
    // 手势模式：0 空闲，3 长按，4 移动
    private int gestureMode = 0;

    // 拖拽时，标志当前是否已达到移动阈值
    private boolean canMove = false;

    // 镜像区域的属性
    private int type;
    /**
     * Stored and returned as set; the drag and layout code in this class never reads them.
     */
    private int mirrorAreaID;
    private int coordType;

    // 开关...
    private boolean allowTouch = true;
    private boolean allowLongPress = true;
    private boolean allowMove = true;

    //开始的索引值
    int startIndexX;
    int startIndexY;

    /**
     * Final and returned directly by getSubWindowList, so callers fill and read this same list.
     */
    private final List<CustomSubWindow> subWindowList = new ArrayList<CustomSubWindow>();

    public int getWindowNo() {
        return windowNo;
    }

    public void setWindowNo(int windowNo) {
        this.windowNo = windowNo;
    }

    public CustomMirror(Context context) {
        super(context);
        initView(context);
    }

    public CustomMirror(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public CustomMirror(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 重写onLayout,只测量子View
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Does not call super.onLayout, so children are measured to this view's current size but
        // are not positioned here.
        measureChildren(getWidth(), getHeight());
    }

    /**
     * 移动结束
     */
    private void onMoveEnd(float x, float y) {
        // The drag moved the view with layout() only and left the margins at the old position.
        // Copying getLeft/getTop into them keeps the next layout pass from snapping the window
        // back.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.leftMargin = getLeft();
        // Only the top is clamped again here; for example, getTop() -5 with limitTop 0 gives
        // topMargin 0.
        lp.topMargin = Math.max(getTop(), limitTop);
        setLayoutParams(lp);
        // Posted so the layout request runs on a later turn of the message loop, after the current
        // touch dispatch finishes.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
        // The listener gets the finger's raw screen coordinates at release, not the window's new
        // position.
        if (windowOperationListener != null) {
            windowOperationListener.onWindowMoved(CustomMirror.this, x, y);
        }
    }

    private void initView(Context context) {
        // 拖拽监听
        gestureDetector = new GestureDetector(context, this);
        setBackgroundResource(R.drawable.mirrormode_bg_shape);
    }

    /**
     * 处理触摸
     *
     * @param event
     */
    public final void handleTouch(MotionEvent event) {
        // 手势检测
        gestureDetector.onTouchEvent(event);

        // Raw screen coordinates are used so the deltas do not change as the view moves under the
        // finger.
        float x = event.getRawX();
        float y = event.getRawY();

        // Masking drops the pointer-index bits, so ACTION_POINTER_UP matches whichever pointer
        // lifts.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                // Reset on every new gesture so the movement threshold is checked again.
                canMove = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Ends the drag only when pointer index 0 lifts while other fingers stay down.
                // With gestureMode back at 0, later ACTION_MOVE events no longer move the window.
                if (gestureMode == 4 && canMove && event.getActionIndex() == 0) {
                    LogUtil.i("移动结束，开始移动的手指抬起了");
                    onMoveEnd(x, y);
                    gestureMode = 0;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                LogUtil.w("手指抬起了：" + "mGestureMode = " + gestureMode + " mIsCanMove = " + canMove);
                LogUtil.i("移动结束");
                // Runs on every UP or CANCEL, even when nothing moved, so a plain tap also
                // re-commits the margins and notifies the listener.
                onMoveEnd(x, y);
                gestureMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (allowMove && gestureMode == 4) {
                    // Measured from the last position that was processed, not from the first touch
                    // once a move has happened.
                    final float rawX = x - touchDownX;
                    final float rawY = y - touchDownY;
                    if (!canMove) {
                        // Stays true until the next ACTION_DOWN once GestureUtil.canMove accepts
                        // the distance.
                        canMove = GestureUtil.canMove(rawX, rawY);
                    }
                    if (canMove) {
                        int width = getWidth(), height = getHeight();
                        // Example: a rawX of 30 with getLeft() 100 gives 130 before clamping.
                        int leftAfterScroll = (int) (rawX + getLeft());
                        int topAfterScroll = (int) (rawY + getTop());
                        int rightAfterScroll = leftAfterScroll + width;
                        int bottomAfterScroll = topAfterScroll + height;
                        // Left and top are clamped first, then right and bottom, so right and
                        // bottom win when the window is wider than the limits. Example: limitLeft
                        // 0, limitRight 500 and width 600 end with left -100 and right 500.
                        if (leftAfterScroll < limitLeft) {
                            leftAfterScroll = limitLeft;
                            rightAfterScroll = limitLeft + width;
                        }
                        if (topAfterScroll < limitTop) {
                            topAfterScroll = limitTop;
                            bottomAfterScroll = topAfterScroll + height;
                        }
                        if (rightAfterScroll > limitRight) {
                            rightAfterScroll = limitRight;
                            leftAfterScroll = limitRight - width;
                        }
                        if (bottomAfterScroll > limitBottom) {
                            bottomAfterScroll = limitBottom;
                            topAfterScroll = limitBottom - height;
                        }
                        // Sets the position directly without touching the layout params, so it
                        // only lasts until the next layout pass unless onMoveEnd saves it.
                        layout(leftAfterScroll, topAfterScroll, rightAfterScroll, bottomAfterScroll);
                        invalidate();
                        // Updated only after a move. Before the threshold is crossed, the deltas
                        // keep growing from the down point, so the threshold is tested against the
                        // total distance.
                        touchDownX = x;
                        touchDownY = y;
                    }
                }
                break;
        }
    }

    /**
     * 取得实际分辨率
     */
    public IntRect getActualResolution() {
        // Returns the stored object itself; setActualResolution replaces the reference instead of
        // copying.
        return actualResolution;
    }

    public int getCoordType() {
        return coordType;
    }

    /**
     * 取得窗口的位置信息
     */
    public Rect4 getLocation() {
        // Returns the internal Rect4; setLocation copies into it, so this instance stays the same.
        return location;
    }

    public int getMirrorAreaID() {
        return mirrorAreaID;
    }

    /**
     * 得到窗口的位置和宽高大小
     */

    public IntRect getRect() {
        // Builds a new IntRect each call from the last layout; getWindowSize returns the same
        // values.
        return new IntRect(getLeft(), getTop(), getWidth(), getHeight());
    }

    public int getStartIndexX() {
        return startIndexX;
    }

    public int getStartIndexY() {
        return startIndexY;
    }

    /**
     * 取得子窗口列表
     */
    public List<CustomSubWindow> getSubWindowList() {
        return subWindowList;
    }

    /**
     * 得到子窗口的数量
     */
    public int getSubWindowNum() {
        return subWindowList.size();
    }

    public int getType() {
        return type;
    }

    /**
     * 得到窗口的位置和宽高大小
     */


    public IntRect getWindowSize() {
        return new IntRect(getLeft(), getTop(), getWidth(), getHeight());
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Every down arms move mode. The false return has no effect on handleTouch, which ignores
        // it.
        gestureMode = 4;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        LogUtil.d("onLongPress");
        if (allowLongPress) {
            // Long-press mode is entered only if the drag threshold was not crossed; mode 3 stops
            // ACTION_MOVE from moving the window.
            if (!canMove) {
                gestureMode = 3;
            }
        }
    }

    /**
     * 重写onMeasure,先测量子View
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // 忽略
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    // 允许触摸时交给handleTouch()处理并消费事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the rest of the gesture coming to this view. When touch is off,
        // false lets the events go to the parent instead.
        boolean consumed = false;
        if (allowTouch) {
            handleTouch(event);
            consumed = true;
        }
        return consumed;
    }

    public void setActualResolution(IntRect actualResolution) {
        this.actualResolution = actualResolution;
    }

    public void setAllowTouch(boolean allowTouch) {
        this.allowTouch = allowTouch;
    }

    public void setCoordType(int coordType) {
        this.coordType = coordType;
    }

    public void setLocation(Rect4 location) {
        this.location.copyFrom(location);
    }

    public void setMirrorAreaID(int mirrorAreaID) {
        this.mirrorAreaID = mirrorAreaID;
    }

    public void setOnWindowOperationListener(OnWindowOperationListener listener) {
        this.windowOperationListener = listener;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 设置该窗口的移动限制条件
     *
     * @param windowLimited 依次是{left,top,right,bottom}的坐标，单位：pixel
     */
    public void setWindowLimited(int[] windowLimited) {
        // A null array leaves the limits unchanged; the array must hold at least four entries.
        if (windowLimited != null) {
            this.limitLeft = windowLimited[0];
            this.limitTop = windowLimited[1];
            this.limitRight = windowLimited[2];
            this.limitBottom = windowLimited[3];
        }
    }

    public void setWindowSize(IntRect windowSize) {
        if (windowSize != null) {
            // Zero width or height is only logged, and the layout stays unchanged.
            if (windowSize.width == 0 || windowSize.height == 0) {
                LogUtil.d("宽高不能为0");
            } else {
                LogUtil.i("setWindowSize坐标:" + windowSize.toString());
                // Reuses the FrameLayout params if there are any. Example: IntRect x 10, y 20,
                // width 300, height 200 gives margins 10/20 and a size of 300x200.
                LayoutParams lp = (LayoutParams) getLayoutParams();
                if (null == lp) {
                    lp = new LayoutParams(windowSize.width, windowSize.height);
                } else {
                    lp.width = windowSize.width;
                    lp.height = windowSize.height;
                }
                lp.leftMargin = windowSize.x;
                lp.topMargin = windowSize.y;
                setLayoutParams(lp);
                post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                });
            }
        }
    }

}
