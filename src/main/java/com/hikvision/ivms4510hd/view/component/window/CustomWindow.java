/*
 * A FrameLayout window that holds a grid of CustomSubWindow children, lays them out for 1, 4, 6,
 * 8, 9, 12, 16, 25 or 36 panes, and lets the user drag it or resize it with two fingers inside
 * limit bounds. Each touch event goes first to a GestureDetector, whose callbacks set gestureMode:
 * a down picks the sub-window under the finger and sets 4, a long press sets 3, and the second
 * tap's up sets 2. onTouchEvent then runs a pinch branch for mode 5 and a drag branch for mode 4,
 * moves the view with layout() and reports each step to the listener. When a gesture ends, the
 * final position is written into the layout params. setSegmentMode keeps subWindowList in step
 * with the children, while setSubZoomOut and cancelSubZoomOut swap them for one enlarged
 * sub-window and back.
 */
package com.hikvision.ivms4510hd.view.component.window;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.controller.layout.ViewLayout;
import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.manager.WindowManager2;
import com.hikvision.ivms4510hd.utils.GestureUtil;
import com.hikvision.ivms4510hd.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both detector interfaces because initView passes this single object to
 * GestureDetector, which then delivers the plain gesture callbacks and the double-tap callbacks to
 * the same instance.
 */
public class CustomWindow extends FrameLayout implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener{

    /**
     * Callbacks to the owner of the window. onWindowZoomed fires on every pinch step and every
     * drag step with the new left, top, right and bottom in parent coordinates. onWindowZoomEnd
     * and onWindowMoved fire once, when the gesture finishes.
     */
    public interface OnWindowOperationListener {
        void onWindowDoubleTap ();
        void onWindowSelected (CustomWindow window);
        void onWindowLongPressed (CustomWindow window);
        void onWindowZoomEnd (CustomWindow window);
        void onWindowMoveStart (CustomWindow window, boolean isZoom);
        void onSegmentChanged(CustomWindow customWindow);
        void onWindowMoved (CustomWindow window);
        void onDataDropped(CustomSubWindow subWindow, Object data, float x, float y);
        void onWindowZoomed(int windowNo, int left, int top, int right, int bottom);
        void onSubWindowChanged(CustomWindow window);
        void onWindowRawYChanged(int y);
    }

    /**
     * Bounds in parent coordinates, filled by setWindowLimited. Drag and pinch clamp the window's
     * edges against them.
     */
    private int limitLeft, limitTop, limitRight, limitBottom;
    private int minWidth;
    private int maxHeight;
    private int maxWidth;
    private int minHeight;

    /**
     * Window bounds snapshotted on a double tap, returned by getWindowLastDoubleSize. They are
     * written only while doubleLast is false, so repeated double taps keep the first snapshot
     * until a confirmed single tap, a drag or a pinch clears doubleLast.
     */
    private int lastDoubleLeft;
    private int lastDoubleTop;
    private int lastDoubleWidth;
    private int lastDoubleHeight;
    /**
     * Set once a pinch has actually resized the window and reset on each ACTION_DOWN.
     * onWindowZoomEnd fires only when it is true.
     */
    private boolean zoomMoved = false;

    /**
     * Cleared by a confirmed single tap, by any drag step and by any pinch step. It can also be
     * set from outside through setDoubleLast, which stops the next double tap from overwriting the
     * snapshot.
     */
    public boolean doubleLast = false;
    private boolean allowTouch = true;
    private boolean doubleTapEnabled = true;
    private boolean longPressEnabled = true;
    private boolean dragEnabled = true;
    private boolean zoomEnabled = true;
    /**
     * Becomes true once a drag passes the GestureUtil.canMove threshold and is reset on
     * ACTION_DOWN. While true, double tap, long press and the start of a pinch are all ignored.
     */
    private boolean moving = false;
    /**
     * Becomes true once either pinch finger passes the canMove threshold. Ending a pinch in
     * onTouchEvent requires this flag as well as gestureMode 5.
     */
    private boolean zooming = false;
    /**
     * Recomputed on every pinch move from the angle of the finger spread. They decide whether the
     * window's width, height or both follow the fingers.
     */
    private boolean zoomHorizontal = false;
    private boolean zoomVertical = false;
    public boolean baseRectSet = false;
    /**
     * True while a single sub-window is enlarged. onLayout then places that lone child at row 0
     * and column 0 whatever its number is.
     */
    public boolean zoomOutActive = false;

    private int windowNo = 0;
    /**
     * Number of the enlarged sub-window. It is 0 until the first zoom-out and -1 after
     * cancelSubZoomOut.
     */
    private int zoomOutSubNo;
    //手势模式：0 空闲，2 双击，3 长按，4 按下/拖动，5 双指缩放
    private int gestureMode = 0;

    /**
     * List of every sub-window created by setSegmentMode, in creation order, so sub-window numbers
     * run 1..n. It keeps all entries even when zoom-out leaves only one of them attached as a
     * child.
     */
    private final List<CustomSubWindow> subWindowList = new ArrayList<>();
    private int audioOutputOpenState;

    /**
     * Previous and current selection, maintained by setCurrentSubWindow and by setSegmentMode when
     * the selected pane is removed.
     */
    private CustomSubWindow lastSubWindow;
    private CustomSubWindow currentSubWindow;

