/*
 * Lays out a grid of rows by columns cells and sizes every child to the largest cell of a fixed
 * aspect ratio, 4:3 or 16:9, that fits both the available width and height. Callers set the ratio
 * with setAspectRadio and the grid with setGridSize, then add at most rows times columns children.
 * Each onMeasure recomputes the cell size, writes it into every child's layout params and only
 * then lets GridLayout measure. With touch dispatch turned on, the layout consumes touches itself
 * and forwards down, move, up and cancel to a MoveListener instead of the default handling.
 */
package com.hikvision.ivms4510hd.view.component.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;

import java.util.List;

/**
 * [简要描述]:根据设定的分辨比，将子控件自动调整为合适的大小
 * [详细描述]:
 */
public class AutoSizeGridLayout extends GridLayout implements GestureDetector.OnGestureListener {
    /** 移动屏幕监听器 */
    private MoveListener moveListener;

    /**
     * Receives raw touch events only while touch dispatch is on; onTouchUp also receives
     * ACTION_CANCEL.
     */
    public interface MoveListener {
        void onTouchDown(MotionEvent event);

        void onTouchMove(MotionEvent event);

        void onTouchUp(MotionEvent event);
    }

    /** 当前行数 */
    private int rows;
    /** 当前列数 */
    private int columns;
    /** 分辨比例：width of ratio */
    private int ratioWidth;
    /** 分辨比例：length of ratio */
    private int ratioHeight;
    /** 子view的宽度 */
    private int subViewWidth = 0;
    /** 当前显示的高宽比 */
    private int aspectRatio;

    /** widthBound == true   if currentWidthPerRow < currentHeightPerRow; 否则 widthBound = false */
    public boolean widthBound = false;

    /**
     * 子view的高度
     */
    private int subViewHeight = 0;
    /**
     * Set in onMeasure to the size of the bounding side, with the other side set to MATCH_PARENT.
     */
    private int fixedWidth;
    private int fixedHeight;

    /**
     * When true, onTouchEvent bypasses GridLayout handling and feeds the MoveListener.
     */
    private boolean isDispatchTouchEvent = false;
    /**
     * 当前子view的个数
     */
    private int subViewCount;

    public AutoSizeGridLayout(Context context) {
        super(context);
    }

