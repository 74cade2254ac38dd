/*
 * Declares the callbacks that the remote desktop presenter sends to its listener. They cover exit
 * confirmation, opening and closing each library, entering and leaving mark mode, and the drawing
 * and pointer gestures. Every position arrives in clamped video coordinates.
 */
package com.hikvision.ivms4510hd.view.remote;

import com.hikvision.ivms4510hd.view.component.common.ViewListener;

public interface RemoteDesktopCallback extends ViewListener {

    void onExitConfirmed();

    void onCourseLibOpen();

    void onCourseLibClose();

    void onVideoLibOpen();

    void onVideoLibClose();

    void onPicLibOpen();

    void onPicLibClose();

    void onMarkModeEnter();

    void onMarkModeExit();

    /**
     * The presenter sends action 0 to start a stroke (touch down, or re-entering the desktop
     * area), 1 to extend it, and 2 to end it (touch up, or reaching an edge). brushColor is an
     * index from 0 to 3 and brushSize an index from 0 to 2.
     */
    void onMarkDraw(int action,
                    int videoX,
                    int videoY,
                    int brushColor,
                    int brushSize,
                    boolean isEraser);

    void onPointerBegin(int videoX, int videoY);

    void onPointerMove(int videoX, int videoY);

    void onPointerEnd(int videoX, int videoY);

    void onPointerDown(int videoX, int videoY);

    void onPointerUp(int videoX, int videoY);

    void onPointerStep(int videoX, int videoY);
}
