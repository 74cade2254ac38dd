/*
 * Wires the remote desktop screen's controls and turns touches on the desktop layout into video
 * coordinates for a RemoteDesktopCallback listener. When markMode is set, touches become strokes
 * that carry the brush color and size indices chosen on the mark bar. Otherwise they become
 * pointer gestures. Circle menu buttons toggle the libraries and switch on mark mode. The owner
 * must fill in the public screen and video bounds before touches map usefully; with all of them at
 * zero, every point clamps to (0, 0). The touch handlers cast the listener without checking it, so
 * a RemoteDesktopCallback must be attached before touches arrive.
 */
package com.hikvision.ivms4510hd.view.remote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.configuration.init.ScreenInitConfig;
import com.hikvision.ivms4510hd.view.component.common.BaseViewComponent;
import com.hikvision.ivms4510hd.view.component.dialog.CustomDialog;
import com.hikvision.ivms4510hd.view.component.remote.CircleMenu;
import com.hikvision.ivms4510hd.view.component.remote.DesktopLayout;

public final class RemoteDesktopPresenter extends BaseViewComponent {

    /**
     * Routes desktop touches to mark drawing when true. The marker menu button sets it, and
     * resetMarkState clears it.
     */
    boolean markMode;
    /**
     * In mark mode, true once the current stroke has been ended at a desktop edge with action 2.
     * Moves then send nothing until the touch returns inside.
     */
    boolean pointerDown = false;
    /**
     * True until the first non-mark move of a gesture. onTouchUp sets it again, so onPointerBegin
     * fires once per gesture.
     */
    boolean firstMove = true;
    /**
     * 0 red, 1 yellow, 2 green, 3 blue, as set by the color listener.
     */
    int brushColorIndex;
    /**
     * 0 large, 1 middle, 2 small, as set by the size listener.
     */
    int brushSizeIndex;
    /**
     * Upper clamp values for video coordinates. A touch beyond the right or bottom bound maps to
     * exactly these values.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Desktop area bounds in panel coordinates. A touch inside them is shifted by screenLeft and
     * screenTop, with no scaling applied.
     */
    public int screenLeft;
    public int screenTop;
    public int screenRight;
    public int screenBottom;
    public TextureView desktopTextureView;
    public CustomDialog exitDialog;
    public AlertDialog waitDialog;
    public ScreenInitConfig screenConfig;
    LinearLayout markBar;
    ImageView markBarHeader;
    ImageView brushRed;
    ImageView brushYellow;
    ImageView brushGreen;
    ImageView brushBlue;
    ImageView brushLarge;
    ImageView brushMiddle;
    ImageView brushSmall;
    ImageView eraser;

    CircleMenu circleMenu;
    ImageView circleMenuCourseLib;
    ImageView circleMenuVideoLib;
    ImageView circleMenuPicLib;

    private DesktopLayout desktopLayout;
    private LinearLayout markBarContainer;
    private ImageView markBarClose;
    private ImageView circleMenuMarker;
    private ImageView circleMenuEsc;