    public AutoSizeGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSizeGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 根据分辨比和当前布局大小来确定子view的大小
     */
    private void relayoutSubViews() {
        // Skipped until setGridSize has run, since rows and columns can only be 0 before that.
        if (this.rows != 0 && this.columns != 0) {
            int childCount = getChildCount();

            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);
                if (childView != null) {
                    GridLayout.LayoutParams params =
                            (LayoutParams) childView.getLayoutParams();
                    // Every child gets the same cell size, so all cells of the grid are equal.
                    params.width = this.subViewWidth;
                    params.height = this.subViewHeight;
                    childView.setLayoutParams(params);
                    childView.measure(this.subViewWidth, this.subViewHeight);
                }
            }
        }
    }

    private void setRatio(int width, int height) {
        // A zero side is ignored and the previous ratio kept.
        if (width != 0 && height != 0) {
            this.ratioWidth = width;
            this.ratioHeight = height;
        }
    }

    /**
     * 移除所有子view
     */
    public final void clearSubViews() {
        if (getChildCount() > 0) {
            removeAllViews();
        }
    }

    /**
     * 设置当前的窗口行列数
     *
     * @param rows    行数
     * @param columns 列数
     */
    public final void setGridSize(int rows, int columns) {
        // Counts below 1, including 0 and negatives, become 1, so (0, 3) gives a 1 by 3 grid
        // holding 3 views.
        this.rows = rows <= 1 ? 1 : rows;
        this.columns = columns <= 1 ? 1 : columns;
        // This capacity limits how many children addSubView and addSubViews accept.
        this.subViewCount = this.rows * this.columns;
        setRowCount(this.rows);
        setColumnCount(this.columns);
        requestLayout();
    }

    /**
     * 添加一个view
     *
     * @param view 要添加的view
     */
    public final void addSubView(final View view) {
        // A view past the capacity is not added, with no error.
        if (getChildCount() < this.subViewCount) {
            addView(view);
        }
    }

    /**
     * 添加views
     *
     * @param views 要添加的views
     */
    public final void addSubViews(final List<View> views) {
        int start = getChildCount();
        // Adds the leading views up to the free slots: capacity 4 with 1 child and 5 views given
        // adds the first 3; a full grid gives a length of 0 or less and adds none.
        int length = Math.min(views.size(), this.subViewCount - start);

        for (int i = 0; i < length; i++) {
            View subView = views.get(i);
            addView(subView);
        }
    }

    /**
     * get XY Radio
     *
     * @return radio
     */
    public double getAspectRadio() {
        // Returns the ratio code last passed to setAspectRadio, not a width to height value.
        return aspectRatio;
    }

    /**
     * 获取子view的高
     *
     * @return height
     */
    public int getSubViewHeight() {
        return subViewHeight;
    }

    /**
     * 获取子view的数量
     *
     * @return sub screen no
     */
    public int getSubViewNo() {
        return subViewCount;
    }

    /**
     * get Sub View Width
     *
     * @return value
     */
    public int getSubViewWidth() {
        return subViewWidth;
    }

    /**
     * The gesture callbacks are no-ops returning false; no GestureDetector is created in this
     * class.
     */
    public boolean onDown(final MotionEvent e) {
        return false;
    }

    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        return false;
    }

    public void onLongPress(final MotionEvent e) {
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Before setGridSize the cells collapse to 0.
        if (this.columns == 0 || this.rows == 0) {
            this.subViewHeight = this.subViewWidth = 0;
        } else {
            // currentWidthPerRow is the cell width the width allows and currentHeightPerRow the
            // cell width the height allows at the ratio; the smaller wins: 1600 by 900 in 2 by 2
            // at 4:3 gives 800 against 600, so the height bounds and cells are 600 by 450.
            float currentWidthPerRow = (float) widthSize / this.columns;
            float currentHeightPerRow = (float) (this.ratioWidth * heightSize) / (this.ratioHeight * this.rows);
            if (currentWidthPerRow < currentHeightPerRow) {
                this.fixedWidth = widthSize;
                this.fixedHeight = LayoutParams.MATCH_PARENT;
                this.subViewWidth = (int) currentWidthPerRow;
                new StringBuilder().append(this.subViewWidth);
                this.widthBound = true;
            } else {
                this.fixedHeight = heightSize;
                this.fixedWidth = LayoutParams.MATCH_PARENT;
                this.subViewWidth = (int) currentHeightPerRow;
                this.widthBound = false;
            }
            // Height follows from width and ratio; with no ratio set, ratioWidth is 0 and this
            // integer division throws, so setAspectRadio must come before measuring a sized grid.
            this.subViewHeight = this.subViewWidth * this.ratioHeight / this.ratioWidth;
        }
        // Child params are set before super.onMeasure so GridLayout measures the children at the
        // new cell size.
        relayoutSubViews();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        return false;
    }

    public void onShowPress(final MotionEvent e) {
    }

    public boolean onSingleTapUp(final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean result = true;
        // Without dispatch, normal GridLayout handling decides whether the event is consumed.
        if (!isDispatchTouchEvent) {
            result = super.onTouchEvent(event);
        } else {
            // With dispatch on, the method returns true for every action so the whole gesture
            // stays here; getAction is not masked, so multi-touch pointer actions fall to default
            // and are ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (null != moveListener) {
                        moveListener.onTouchMove(event);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (null != moveListener) {
                        moveListener.onTouchUp(event);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    if (null != moveListener) {
                        moveListener.onTouchDown(event);
                    }
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * 设置高宽比
     *
     * @param ratio 高宽比
     */
    public void setAspectRadio(final int ratio) {
        // Code 0 selects 4:3 and 1 selects 16:9; any other code also uses 4:3 but is still stored
        // as given.
        switch (ratio) {
            // 4:3
            case 0:
                setRatio(4, 3);
                break;
            // 16:9
            case 1:
                setRatio(16, 9);
                break;
            default:
                setRatio(4, 3);
                break;
        }
        this.aspectRatio = ratio;
    }

    /**
     * 设置是否分发触摸事件
     *
     * @param isDispatchTouchEvent true 直接分发触摸事件 false 事件向后面的view分发
     */
    public void setIsDispatchTouchEvent(final boolean isDispatchTouchEvent) {
        this.isDispatchTouchEvent = isDispatchTouchEvent;
    }

    /**
     * AutoSizeGridLayout容器可监听的移动动作
     *
     * @param moveListener 要监听的移动动作
     */
    public void setMoveLister(final MoveListener moveListener) {
        this.moveListener = moveListener;
    }
}
