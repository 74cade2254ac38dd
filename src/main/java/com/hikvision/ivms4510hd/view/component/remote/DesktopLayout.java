/*
 * Feeds every touch on this layout to a GestureDetector whose listener forwards down, scroll,
 * confirmed single tap, double tap and long press to the registered DesktopListener in view-local
 * coordinates. Release and cancel are reported from onTouchEvent itself, since the detector has no
 * callback for them. Each callback is skipped while no listener is set, and the layout always
 * consumes the touch so the detector sees the whole gesture.
 */
package com.hikvision.ivms4510hd.view.component.remote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 远程桌面画面所在的布局，把触摸手势转换成布局内坐标回调给 DesktopListener。
 */
public class DesktopLayout extends LinearLayout {

    /**
     * 手势回调，坐标为本布局内的坐标
     */
    public interface DesktopListener {
        void onTouchDown(float x, float y);

        /** 超过触摸阈值的拖动 */
        void onTouchMove(float x, float y);

        void onSingleTap(float x, float y);

        void onLongPress(float x, float y);

        void onDoubleTap(float x, float y);

        void onTouchUp(float x, float y);
    }

    private DesktopListener desktopListener;
    private final GestureDetector gestureDetector;

    public DesktopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (desktopListener != null) {
                    desktopListener.onTouchDown(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (desktopListener != null) {
                    // Reports the current finger position from e2; e1 is the down event that
                    // started the gesture.
                    desktopListener.onTouchMove(e2.getX(), e2.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (desktopListener != null) {
                    desktopListener.onSingleTap(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (desktopListener != null) {
                    desktopListener.onDoubleTap(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (desktopListener != null) {
                    desktopListener.onLongPress(e.getX(), e.getY());
                }
            }
        });
    }

    public void setOnDesktopListener(DesktopListener listener) {
        this.desktopListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so for a quick tap onTouchUp follows onTouchDown but arrives
        // before onSingleTap, which waits for the double-tap timeout.
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Cancel is reported through the same onTouchUp as a normal release.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && desktopListener != null) {
            desktopListener.onTouchUp(event.getX(), event.getY());
        }
        return true;
    }
}