    public RemoteDesktopPresenter(View view) {
        super(view);
        desktopLayout = (DesktopLayout) view.findViewById(R.id.remote_desktop_parent);
        desktopTextureView = (TextureView) view.findViewById(R.id.remote_desktop_textureview);
        markBar = (LinearLayout) view.findViewById(R.id.remote_mark_bar);
        markBarHeader = (ImageView) view.findViewById(R.id.remote_mark_bar_header);
        markBarContainer = (LinearLayout) view.findViewById(R.id.remote_mark_bar_container);
        brushRed = (ImageView) view.findViewById(R.id.remote_brush_red);
        brushYellow = (ImageView) view.findViewById(R.id.remote_brush_yellow);
        brushGreen = (ImageView) view.findViewById(R.id.remote_brush_green);
        brushBlue = (ImageView) view.findViewById(R.id.remote_brush_blue);
        brushLarge = (ImageView) view.findViewById(R.id.remote_brush_large);
        brushMiddle = (ImageView) view.findViewById(R.id.remote_brush_middle);
        brushSmall = (ImageView) view.findViewById(R.id.remote_brush_small);
        eraser = (ImageView) view.findViewById(R.id.remote_eraser);
        markBarClose = (ImageView) view.findViewById(R.id.remote_mark_bar_close);
        circleMenu = (CircleMenu) view.findViewById(R.id.remote_circle_menu);
        circleMenuEsc = (ImageView) view.findViewById(R.id.remote_circle_menu_esc);
        circleMenuCourseLib = (ImageView) view.findViewById(R.id.remote_circle_menu_course_lib);
        circleMenuVideoLib = (ImageView) view.findViewById(R.id.remote_circle_menu_video_lib);
        circleMenuPicLib = (ImageView) view.findViewById(R.id.remote_circle_menu_pic_lib);
        circleMenuMarker = (ImageView) view.findViewById(R.id.remote_circle_menu_marker);

        // The header's selected state mirrors whether the brush container is showing, so one tap
        // shows or hides the container.
        markBarHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markBarHeader.isSelected()) {
                    hideMarkBar();
                } else {
                    showMarkBar();
                }
            }
        });

        // Clears every color and the eraser before selecting the tapped color, so picking a color
        // leaves eraser mode. Any unknown id falls back to red, index 0.
        View.OnClickListener brushColorListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraser.setSelected(false);
                brushRed.setSelected(false);
                brushYellow.setSelected(false);
                brushGreen.setSelected(false);
                brushBlue.setSelected(false);
                switch (v.getId()) {
                    case R.id.remote_brush_red:
                    default:
                        brushRed.setSelected(true);
                        brushColorIndex = 0;
                        break;
                    case R.id.remote_brush_yellow:
                        brushYellow.setSelected(true);
                        brushColorIndex = 1;
                        break;
                    case R.id.remote_brush_green:
                        brushGreen.setSelected(true);
                        brushColorIndex = 2;
                        break;
                    case R.id.remote_brush_blue:
                        brushBlue.setSelected(true);
                        brushColorIndex = 3;
                        break;
                }
            }
        };
        brushRed.setOnClickListener(brushColorListener);
        brushYellow.setOnClickListener(brushColorListener);
        brushGreen.setOnClickListener(brushColorListener);
        brushBlue.setOnClickListener(brushColorListener);

        // Picking a size also leaves eraser mode. Any unknown id falls back to small, index 2.
        View.OnClickListener brushSizeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraser.setSelected(false);
                brushLarge.setSelected(false);
                brushMiddle.setSelected(false);
                brushSmall.setSelected(false);
                switch (v.getId()) {
                    case R.id.remote_brush_large:
                        brushLarge.setSelected(true);
                        brushSizeIndex = 0;
                        break;
                    case R.id.remote_brush_middle:
                        brushMiddle.setSelected(true);
                        brushSizeIndex = 1;
                        break;
                    case R.id.remote_brush_small:
                    default:
                        brushSmall.setSelected(true);
                        brushSizeIndex = 2;
                        break;
                }
            }
        };
        brushLarge.setOnClickListener(brushSizeListener);
        brushMiddle.setOnClickListener(brushSizeListener);
        brushSmall.setOnClickListener(brushSizeListener);

        // Toggles the eraser on its own and leaves the color and size selections as they are.
        // Strokes send the eraser flag alongside those indices.
        eraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraser.setSelected(!eraser.isSelected());
            }
        });

        // Does nothing while no listener is attached. Otherwise it notifies first, then clears
        // markMode and hides the bar, and then brings the circle menu back.
        markBarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    ((RemoteDesktopCallback) listener).onMarkModeExit();
                    resetMarkState();
                    circleMenu.setVisibility(View.VISIBLE);
                }
            }
        });

        // Setting a click listener, even a null one, makes the view clickable, so taps on the bar
        // stop there and do not fall through to the views below.
        markBar.setOnClickListener(null);

        // Every button collapses the menu first, even when no listener is attached.
        View.OnClickListener circleMenuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                circleMenu.collapse();
                if (listener != null) {
                    switch (v.getId()) {
                        case R.id.remote_circle_menu_esc:
                            showExitDialog();
                            break;
                        case R.id.remote_circle_menu_course_lib:
                            // The button's selected state decides between open and close. This
                            // listener never changes that state; the owner does so through the
                            // setXxxChecked methods.
                            if (!circleMenuCourseLib.isSelected()) {
                                ((RemoteDesktopCallback) listener).onCourseLibOpen();
                            } else {
                                ((RemoteDesktopCallback) listener).onCourseLibClose();
                            }
                            break;
                        case R.id.remote_circle_menu_video_lib:
                            if (!circleMenuVideoLib.isSelected()) {
                                ((RemoteDesktopCallback) listener).onVideoLibOpen();
                            } else {
                                ((RemoteDesktopCallback) listener).onVideoLibClose();
                            }
                            break;
                        case R.id.remote_circle_menu_pic_lib:
                            if (!circleMenuPicLib.isSelected()) {
                                ((RemoteDesktopCallback) listener).onPicLibOpen();
                            } else {
                                ((RemoteDesktopCallback) listener).onPicLibClose();
                            }
                            break;
                        case R.id.remote_circle_menu_marker:
                            ((RemoteDesktopCallback) listener).onMarkModeEnter();
                            // Enters mark mode by showing the bar expanded and hiding the circle
                            // menu. markMode turns true last, so later touches start drawing.
                            markBar.setVisibility(View.VISIBLE);
                            showMarkBar();
                            circleMenu.setVisibility(View.GONE);
                            markMode = true;
                            break;
                    }
                }
            }
        };
        circleMenuEsc.setOnClickListener(circleMenuListener);
        circleMenuCourseLib.setOnClickListener(circleMenuListener);
        circleMenuVideoLib.setOnClickListener(circleMenuListener);
        circleMenuPicLib.setOnClickListener(circleMenuListener);
        circleMenuMarker.setOnClickListener(circleMenuListener);

        desktopLayout.setOnDesktopListener(new DesktopLayout.DesktopListener() {
            @Override
            public void onTouchDown(float panelX, float panelY) {
                // Clamp the touch point to the desktop area, relative to its top-left corner
                int[] videoPos = new int[2];
                // Example with screenLeft 100, screenRight 1380 and videoWidth 1280. A panelX of
                // 50 gives 0, 1400 gives 1280, and 640.7 gives 540 after truncation.
                if (panelX < screenLeft) {
                    videoPos[0] = 0;
                } else if (panelX > screenRight) {
                    videoPos[0] = videoWidth;
                } else {
                    videoPos[0] = (int) (panelX - screenLeft);
                }
                if (panelY < screenTop) {
                    videoPos[1] = 0;
                } else if (panelY > screenBottom) {
                    videoPos[1] = videoHeight;
                } else {
                    videoPos[1] = (int) (panelY - screenTop);
                }
                // Starts a new stroke with action 0 and clears the edge flag. It also collapses
                // the mark bar so it does not cover the drawing.
                if (markMode) {
                    pointerDown = false;
                    hideMarkBar();
                    ((RemoteDesktopCallback) listener).onMarkDraw(
                            0, videoPos[0], videoPos[1],
                            brushColorIndex, brushSizeIndex, eraser.isSelected());
                }
            }

            @Override
            public void onTouchMove(float panelX, float panelY) {
                int[] videoPos = new int[2];
                if (panelX < screenLeft) {
                    videoPos[0] = 0;
                } else if (panelX > screenRight) {
                    videoPos[0] = videoWidth;
                } else {
                    videoPos[0] = (int) (panelX - screenLeft);
                }
                if (panelY < screenTop) {
                    videoPos[1] = 0;
                } else if (panelY > screenBottom) {
                    videoPos[1] = videoHeight;
                } else {
                    videoPos[1] = (int) (panelY - screenTop);
                }
                if (markMode) {
                    hideMarkBar();
                    // Reaching the desktop edge ends the stroke; coming back inside starts a new one
                    if (videoPos[0] == 0 || videoPos[1] == 0 ||
                            videoPos[0] == videoWidth || videoPos[1] == videoHeight) {
                        // Only the first edge hit sends action 2; further moves along or beyond
                        // the edge send nothing.
                        if (!pointerDown) {
                            pointerDown = true;
                            ((RemoteDesktopCallback) listener).onMarkDraw(
                                    2, videoPos[0], videoPos[1], brushColorIndex,
                                    brushSizeIndex, eraser.isSelected());
                        }
                    } else {
                        // Coming back inside after an edge stop sends action 0. Moves after that
                        // send action 1 to extend the new stroke.
                        if (pointerDown) {
                            pointerDown = false;
                            ((RemoteDesktopCallback) listener).onMarkDraw(
                                    0, videoPos[0], videoPos[1], brushColorIndex,
                                    brushSizeIndex, eraser.isSelected());
                        } else {
                            ((RemoteDesktopCallback) listener).onMarkDraw(
                                    1, videoPos[0], videoPos[1], brushColorIndex,
                                    brushSizeIndex, eraser.isSelected());
                        }
                    }
                } else {
                    // The first move of a gesture collapses the menu and sends onPointerBegin.
                    // Every move, the first included, then sends onPointerMove.
                    if (firstMove) {
                        firstMove = false;
                        circleMenu.collapse();
                        ((RemoteDesktopCallback) listener).onPointerBegin(videoPos[0], videoPos[1]);
                    }
                    ((RemoteDesktopCallback) listener).onPointerMove(videoPos[0], videoPos[1]);
                }
            }

            @Override
            public void onSingleTap(float panelX, float panelY) {
                // In mark mode taps are ignored. Otherwise a single tap sends onPointerDown at the
                // clamped point.
                if (!markMode) {
                    int[] videoPos = new int[2];
                    if (panelX < screenLeft) {
                        videoPos[0] = 0;
                    } else if (panelX > screenRight) {
                        videoPos[0] = videoWidth;
                    } else {
                        videoPos[0] = (int) (panelX - screenLeft);
                    }
                    if (panelY < screenTop) {
                        videoPos[1] = 0;
                    } else if (panelY > screenBottom) {
                        videoPos[1] = videoHeight;
                    } else {
                        videoPos[1] = (int) (panelY - screenTop);
                    }
                    circleMenu.collapse();
                    ((RemoteDesktopCallback) listener).onPointerDown(videoPos[0], videoPos[1]);
                }
            }

            @Override
            public void onLongPress(float panelX, float panelY) {
                // In mark mode long presses are ignored. Otherwise a long press sends onPointerEnd
                // at the clamped point.
                if (!markMode) {
                    circleMenu.collapse();
                    int[] videoPos = new int[2];
                    if (panelX < screenLeft) {
                        videoPos[0] = 0;
                    } else if (panelX > screenRight) {
                        videoPos[0] = videoWidth;
                    } else {
                        videoPos[0] = (int) (panelX - screenLeft);
                    }
                    if (panelY < screenTop) {
                        videoPos[1] = 0;
                    } else if (panelY > screenBottom) {
                        videoPos[1] = videoHeight;
                    } else {
                        videoPos[1] = (int) (panelY - screenTop);
                    }
                    ((RemoteDesktopCallback) listener).onPointerEnd(videoPos[0], videoPos[1]);
                }
            }

            @Override
            public void onDoubleTap(float panelX, float panelY) {
                // In mark mode double taps are ignored. Otherwise a double tap sends onPointerStep
                // at the clamped point.
                if (!markMode) {
                    circleMenu.collapse();
                    int[] videoPos = new int[2];
                    if (panelX < screenLeft) {
                        videoPos[0] = 0;
                    } else if (panelX > screenRight) {
                        videoPos[0] = videoWidth;
                    } else {
                        videoPos[0] = (int) (panelX - screenLeft);
                    }
                    if (panelY < screenTop) {
                        videoPos[1] = 0;
                    } else if (panelY > screenBottom) {
                        videoPos[1] = videoHeight;
                    } else {
                        videoPos[1] = (int) (panelY - screenTop);
                    }
                    ((RemoteDesktopCallback) listener).onPointerStep(videoPos[0], videoPos[1]);
                }
            }

            @Override
            public void onTouchUp(float panelX, float panelY) {
                // Reset in both modes, so the next gesture outside mark mode sends onPointerBegin
                // again.
                firstMove = true;
                int[] videoPos = new int[2];
                if (panelX < screenLeft) {
                    videoPos[0] = 0;
                } else if (panelX > screenRight) {
                    videoPos[0] = videoWidth;
                } else {
                    videoPos[0] = (int) (panelX - screenLeft);
                }
                if (panelY < screenTop) {
                    videoPos[1] = 0;
                } else if (panelY > screenBottom) {
                    videoPos[1] = videoHeight;
                } else {
                    videoPos[1] = (int) (panelY - screenTop);
                }
                // Sends action 2 even if the stroke already ended at an edge, so the listener can
                // get two end actions in a row. Clearing pointerDown lets the next touch start
                // clean.
                if (markMode) {
                    pointerDown = false;
                    ((RemoteDesktopCallback) listener).onMarkDraw(
                            2, videoPos[0], videoPos[1], brushColorIndex,
                            brushSizeIndex, eraser.isSelected());
                } else {
                    ((RemoteDesktopCallback) listener).onPointerUp(videoPos[0], videoPos[1]);
                }
            }
        });

        // Starts with mark mode off and every library unselected. The circle menu may move
        // anywhere on screen except the status bar. For example, a 1920 by 1080 screen with a 48
        // status bar gives bounds of 0, 0, 1920 and 1032.
        resetMarkState();
        resetCircleMenu();
        screenConfig = CustomApp.getInstance().screenInitConfig;
        int screenWidth = screenConfig.screenWidth;
        int screenHeight = screenConfig.screenHeight - screenConfig.statusBarHeight;
        circleMenu.boundLeft = 0;
        circleMenu.boundTop = 0;
        circleMenu.boundRight = screenWidth;
        circleMenu.boundBottom = screenHeight;
    }

    /**
     * Clears the selection of all three library buttons and shows the menu again, for example
     * after leaving mark mode.
     */
    public final void resetCircleMenu() {
        circleMenu.collapse();
        setCourseLibChecked(false);
        setVideoLibChecked(false);
        setPicLibChecked(false);
        circleMenu.setVisibility(View.VISIBLE);
    }

    /**
     * The defaults, red at index 0 and small at index 2, match the fallback branches of the color
     * and size listeners. Hiding the whole bar here also undoes what the marker button shows.
     */
    public final void resetMarkState() {
        markMode = false;
        markBar.setVisibility(View.GONE);
        brushRed.setSelected(true);
        brushGreen.setSelected(false);
        brushYellow.setSelected(false);
        brushBlue.setSelected(false);
        brushLarge.setSelected(false);
        brushMiddle.setSelected(false);
        brushSmall.setSelected(true);
        eraser.setSelected(false);
        brushColorIndex = 0;
        brushSizeIndex = 2;
    }

    /**
     * The Boolean is unboxed for setSelected, so passing null throws a NullPointerException.
     */
    public final void setCourseLibChecked(Boolean checked) {
        circleMenuCourseLib.setSelected(checked);
    }

    public final void setVideoLibChecked(Boolean checked) {
        circleMenuVideoLib.setSelected(checked);
    }

    public final void setPicLibChecked(Boolean checked) {
        circleMenuPicLib.setSelected(checked);
    }

    /**
     * Keeps the header's selected state in step with the container's visibility, which the header
     * click listener reads.
     */
    public final void showMarkBar() {
        markBarContainer.setVisibility(View.VISIBLE);
        markBarHeader.setSelected(true);
    }

    public final void hideMarkBar() {
        markBarContainer.setVisibility(View.GONE);
        markBarHeader.setSelected(false);
    }

    /**
     * Builds the dialog on first use and reuses it afterwards. It cannot be cancelled by back or
     * outside taps. Cancel just closes it, and Confirm notifies the listener before dismissing.
     */
    public final void showExitDialog() {
        if (exitDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.cancelable = false;
            builder.setTitle(R.string.kHint);
            builder.setMessage(R.string.kConfirmExitRemoteDesktop);
            builder.setNegativeButton(R.string.kCancel, null);
            builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((RemoteDesktopCallback) listener).onExitConfirmed();
                    dialog.dismiss();
                }
            });
            exitDialog = builder.create();
        }
        exitDialog.show();
    }

    /**
     * Created and shown only on the first call. Later calls return the same instance without
     * showing it again, so the caller controls show and dismiss from then on.
     */
    public final AlertDialog getWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new AlertDialog.Builder(context, R.style.TransparentTheme).create();
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.setCancelable(false);
            // AlertDialog installs its own content when first shown, so the custom layout is set
            // afterwards to replace it.
            waitDialog.show();
            waitDialog.setContentView(R.layout.common_wait_view);
            int size = context.getResources().getDimensionPixelSize(R.dimen.common_wait_view_size);
            // Sizes the window to a square of the dimension's pixel size.
            waitDialog.getWindow().setLayout(size, size);
        }
        return waitDialog;
    }
}
