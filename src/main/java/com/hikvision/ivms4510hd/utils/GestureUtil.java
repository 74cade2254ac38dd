package com.hikvision.ivms4510hd.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * 手势工具类
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class GestureUtil {

    // Throws so the class is only used through its static methods.
    private GestureUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 左边界
     */
    public static final int BOUNDARY_LEFT = 0;
    /**
     * 上边界
     */
    public static final int BOUNDARY_TOP = 1;
    /**
     * 右边界
     */
    public static final int BOUNDARY_RIGHT = 2;
    /**
     * 下边界
     */
    public static final int BOUNDARY_BOTTOM = 3;
    /**
     * 水平方向
     */
    public static final int HORIZONTAL = 0;
    /**
     * 垂直方向
     */
    public static final int VERTICAL = 1;
    /**
     * 最小移动距离，单位：像素
     */
    private static final int MIN_MOVE_DIS = 20;
    /**
     * 最小长按时间，单位：毫秒
     */
    private static final int MIN_LONG_PRESSED_TIME = 300;

    /**
     * 判断是否可拖动view
     *
     * @param movedX 拖动在X方向上移动的距离，单位：像素
     * @param movedY 拖动在Y方向上移动的距离，单位：像素
     * @return true，表示可以拖动view， false表示不能拖动view
     * @see #isClick
     */
    public static boolean canMove(float movedX, float movedY) {
        // Strictly more than 20 px on either axis. Exactly 20 is not a move. This is always the
        // opposite of isClick.
        if (Math.abs(movedX) > MIN_MOVE_DIS || Math.abs(movedY) > MIN_MOVE_DIS) {
            return true;
        }
        return false;
    }

    /**
     * 获取view在父容器中的中心点位置
     *
     * @param view 目标view
     * @return 中心点位置，{X, Y}，若view为空，返回null
     */
    public static int[] getCenter(View view) {
        int centerX = 0;
        int centerY = 0;
        if (view == null) {
            LogUtil.e("view 为空！");
            return null;
        }
        int[] location = getLocationInParent(view);
        if (location != null) {
            // Location here is {left, top, right, bottom} in parent coordinates. Integer division
            // truncates, so left 10 and right 25 give a centerX of 17.
            centerX = (location[0] + location[2]) / 2;
            centerY = (location[1] + location[3]) / 2;
        }

        return new int[]{
                centerX, centerY
        };
    }

    /**
     * 获取view在父容器中的位置（view.getLeft等）
     *
     * @param view 目标view
     * @return 位置信息（左上角和右下角坐标），若view为空，返回null。
     * @see #getLocationOnScreen 和 getLocationInWindow 区别是，前面获取的坐标是屏幕坐标，后面是view对于（0,0）坐标
     */
    public static int[] getLocationInParent(View view) {
        if (view == null) {
            LogUtil.e("view 为空！");
            return null;
        }

        // Parent-relative values, which are all 0 before the first layout.
        int left = view.getLeft();
        int top = view.getTop();
        int right = view.getRight();
        int bottom = view.getBottom();

        return new int[]{
                left, top, right, bottom
        };
    }

    /**
     * 获取view在父容器中的位置（view.getLeft等）
     *
     * @param view 目标view
     * @return 位置信息（左上角坐标，宽度和高度），若view为空，返回null
     */
    public static int[] getLocationInParent2(View view) {
        if (view == null) {
            LogUtil.e("view 为空！");
            return null;
        }
        int left = view.getLeft();
        int top = view.getTop();

        // Unlike getLocationInParent, the last two entries are width and height, not right and
        // bottom.
        int width = view.getWidth();
        int height = view.getHeight();

        return new int[]{
                left, top, width, height
        };
    }

    /**
     * 获取view在（0，0）点位置
     *
     * @param view 目标view
     * @return 位置信息，若view为空，返回null
     */
    public static int[] getLocationInWindow(View view) {
        if (view == null) {
            LogUtil.e("view 为空！");
            return null;
        }
        // Uses the measured size, while getLocationOnScreen uses the laid-out size. The two can
        // differ before layout or when layout does not follow measurement.
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];

        return new int[]{
                x, y, x + width, y + height
        };
    }

    /**
     * 获取view在屏幕上的位置
     *
     * @param view 目标view
     * @return 位置信息，若view为空，返回null
     */
    public static int[] getLocationOnScreen(View view) {
        if (view == null) {
            LogUtil.e("view 为空！");
            return null;
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int width = view.getWidth();
        int height = view.getHeight();

        return new int[]{
                x, y, width + x, y + height
        };
    }

    /**
     * 获取(offsetX, offsetY)在屏幕上的绝对坐标
     *
     * @param view    目标view
     * @param offsetX X方向偏移量
     * @param offsetY Y方向偏移量
     * @return 偏移点在屏幕上的绝对坐标，若view为空，返回null
     */
    public static int[] getPointOnScreen(View view, float offsetX, float offsetY) {
        if (view == null) {
            LogUtil.e("view 为空！");
            return null;
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The float offset is added and then truncated toward zero.
        int x = (int) (location[0] + offsetX);
        int y = (int) (location[1] + offsetY);

        return new int[]{
                x, y
        };
    }

    /**
     * 获取双指间的距离
     * <p/>
     *
     * @return 双手指的距离，单位：像素
     * @see {@link #getTwoFingersSpace(MotionEvent, int)}
     */
    public static float getTwoFingersSpace(MotionEvent event) {
        float space = 0;
        // Only exactly two pointers count, read at indices 0 and 1. Any other count gives 0. A gap
        // of dx 3 and dy 4 gives 5.
        if (event != null && event.getPointerCount() == 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            space = (float) Math.sqrt(x * x + y * y);
        }

        return space;
    }

    /**
     * 获取双指间的距离
     * <p/>
     *
     * @param moveFlag 移动方向，水平或垂直
     * @return 双手指的距离，单位：像素
     * @see #getTwoFingersSpace(MotionEvent)
     */
    public static float getTwoFingersSpace(MotionEvent event, int moveFlag) {
        float space = 0;
        if (event != null && event.getPointerCount() == 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            // Any flag other than HORIZONTAL is treated as vertical.
            if (moveFlag == HORIZONTAL) {
                space = Math.abs(x);
            } else {
                space = Math.abs(y);
            }
        }
        return space;
    }

    /**
     * 判断是否为点击事件
     *
     * @param movedX 拖动在X方向上移动的距离，单位：像素
     * @param movedY 拖动在Y方向上移动的距离，单位：像素
     * @return true，点击事件，否则为其他事件
     * @see #canMove(float, float)
     */
    public static boolean isClick(float movedX, float movedY) {
        // A tolerance of up to 20 px inclusive on each axis still counts as a click.
        if (Math.abs(movedX) > MIN_MOVE_DIS || Math.abs(movedY) > MIN_MOVE_DIS) {
            return false;
        }
        return true;
    }

    /**
     * 判断区(view2)域是否在整个区域(view1)内
     *
     * @param view1 目标父容器view
     * @param view2 目标子view
     * @return true，子view在父容器内；otherwise为子view不在父容器内或者view1或view2为空
     */
    public static boolean isInside(View view1, View view2) {
        boolean inside = true;
        if (view1 == null || view2 == null) {
            return false;
        }
        int[] region1 = getLocationInWindow(view1);
        int[] region2 = getLocationInWindow(view2);
        if (region1 != null && region2 != null) {
            // Window {left, top, right, bottom} rectangles are compared. Shared edges count as
            // inside.
            inside = !(region2[0] < region1[0] || region2[1] < region1[1]) && !(region2[2] > region1[2] || region2[3] > region1[3]);
        } else {
            inside = false;
        }
        return inside;
    }

    /**
     * 判断区域(region2)区域是否在整个区域(region1)内
     *
     * @param region1 {X,Y,width,height}
     * @param region2 {X,Y,width,height}
     * @return true，region2在region1内；otherwise表示region2不在region1内或region1或region2为空
     */
    public static boolean isInside(int[] region1, int[] region2) {
        boolean inside = true;
        if (region2 == null || region1 == null) {
            return false;
        }
        // Here regions are {x, y, width, height}. With region1 {0,0,100,100} and region2
        // {90,0,20,10}, 90+20 = 110 > 100, so the result is false.
        if (region2[0] < region1[0] || region2[1] < region1[1]
                || region2[0] + region2[2] > region1[0] + region1[2]
                || region2[1] + region2[3] > region1[1] + region1[3]) {
            inside = false;
        }
        return inside;
    }

    /**
     * 判断是否为长按事件
     *
     * @param movedX    在X方向上移动的距离，单位：像素
     * @param movedY    在Y方向上移动的距离，单位：像素
     * @param startTime 要开始的时间戳
     * @param endTime   结束的时间戳
     * @return true，长按事件，否则为其他事件
     * @see #isClick(float, float)
     */
    public static boolean isLongPressed(float movedX, float movedY, long startTime, long endTime) {
        boolean isClicked = isClick(movedX, movedY);
        long duration = endTime - startTime;

        // Needs a click-sized movement and at least 300 between the timestamps, so both must be in
        // milliseconds.
        return (isClicked && duration >= MIN_LONG_PRESSED_TIME);
    }

    /**
     * 判断目标点(a,b)是否越界
     *
     * @param value        在目标点上的值，根据moveFlag传对应的参数，X或Y。例如：HORIZONTAL时，为X坐标点，VERTICAL，为Y坐标点。
     * @param boundary     边界内的值（根据moveFlag和boundaryFlag确定是哪个坐标点，X或Y）
     * @param boundaryFlag 要判断的边界，可取值：BOUNDARY_TOP/BOUNDARY_LEFT/BOUNDARY_RIGHT/BOUNDARY_BOTTOM<br/>
     * @return true，越过传来的边界；否则为未越过边界
     */
    public static boolean isOutOfBoundary(int value, int boundary, int boundaryFlag) {
        // An unknown flag returns true. A negative boundary turns the check off and returns false.
        // For a LEFT boundary of 10, a value of 5 is out, and with a boundary of -1 it is not.
        boolean outOfBoundary = true;

        switch (boundaryFlag) {

        // 左方、上方的边界
        case BOUNDARY_TOP:
        case BOUNDARY_LEFT:
            outOfBoundary = boundary >= 0 && value < boundary;
            break;

        // 右方、下方的边界
        case BOUNDARY_RIGHT:
        case BOUNDARY_BOTTOM:
            outOfBoundary = boundary >= 0 && value > boundary;
            break;

        default:
            break;
        }

        return outOfBoundary;
    }

    /**
     * 判断当前手指所在位置是否在指定区域，区域由{left, top, width, height}组成
     *
     * @param touchX    X方向上触摸点的位置
     * @param touchY    Y方向上触摸点的位置
     * @param left      在父容器中的左边界
     * @param top       在父容器中的上边界
     * @param rectWidth 区域的宽度
     * @param rectHeigh 区域的高度
     * @return true，touchX，touchY在这个区域, 否则为不在这个区域或无区域或触摸点位置不对
     * @see #isPointInsideNotEqual
     */
    public static boolean isPointInside(int touchX, int touchY, int left, int top, int rectWidth, int rectHeigh) {
        // Edges are included. Compare with isPointInsideNotEqual, which excludes them.
        return touchX >= left && touchX <= left + rectWidth && touchY >= top
                && touchY <= top + rectHeigh;
    }

    /**
     * 判断当前手指所在位置是否在指定区域
     *
     * @param x 触摸点X坐标
     * @param y 触摸点Y坐标
     * @param v 指定的区域
     * @return true，手指在这个区域内
     */
    public static boolean isPointInside(int x, int y, View v) {
        // Edges are excluded. x and y must be in the coordinates of v's parent.
        return (x > v.getLeft() && x < v.getRight() && y > v.getTop() && y < v.getBottom());
    }

    /**
     * 判断触摸点是否在区域内（不含边界）
     *
     * @param touchX    触摸X坐标点
     * @param touchY    触摸Y坐标点
     * @param left      区域左边界
     * @param top       区域上边界
     * @param rectWidth 区域宽度
     * @param rectHeigh 区域高度
     * @return 触摸点是否在区域内
     * @see #isPointInside
     */
    public static boolean isPointInsideNotEqual(
            int touchX, int touchY, int left, int top, int rectWidth, int rectHeigh) {
        if (touchX > left && touchX < left + rectWidth && touchY > top
                && touchY < top + rectHeigh) {

            return true;
        }

        return false;
    }

    /**
     * 判断当前触摸点位置是否在目标view内
     *
     * @param touchX X方向上触摸点的位置
     * @param touchY Y方向上触摸点的位置
     * @param view   目标view
     * @return 若触摸点在view内，返回true；否则为不在view或view为空
     * @see #isClick
     */
    public static boolean isTouchInside(float touchX, float touchY, View view) {
        if (view == null) {
            LogUtil.e("view 为空！");
            return false;
        } else if (touchX > 0f && touchX < view.getWidth() && touchY > 0f
                && touchY < view.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * 移动view
     *
     * @param view   要移动的view
     * @param movedX 在X方向上移动的距离，单位：像素
     * @param movedY 在Y方向上移动的距离，单位：像素
     * @return 移动后view的中心点，{X,Y}。错误返回null
     */
    public static int[] moveView(View view, int movedX, int movedY) {
        int x = 0;
        int y = 0;
        if (view == null) {
            LogUtil.e("view 为空！");
            return null;
        } else {
            // Size is kept and only the position shifts. Left 0 with movedX 10 and width 50 gives
            // left 10, right 60 and center 35.
            int left = view.getLeft() + movedX;
            int right = view.getWidth() + left;
            int top = view.getTop() + movedY;
            int bottom = view.getHeight() + top;

            view.layout(left, top, right, bottom);

            x = (left + right) / 2;
            y = (top + bottom) / 2;

            view.invalidate();
        }

        return new int[]{
                x, y
        };
    }
}