    private GestureDetector gestureDetector;
    private OnWindowOperationListener operationListener;
    private CustomSubWindow.OnDragDroppedListener dragListener;

    /**
     * Captured in onDown. downRawX and downRawY start at the raw down point but are overwritten on
     * each drag step, so the drag branch applies incremental deltas.
     */
    private int downWidth;
    private int downHeight;
    private int downLeft;
    private int downTop;
    private float downRawX;
    private float downRawY;
    /**
     * Pinch state from the previous step. The focus is the window's parent-space origin plus the
     * smaller finger coordinates, and the spans are the distances between the two fingers on each
     * axis.
     */
    private float lastFocusX;
    private float lastFocusY;
    private float lastSpanX;
    private float lastSpanY;
    private float lastX0;
    private float lastY0;
    private float lastX1;
    private float lastY1;

    private long lastEventTime = 0;

    private int coordType;
    /**
     * Reconverted with ViewLayout.uiToBase from the clamped UI rectangle on every pinch step.
     * setBaseRect also fills it.
     */
    private IntRect baseRect;

    private int pendingSubNo = -1;
    private boolean windowOpenKeep;
    boolean windowTopKeep;

    public CustomWindow (Context context) {
        super(context);
        initView(context);
    }

    public CustomWindow (Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomWindow (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The detector receives this for both gesture and double-tap callbacks, so it must exist
     * before the first touch reaches onTouchEvent.
     */
    private void initView (Context context) {
        this.gestureDetector = new GestureDetector(context, this);
        setBackgroundResource(R.drawable.window_bg_shape);
    }

    @Override
    public boolean onSingleTapConfirmed (MotionEvent e) {
        // A confirmed single tap means no second tap followed, so doubleLast is cleared and the
        // next double tap takes a fresh snapshot.
        doubleLast = false;
        return false;
    }

    @Override
    public boolean onDoubleTap (MotionEvent e) {
        // Returning false here leaves the work to onDoubleTapEvent, which acts on the second tap's
        // ACTION_UP rather than its down.
        return false;
    }

    @Override
    public boolean onDoubleTapEvent (MotionEvent e) {
        // Acts only when the second tap lifts. It is skipped if a long press already set mode 3 or
        // a drag has started, so a double tap after a drag or long press in the same touch does
        // nothing.
        if (doubleTapEnabled) {
            if (e.getAction() == MotionEvent.ACTION_UP) {
                if (gestureMode != 3 && !moving) {
                    gestureMode = 2;
                    if(!doubleLast){
                        lastDoubleLeft = this.getLeft();
                        lastDoubleTop = this.getTop();
                        lastDoubleWidth = this.getWidth();
                        lastDoubleHeight = this.getHeight();
                    }
                    if (null != operationListener) {
                        operationListener.onWindowDoubleTap();
                    }
                }
            }
        }
        // onTouchEvent ignores the detector's return value, so false here does not affect event
        // delivery.
        return false;
    }

    @Override
    public boolean onDown (MotionEvent e) {
        // Event coordinates are relative to this window, the same space as child.getLeft/getTop.
        // The first child that contains the point wins. If none does, for example in a remainder
        // strip left by integer division in onLayout, the selection becomes null.
        int x = (int) e.getX();
        int y = (int) e.getY();
        downLeft = this.getLeft();
        downTop = this.getTop();
        downWidth = this.getWidth();
        downHeight = this.getHeight();

        //获取按下的点在哪个子窗口中
        CustomSubWindow downSubWindow = null;
        for (int i = 0, SIZE = this.getChildCount(); i < SIZE; ++i) {
            View child = this.getChildAt(i);
            if (null != child && GestureUtil.isPointInside(x, y, child.getLeft(), child.getTop(), child.getWidth(), child.getHeight())) {
                downSubWindow = (CustomSubWindow) child;
                break;
            }
        }

        // Runs on every first-finger down, even on the already selected pane, so onWindowSelected
        // and onSubWindowChanged fire for each touch.
        setCurrentSubWindow(downSubWindow);
        // The detector calls onDown from inside onTouchEvent before the switches run, so mode 4 is
        // already in place for the drag branch on the following moves.
        gestureMode = 4;
        return false;
    }

    /**
     * The old current pane always becomes lastSubWindow, even when it is the same object. Touching
     * pane A twice leaves last = current = A: A is first deselected and then reselected. Null is
     * accepted and clears the selection. Both listener callbacks fire unconditionally.
     */
    public final void setCurrentSubWindow(CustomSubWindow curWindow) {
        lastSubWindow = currentSubWindow;
        currentSubWindow = curWindow;
        if (null != lastSubWindow && lastSubWindow.isSelected()) {
            lastSubWindow.setSelected(false);
        }
        if (null != currentSubWindow && !currentSubWindow.isSelected()) {
            currentSubWindow.setSelected(true);
        }
        if (null != operationListener) {
            operationListener.onWindowSelected(this);
            operationListener.onSubWindowChanged(this);
        }
    }

    /**
     * 按子窗口号查找子窗口
     */
    public final CustomSubWindow getSubWindowByNo(int subWindowNo) {
        // Searches the full list, including panes detached during zoom-out. Returns null when no
        // pane has that number.
        for (CustomSubWindow subWindow : subWindowList) {
            if (subWindow.getSubWindowNo() == subWindowNo) {
                return subWindow;
            }
        }
        return null;
    }

    /**
     * 取消子窗口放大，重新显示所有子窗口
     */
    public final void cancelSubZoomOut() {
        // Reattaches every pane in list order, so child index again matches sub-window number
        // minus one. Layout is then requested to restore the grid.
        zoomOutSubNo = -1;
        zoomOutActive = false;
        removeAllViews();
        for (CustomSubWindow subWindow : subWindowList) {
            addView(subWindow);
        }
        requestLayout();
    }


    @Override
    public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress (MotionEvent e) {
        LogUtil.d("onLongPress");
        // Ignored once a drag has begun. Setting mode 3 blocks the double-tap action and the
        // mode-4 drag branch for the rest of this touch.
        if (longPressEnabled && !moving) {
            gestureMode = 3;
            if (null != operationListener) {
                operationListener.onWindowLongPressed(this);
            }
        }
    }

    @Override
    public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress (MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp (MotionEvent e) {
        return false;
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        // The child count picks the layout, but each pane's cell comes from its 1-based sub-window
        // number, not its child index. For example, 9 panes in 900x600 give 3x3 cells of 300x200,
        // and pane 5 (index 4) lands at row 1, column 1, which is (300,200,600,400). Twelve panes
        // use 3 rows and 4 columns. Integer division can leave a few uncovered pixels at the right
        // and bottom.
        final int SIZE = this.getChildCount();
        switch (SIZE) {
            case 1:
            case 4:
            case 9:
            case 12:
            case 16:
            case 25:
            case 36:
                int row = (int) Math.sqrt(SIZE);
                int col = row;
                if ((SIZE == 12)) {
                    int tempRow = (int) Math.sqrt(SIZE);
                    row = tempRow;
                    col = tempRow + 1;
                }
                int subW = this.getWidth() / col;
                int subH = this.getHeight() / row;
                for (int i = 0; i < SIZE; ++i) {
                    View child = this.getChildAt(i);
                    if (null != child) {
                        CustomSubWindow subWindow = (CustomSubWindow) child;
                        int subWindowNo = subWindow.getSubWindowNo();
                        int index = subWindowNo - 1;
                        // During zoom-out only one child is attached, so SIZE is 1 and the cell is
                        // the whole window. zoomOutActive forces row and column 0 so, say, pane 7
                        // still fills (0,0,width,height) instead of being pushed off-screen.
                        int subRow = zoomOutActive ? 0 : (index / col);
                        int subCol = zoomOutActive ? 0 : (index % col);
                        int l = subCol * subW;
                        int t = subRow * subH;
                        int r = (subCol + 1) * subW;
                        int b = (subRow + 1) * subH;
                        subWindow.layout(l, t, r, b);
                    }
                }
                break;
            // Six panes on a 3x3 unit grid: pane 1 takes the top-left 2x2 block, panes 2 and 3
            // stack in the right column, and panes 4 to 6 fill the bottom row.
            case 6:
                int subWidth = this.getWidth() / 3;
                int subHeight = this.getHeight() / 3;

                final int DOUBLE_WIDTH = subWidth * 2;
                final int DOUBLE_HEIGHT = subHeight * 2;
                final int TRIPLE_WIDTH = subWidth * 3;
                final int TRIPLE_HEIGHT = subHeight * 3;
                for (int i = 0; i < SIZE; ++i) {
                    View child = this.getChildAt(i);
                    if (null != child) {
                        CustomSubWindow subWindow = (CustomSubWindow) child;
                        int subWindowNo = subWindow.getSubWindowNo();
                        switch (subWindowNo) {
                            case 1:
                                subWindow.layout(0, 0, DOUBLE_WIDTH, DOUBLE_HEIGHT);
                                break;
                            case 2:
                                subWindow.layout(DOUBLE_WIDTH, 0, TRIPLE_WIDTH, subHeight);
                                break;
                            case 3:
                                subWindow.layout(DOUBLE_WIDTH, subHeight, TRIPLE_WIDTH, DOUBLE_HEIGHT);
                                break;
                            case 4:
                                subWindow.layout(0, DOUBLE_HEIGHT, subWidth, TRIPLE_HEIGHT);
                                break;
                            case 5:
                                subWindow.layout(subWidth, DOUBLE_HEIGHT, DOUBLE_WIDTH, TRIPLE_HEIGHT);
                                break;
                            case 6:
                                subWindow.layout(DOUBLE_WIDTH, DOUBLE_HEIGHT, TRIPLE_WIDTH, TRIPLE_HEIGHT);
                                break;
                            default:

                                break;
                        }
                    }
                }

                break;

            // Eight panes on a 4x4 unit grid: pane 1 takes the top-left 3x3 block, panes 2 to 4
            // fill the right column, and panes 5 to 8 fill the bottom row.
            case 8:
                int subWidth88 = this.getWidth() / 4;
                int subHeight88 = this.getHeight() / 4;
                final int DOUBLE_WIDTH88 = subWidth88 * 2;
                final int DOUBLE_HEIGHT88 = subHeight88 * 2;
                final int TRIPLE_WIDTH88 = subWidth88 * 3;
                final int TRIPLE_HEIGHT88 = subHeight88 * 3;
                final int FOUR_WIDTH88 = subWidth88 * 4;
                final int FOUR_HEIGHT88 = subHeight88 * 4;

                for (int i = 0; i < SIZE; ++i) {
                    View child = this.getChildAt(i);
                    if (null != child) {
                        CustomSubWindow subWindow = (CustomSubWindow) child;
                        int subWindowNo = subWindow.getSubWindowNo();
                        switch (subWindowNo) {
                            case 1:
                                subWindow.layout(0, 0, TRIPLE_WIDTH88, TRIPLE_HEIGHT88);
                                break;
                            case 2:
                                subWindow.layout(TRIPLE_WIDTH88, 0, FOUR_WIDTH88, subHeight88);
                                break;
                            case 3:
                                subWindow.layout(TRIPLE_WIDTH88, subHeight88, FOUR_WIDTH88, DOUBLE_HEIGHT88);
                                break;
                            case 4:
                                subWindow.layout(TRIPLE_WIDTH88, DOUBLE_HEIGHT88, FOUR_WIDTH88, TRIPLE_HEIGHT88);
                                break;
                            case 5:
                                subWindow.layout(0, TRIPLE_HEIGHT88, subWidth88, FOUR_HEIGHT88);
                                break;
                            case 6:
                                subWindow.layout(subWidth88, TRIPLE_HEIGHT88, DOUBLE_WIDTH88, FOUR_HEIGHT88);
                                break;
                            case 7:
                                subWindow.layout(DOUBLE_WIDTH88, TRIPLE_HEIGHT88, TRIPLE_WIDTH88, FOUR_HEIGHT88);
                                break;
                            case 8:
                                subWindow.layout(TRIPLE_WIDTH88, TRIPLE_HEIGHT88, FOUR_WIDTH88, FOUR_HEIGHT88);
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            // Any other count, such as 0, 2 or 3, lays out no children in this pass.
            default:
                break;
        }
    }

    /**
     * Writes each pane's LayoutParams size to its cell before FrameLayout measures, using the same
     * row and column choice as onLayout. Counts not listed keep 1x1, so each child gets the full
     * size. During zoom-out the single child is sized to the whole window.
     */
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        final int SIZE = this.getChildCount();
        int row = 1;
        int col = 1;
        switch (SIZE) {
            case 1:
            case 4:
            case 9:
            case 16:
            case 25:
            case 36:
                row = (int) Math.sqrt(SIZE);
                col = row;
                break;
            case 6:
                //6画面
                row = col = 3;
                break;
            case 8:
                //8画面
                row = col = 4;
                break;
            case 12:
                row = (int) Math.sqrt(SIZE);
                col = row + 1;
                break;

        }
        int subWidth = width / col;
        int subHeight = height / row;

        for (int i = 0; i < SIZE; ++i) {
            View child = this.getChildAt(i);
            if (null != child) {
                CustomSubWindow subWindow = (CustomSubWindow) child;
                LayoutParams params = (LayoutParams) subWindow.getLayoutParams();
                // The large first pane of the 6- and 8-pane layouts spans 2x2 and 3x3 cells,
                // matching the blocks onLayout gives it.
                if (subWindow.getSubWindowNo() == 1 && SIZE == 6) {
                    params.width = subWidth * 2;
                    params.height = subHeight * 2;
                } else if (subWindow.getSubWindowNo() == 1 && SIZE == 8) {
                    params.width = subWidth * 3;
                    params.height = subHeight * 3;
                } else {
                    params.width = subWidth;
                    params.height = subHeight;
                }
                subWindow.setLayoutParams(params);
            }
        }

        // The superclass measures the children with the params just written.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Feeding the detector first lets onDown, onLongPress and onDoubleTapEvent update gestureMode
     * before either switch reads it. Returning true keeps this view receiving the rest of the
     * gesture. The early false return when touch is disabled means that gesture is not delivered
     * here again.
     */
    @Override
    public boolean onTouchEvent (MotionEvent event) {
        if (!allowTouch) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        // Masking strips the pointer index, so POINTER_DOWN and POINTER_UP match for any finger.
        int action = event.getAction() & event.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Pinch flags are reset per gesture so a previous pinch cannot leak into the next
                // one.
                zoomMoved = false;
                zooming = false;
                zoomHorizontal = false;
                zoomVertical = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // The pinch runs only after ACTION_POINTER_DOWN switched to mode 5, and it reads
                // the first two pointers only.
                if (zoomEnabled && gestureMode == 5) {
                    if (event.getPointerCount() > 1) {
                        float x0 = event.getX(0);
                        float y0 = event.getY(0);
                        float x1 = event.getX(1);
                        float y1 = event.getY(1);

                        float moveX0 = x0 - lastX0;
                        float moveY0 = y0 - lastY0;
                        float moveX1 = x1 - lastX1;
                        float moveY1 = y1 - lastY1;

                        // The focus is the top-left corner of the box spanned by the fingers, in
                        // parent coordinates. Its movement shifts the window's left or top edge,
                        // while the change in span resizes the window.
                        float focusX = this.getLeft() + Math.min(x0, x1);
                        float focusY = this.getTop() + Math.min(y0, y1);
                        float focusMoveX = focusX - lastFocusX;
                        float focusMoveY = focusY - lastFocusY;

                        float spanX = Math.abs(x1 - x0);
                        float spanY = Math.abs(y1 - y0);
                        float spanMoveX = spanX - lastSpanX;
                        float spanMoveY = spanY - lastSpanY;


                        // The pinch starts when either finger passes the canMove threshold.
                        // onWindowMoveStart is sent once per pinch with isZoom true.
                        if (!zooming) {
                            zooming = GestureUtil.canMove(moveX0, moveY0) || GestureUtil.canMove(moveX1, moveY1);

                            if (zooming && null != operationListener) {
                                operationListener.onWindowMoveStart(this, true);
                            }
                        }
                        if (zooming) {
                            zoomMoved = true;
                            doubleLast = false;
                            // atan2(spanX, spanY) > π/6 means the horizontal spread is at least
                            // about 0.577 of the vertical one. For spans 300 and 100, the angles
                            // are about 71.6° and 18.4°, so only width changes. Spreads closer to
                            // diagonal set both flags.
                            zoomHorizontal = Math.atan2(spanX, spanY) > Math.PI / 6;
                            zoomVertical = Math.atan2(spanY, spanX) > Math.PI / 6;

                            // Panes stay hidden while resizing. showAllChildren brings them back
                            // when the pinch ends.
                            final int SIZE = this.getChildCount();
                            for (int i = 0; i < SIZE; ++i) {
                                View subWindow = this.getChildAt(i);
                                if (null != subWindow) {
                                    subWindow.setVisibility(View.INVISIBLE);
                                }
                            }

                            // On an active axis the edge follows the focus and the size follows
                            // the span. For example, left 100 and width 400 with a focus move of
                            // -20 and a span growth of 40 give l=80, w=440, r=520.
                            int l = zoomHorizontal ? (int) (this.getLeft() + focusMoveX) : this.getLeft();
                            int w = zoomHorizontal ? (int) (this.getWidth() + spanMoveX) : this.getWidth();
                            int t = zoomVertical ? (int) (this.getTop() + focusMoveY) : this.getTop();
                            int h = zoomVertical ? (int) (this.getHeight() + spanMoveY) : this.getHeight();
                            int r = l + w;
                            int b = t + h;

                            // Each edge is clamped on its own, so hitting a limit shrinks the
                            // rectangle rather than sliding it.
                            l = l < limitLeft ? limitLeft : l;
                            t = t < limitTop ? limitTop : t;
                            r = r > limitRight ? limitRight : r;
                            b = b > limitBottom ? limitBottom : b;
                            IntRect rect = new IntRect(l, t, r - l, b - t);
                            baseRect = ViewLayout.getInstance().uiToBase(rect);
                            LogUtil.d("dev","zoomWindow 窗口缩放，重新设置  mBaseRect : " + baseRect);
                            // layout() moves the view's bounds directly. The layout params are
                            // updated only when the pinch ends, in the POINTER_UP/CANCEL branch.
                            layout(l, t, r, b);
                            if (null != operationListener) {
                                operationListener.onWindowZoomed(windowNo, l, t, r, b);
                            }
                            invalidate();
                            // These become the baseline for the next move's deltas, so each step
                            // applies only the change since the previous one.
                            lastX0 = x0;
                            lastY0 = y0;
                            lastX1 = x1;
                            lastY1 = y1;
                            lastFocusX = focusX;
                            lastFocusY = focusY;

                            lastSpanX = spanX;
                            lastSpanY = spanY;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch cannot start once a drag is under way. POINTER_DOWN guarantees a second
                // pointer, so getX(1) is valid.
                if (!moving) {
                    LogUtil.i("多指按下");
                    float x0 = event.getX(0);
                    float y0 = event.getY(0);
                    float x1 = event.getX(1);
                    float y1 = event.getY(1);
                    // Pinch starts only when both fingers land inside this window and no drag is
                    // in progress. The focus uses the window's current getLeft/getTop, which an
                    // earlier pinch in the same gesture may have changed.
                    boolean touchInside1 = GestureUtil.isTouchInside(x0, y0, this);
                    boolean touchInside2 = GestureUtil.isTouchInside(x1, y1, this);
                    if (touchInside1 && touchInside2) {
                        LogUtil.i("两指在窗口内");
                        gestureMode = 5;
                        // Baselines for the first pinch move, in the same form the move branch
                        // computes.
                        lastSpanX = Math.abs(x0 - x1);
                        lastSpanY = Math.abs(y0 - y1);
                        lastFocusX = this.getLeft() + Math.min(x0, x1);
                        lastFocusY = this.getTop() + Math.min(y0, y1);

                        lastX0 = x0;
                        lastY0 = y0;
                        lastX1 = x1;
                        lastY1 = y1;

                    }
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                LogUtil.i("有手指抬起，抬起前手指数 = " + event.getPointerCount());

                // On POINTER_UP the count still includes the lifting finger, so a value under 3
                // means at most one finger remains. For example, with two fingers down, lifting
                // one gives a count of 2 and ends the pinch, while lifting one of three gives 3
                // and the pinch continues.
                if ((action == MotionEvent.ACTION_CANCEL || event.getPointerCount() < 3) && gestureMode == 5 && zooming) {
                    gestureMode = 0;
                    //显示各个子窗口
                    showAllChildren();

                    //重置自身的布局属性
                    LayoutParams params = (LayoutParams) this.getLayoutParams();
                    params.width = this.getWidth();
                    params.height = this.getHeight();
                    params.leftMargin = this.getLeft();
                    params.topMargin = this.getTop();
                    this.setLayoutParams(params);
                    this.requestLayout();
                    if (zoomMoved && null != operationListener) {//如果缩放根本没有移动过那就不算缩放了
                        operationListener.onWindowZoomEnd(this);
                    }
                }

                break;
        }

        // The drag uses raw screen coordinates because the view moves under the finger, which
        // would shift its local coordinates on every step.
        float rawNewX = event.getRawX();
        float rawNewY = event.getRawY();
        switch (event.getAction() & event.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downRawX = rawNewX;
                downRawY = rawNewY;
                moving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only mode 4 drags. Once moving is true a pinch cannot start, so the mode stays 4
                // until the drag ends.
                if (dragEnabled && gestureMode == 4) {
                    float dX = rawNewX - downRawX;
                    float dY = rawNewY - downRawY;
                    if (!moving) {
                        // Before the threshold is crossed downRawX/Y stay at the down point, so
                        // small moves accumulate until canMove accepts them. onWindowMoveStart is
                        // then sent once with isZoom false.
                        moving = GestureUtil.canMove(dX, dY);
                        if (moving && null != operationListener) {
                            operationListener.onWindowMoveStart(this, false);
                        }
                    }
                    if (moving) {
                        doubleLast = false;
                        int w = this.getWidth();
                        int h = this.getHeight();
                        // The delta since the last step is added to the current position, and the
                        // raw baseline is then reset. For example, left 200 with a 15px finger
                        // move gives l=215.
                        int l = (int) (dX + this.getLeft());
                        int t = (int) (dY + this.getTop());
                        int r = l + w;
                        int b = t + h;
                        // Unlike the pinch, these clamps keep the size and slide the window back.
                        // Right is checked after left, so if the window is wider than the limits
                        // the right edge wins. The top edge is not clamped during the drag;
                        // applyLayoutParams clamps the top margin when the drag ends.
                        if (l < limitLeft) {
                            l = limitLeft;
                            r = l + w;
                        }
                        if (r > limitRight) {
                            r = limitRight;
                            l = r - w;
                        }

                        if (b > limitBottom) {
                            b = limitBottom;
                            t = b - h;
                        }
                        layout(l, t, r, b);
                        if (null != operationListener) {
                            operationListener.onWindowZoomed(windowNo, l, t, r, b);
                        }
                        invalidate();
                        this.downRawX = rawNewX;
                        this.downRawY = rawNewY;

                        //回传window在屏幕上的Y坐标
                        int[] location = new int[2];
                        this.getLocationOnScreen(location);
                        LogUtil.d("windowRawY: "+ location[1]);
                        if (null != operationListener){
                            operationListener.onWindowRawYChanged(location[1]);
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LogUtil.w("手指抬起了：mGestureMode = " + gestureMode + " mIsCanMove = " + moving);
                // The drag finishes on the last finger up or on cancel, and only if the threshold
                // was crossed. A simple tap leaves the params untouched.
                if (gestureMode == 4 && moving) {
                    LogUtil.i("移动结束");
                    applyLayoutParams();
                    gestureMode = 0;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP://多手指
                if (gestureMode == 4
                        && moving) {
                    // Among extra fingers lifting, only the finger at index 0 ends the drag. Other
                    // fingers lifting leave it running.
                    if (event.getActionIndex() == 0) {
                        LogUtil.i("移动结束，开始移动的手指抬起了");
                        applyLayoutParams();
                        gestureMode = 0;
                    }
                }

                break;
        }
        return true;
    }

    /**
     * Writes the dragged position into the margins so later layout passes keep it. The top margin
     * is kept at or below no higher than limitTop. Width and height params are left unchanged. The
     * requestLayout is posted to run after the current event, and onWindowMoved is sent right
     * away.
     */
    private void applyLayoutParams () {
        //重置自身的布局属性
        LayoutParams params = (LayoutParams) this.getLayoutParams();
        params.leftMargin = getLeft();
        params.topMargin = Math.max(getTop(), limitTop);

        setLayoutParams(params);

        post(new Runnable() {
            @Override
            public void run () {
                CustomWindow.this.requestLayout();
            }
        });

        if (null != operationListener) {
            operationListener.onWindowMoved(this);
        }
    }

    /**
     * Undoes the hiding done on each pinch step.
     */
    private void showAllChildren () {
        final int SIZE = this.getChildCount();
        for (int i = 0; i < SIZE; ++i) {
            View subWindow = this.getChildAt(i);
            if (null != subWindow) {
                subWindow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Values are taken with copyFrom into an instance held by this window, created on the first
     * call when none exists yet.
     */
    public void setBaseRect(IntRect rect){
        LogUtil.d("dev","设置window基准坐标 setBaseRect : " + rect );
        if (baseRect == null){
            baseRect = new IntRect();
        }
        this.baseRect.copyFrom(rect);
    }

    public void setCoordType(int type){
        this.coordType = type;
    }

    public void setIsBaseRect(boolean isBaseRect){
        this.baseRectSet = isBaseRect;
    }

    public void setDoubleLast(boolean isDoubleLast){
        this.doubleLast = isDoubleLast;
    }

    public int getAudioOutputOpenState() {
        return audioOutputOpenState;
    }

    public void setAudioOutputOpenState(int audioOutputOpenState) {
        this.audioOutputOpenState = audioOutputOpenState;
    }


    public void setWindowNo (int windowNo) {
        this.windowNo = windowNo;
    }


    public CustomSubWindow getCurrentSubWindow() {
        return currentSubWindow;
    }

    public CustomSubWindow getLastSubWindow() {
        return lastSubWindow;
    }


    /**
     * Current bounds in parent coordinates as x, y, width and height, returned as a new object on
     * each call.
     */
    public IntRect getWindowSize() {
        return new IntRect(getLeft(), getTop(), getWidth(), getHeight());
    }

    public void setWindowOpenKeep(boolean keep){
        this.windowOpenKeep = keep;
    }

    public void setWindowTopKeep(boolean top){
        this.windowTopKeep = top;
    }
    /**
     * 设置窗口位置与大小
     *
     * @param rect 需要设置的坐标点
     */
    public void setWindowSize(IntRect rect) {
        // Null or zero-size rectangles are ignored. When the window has no params yet, new ones
        // are created. The requestLayout is posted rather than called directly.
        if (null == rect) return;
        if (rect.width == 0 || rect.height == 0) {
            LogUtil.d("宽高不能为0");
            return;
        }
        LogUtil.i("setWindowSize坐标:" + rect.toString());
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        if (null == layoutParams) {
            layoutParams = new LayoutParams(rect.width, rect.height);
        } else {
            layoutParams.width = rect.width;
            layoutParams.height = rect.height;
        }
        layoutParams.leftMargin = rect.x;
        layoutParams.topMargin = rect.y;
        setLayoutParams(layoutParams);
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * 设置窗口显示的边界
     */
    public void setWindowLimited(int[] limited) {
        // Expected order: left, top, right, bottom, min width, min height, max width, max height.
        // The array needs at least eight entries. A null array keeps the previous limits.
        if (limited != null) {
            this.limitLeft = limited[0];
            this.limitTop = limited[1];
            this.limitRight = limited[2];
            this.limitBottom = limited[3];

            this.minWidth = limited[4];
            this.minHeight = limited[5];
            this.maxWidth = limited[6];
            this.maxHeight = limited[7];
        }
    }


    /**
     * Returns the live list itself, so changes made by a caller alter the window's own
     * bookkeeping.
     */
    public List<CustomSubWindow> getSubWindowList() {
        return subWindowList;
    }

    /**
     * Counts every pane created, not the attached children; during zoom-out this stays larger than
     * getChildCount.
     */
    public int getSubWindowNum () {
        return subWindowList.size();
    }

    /**
     * Snapshot from the last recorded double tap. It is all zeros until the first one.
     */
    public IntRect getWindowLastDoubleSize(){
        return new IntRect(lastDoubleLeft,lastDoubleTop,lastDoubleWidth,lastDoubleHeight);
    }

    /**
     * 获取窗口号
     */
    public int getWindowNo () {
        return windowNo;
    }


    /**
     * Swaps the window background selector and restyles every pane in the list, including ones
     * detached by zoom-out. In transform mode panes lose their own background and take translucent
     * colors; otherwise they take the normal selector and opaque colors. Both branches hide the
     * progress bar and both corner images.
     */
    public final void applyTransformStyle (boolean isTransform) {
        final int BACKGROUND = isTransform ?
                R.drawable.window_subwindow_transform_bg_selector :
                R.drawable.window_subwindow_bg_selector;
        this.setBackgroundResource(BACKGROUND);
        int bgColor = getResources().getColor(isTransform ?
                R.color.pvw_window_bg_30000000 :
                R.color.pvw_window_bg_000000);
        for (CustomSubWindow subWindow : subWindowList) {
            if (isTransform) {
                subWindow.setBackgroundResource(0);
                subWindow.textureView.setBackgroundColor(bgColor);
                subWindow.progressBar.setVisibility(View.GONE);
                subWindow.infoText.setBackgroundColor(bgColor);
                subWindow.infoText.setTextColor(subWindow.getResources().getColor(R.color.common_white_30ffffff));
                subWindow.rightTopImage.setVisibility(View.GONE);
                subWindow.refreshImage.setVisibility(View.GONE);
                subWindow.errorInfo.setTextColor(subWindow.getResources().getColor(R.color.common_white_30ffffff));
            } else {
                subWindow.setBackgroundResource(BACKGROUND);
                subWindow.textureView.setBackgroundColor(bgColor);
                subWindow.progressBar.setVisibility(View.GONE);
                subWindow.infoText.setBackgroundColor(subWindow.getResources().getColor(R.color.window_info_text_bg));
                subWindow.infoText.setTextColor(subWindow.getResources().getColor(R.color.common_white_ffffffff));
                subWindow.rightTopImage.setVisibility(View.GONE);
                subWindow.refreshImage.setVisibility(View.GONE);
                subWindow.errorInfo.setTextColor(subWindow.getResources().getColor(R.color.common_white_ffffffff));
            }
        }
    }

    /**
     * When false, onTouchEvent returns at once, so neither the detector nor the drag and pinch
     * state see those events.
     */
    public void setAllowTouch (boolean canTouch) {
        this.allowTouch = canTouch;
    }

    //设置分屏数
    public void setSegmentMode (int num) {
        // Zoom-out is undone first so getChildCount reflects every pane. Growing from 4 to 9
        // appends panes numbered 5 to 9 to both the children and the list. Shrinking from 9 to 4
        // removes child indices 8 down to 4 from both. Nothing happens when the count is
        // unchanged.
        if (zoomOutActive) {
            cancelSubZoomOut();
        }
        int oldCnt = getChildCount();
        if (oldCnt != num) {
            if (oldCnt < num) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i = oldCnt; i < num; ++i) {
                    // Inflated with no parent, so addView gives default params. onMeasure
                    // overwrites their width and height anyway.
                    CustomSubWindow subWindow = (CustomSubWindow) inflater.inflate(R.layout.window_sub_window, null);
                    subWindow.findViews();
                    subWindow.setProgressBarShown(false);
                    subWindow.setIsShowRightTopImage(false);
                    subWindow.setParentWindowNo(windowNo);
                    subWindow.setSubWindowNo(i + 1);
                    // A single drop listener is created lazily and shared by every pane. The pane
                    // that received the drop is passed in as its argument.
                    if (null == dragListener) {
                        dragListener = new CustomSubWindow.OnDragDroppedListener() {
                            @Override
                            public void onDragDropped (CustomSubWindow subWindow, DragEvent event) {
                                if (null != operationListener) {
                                    int curX = (int) (getLeft() + event.getX());
                                    int curY = (int) (getTop() + event.getY());
                                    //localState可能为空，此时取当前选中的视图
                                    Object localState = event.getLocalState();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && localState == null) {
                                        localState = WindowManager2.getInstance().selectedView;
                                    }
                                    operationListener.onDataDropped(subWindow, localState, curX, curY);


                                }
                            }
                        };
                    }
                    subWindow.setOnDragDroppedListener(dragListener);
                    addView(subWindow);
                    subWindowList.add(subWindow);
                }
            } else {
                for (int i = oldCnt - 1; i > num - 1; --i) {
                    View child = getChildAt(i);
                    if (null != child) {
                        CustomSubWindow subWindow = (CustomSubWindow) child;
                        removeView(subWindow);
                        subWindowList.remove(subWindow);
                    }
                }
            }

            requestLayout();


            // If the selected pane was removed, the first child becomes the current pane and the
            // last selection is cleared. getChildAt(0) returns null when the count drops to 0, in
            // which case nothing is selected.
            boolean selectKept = false;
            CustomSubWindow curWindow = currentSubWindow;
            int len = getChildCount();
            for (int i = 0; i < len; ++i) {
                View child = getChildAt(i);
                if (child == curWindow) {
                    selectKept = true;
                    break;
                }
            }
            if (!selectKept) {
                lastSubWindow = null;
                CustomSubWindow firstWindow = (CustomSubWindow) getChildAt(0);
                if (null != firstWindow) {
                    currentSubWindow = firstWindow;
                    currentSubWindow.setSelected(true);
                    if (null != operationListener) {
                        operationListener.onSubWindowChanged(this);
                    }
                }
            }
            // onSegmentChanged is sent only when the pane count actually changed.
            if (null != operationListener) {
                operationListener.onSegmentChanged(this);
            }
        }
    }

    public int getZoomOutSubNo() {
        return zoomOutSubNo;
    }

    //放大显示单个子窗口
    public void setSubZoomOut(int zoomOutSubNo) {
        // Accepts 1 up to the current child count. While already zoomed out only one child is
        // attached, so only 1 passes. For example, with 9 panes, setSubZoomOut(5) leaves pane 5
        // alone, and onLayout stretches it over the whole window.
        if (zoomOutSubNo <= 0 || zoomOutSubNo > getChildCount()) {
            return;
        }
        this.zoomOutSubNo = zoomOutSubNo;
        zoomOutActive = true;
        removeAllViews();
        // The pane is found in the full list and stays there, so cancelSubZoomOut can restore
        // every pane in order.
        for (CustomSubWindow subWindow : subWindowList) {
            if (subWindow.getSubWindowNo() == zoomOutSubNo) {
                addView(subWindow);
                break;
            }
        }
        requestLayout();
    }

    public void setOnWindowOperationListener (OnWindowOperationListener l) {
        this.operationListener = l;
    }

    public int getCoordType() {
        return coordType;
    }

    public IntRect getBaseRect() {
        return baseRect;
    }

    /**
     * Same bounds as getWindowSize, as a new object in parent coordinates.
     */
    public IntRect getRect() {
        return new IntRect(getLeft(), getTop(), getWidth(), getHeight());
    }

}
