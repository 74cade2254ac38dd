/*
 * Creates, stacks, selects and removes the windows inside the wall layout, and pairs each window
 * with a cover view kept in coverViewMap under the same window number. The order of windowList is
 * the stacking order: bringWindowToFront moves a window to the end, then lifts the first pinned
 * window above it. All windows share one operation listener, which updates selection and the
 * app-wide busy flag and forwards gestures, drops and taps to the base listener cast to
 * WindowEventListener. The resize inputs are checked on every edit against the LED or wall extent,
 * and the three menus reuse views inflated once in the constructor.
 */
package com.hikvision.ivms4510hd.view.component.window;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.controller.layout.ViewLayout;
import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.utils.ToastUtil;
import com.hikvision.ivms4510hd.view.model.tree.TreeItem;
import com.hikvision.ivms4510hd.view.model.ViewTree;
import com.hikvision.ivms4510hd.view.component.common.BaseViewComponent;
import com.hikvision.ivms4510hd.view.component.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 窗口管理器：在电视墙容器内管理窗口，负责窗口的创建、删除、更新等
 */
public final class WallWindowManager extends BaseViewComponent {

    /**
     * The last element is the topmost window. moveWindowToEnd and bringWindowToFront keep this
     * order in step with the view z-order.
     */
    public final ArrayList<CustomWindow> windowList = new ArrayList<>();

    /**
     * 窗口与遮盖层对照表
     * 注意：在销毁窗口时不要忘了清除遮盖层
     */
    public HashMap<Integer, CoverWindowView> coverViewMap = new HashMap<>();

    /**
     * 子窗口拖拽交互
     */
    CustomSubWindow dragSubWindow;
    /**
     * Payload from the latest drop, kept so the drag menu's replace or create action can reuse it.
     */
    Object dragData;
    /**
     * Drop point truncated to int; it is passed to onCreateWindowAt together with dragY.
     */
    int dragX;
    int dragY;

    /**
     * The window most recently passed to updateSelection. The more menu and the segment menu act
     * on it.
     */
    public CustomWindow currentWindow;
    /**
     * Follows currentWindow unless it already holds a window pinned on top, which then keeps the
     * role.
     */
    public CustomWindow activeWindow;

    /**
     * 窗口相关尺寸
     */
    public int ledResolutionWidth;
    public int ledResolutionHeight;
    public int totalBaseWidth;
    public int totalBaseHeight;
    public int wallBaseWidth;
    public int wallBaseHeight;

    /**
     * Reset to -1 whenever windows are created, cleared, or the last window is removed.
     */
    private int focusedWindowNo = -1;
    /**
     * 窗口模式：为 1 时按 LED 分辨率校验调整范围，否则按电视墙范围校验
     */
    public int windowMode = 1;

    /**
     * Eight values built by setWallBounds: outer left, top, right, bottom, then minimum and
     * maximum width and height. It stays null until setWallBounds succeeds, and new windows
     * receive it as is.
     */
    private int[] wallLimits;

    private FrameLayout wallLayout;

    /**
     * 窗口调整拖拽 Dialog
     */
    private LinearLayout dragMenuLayout;
    private TextView dragReplaceView;
    private TextView dragCreateView;
    /**
     * Nothing in this class creates it. The drag click handler dismisses it only when it is
     * non-null.
     */
    public CustomDialog dragDialog;

    /**
     * 窗口菜单 Dialog
     */
    private LinearLayout moreMenuLayout;
    private TextView moreResizeView;
    private TextView moreSegmentView;
    private TextView moreSetBottomView;
    private TextView moreRemoteDesktopView;
    private TextView moreCancelSignalView;

    private TextView moreAudioView;

    /**
     * Built lazily once in showMoreMenu and reused afterwards.
     */
    public CustomDialog moreDialog;

    /**
     * 分屏切换 Dialog
     */
    private LinearLayout segmentMenuLayout;
    private ImageView segmentOneView;
    private ImageView segmentFourView;
    private ImageView segmentSixView;
    private ImageView segmentEightView;
    private ImageView segmentNineView;
    private ImageView segmentTwelveView;
    private ImageView segmentSixteenView;
    private ImageView segmentTwentyFiveView;
    private ImageView segmentThirtySixView;
    /**
     * Built lazily in showSegmentDialog. The segment click handler dismisses it without a null
     * check, so those buttons are reachable only after that method has run.
     */
    public CustomDialog segmentDialog;
    /**
     * Segment counts that updateSegmentButtons turns into visible buttons, for example [1, 4, 9].
     */
    public final List<Integer> segmentModes = new ArrayList<>();
    private boolean segmentsVisible = true;
    private boolean segmentsEnabled = true;


    /**
     * 窗口调整 Dialog
     */
    public LinearLayout resizeMenuLayout;
    public EditText resizeTopEdit;
    public EditText resizeLeftEdit;
    public EditText resizeWidthEdit;
    public EditText resizeHeightEdit;
    /**
     * When it is non-null, the text watcher enables its positive button only while all four inputs
     * hold text.
     */
    public CustomDialog resizeDialog;
    public CustomDialog.Builder resizeDialogBuilder;
    /**
     * 输入框修改前的内容，超出范围时用于还原
     */
    String previousInputText;


    /**
     * One instance is shared by every window created here, so its state, such as clickCount, spans
     * all windows.
     */
    private CustomWindow.OnWindowOperationListener windowOperationListener;

    /**
     * 构造方法：初始化操作
     *
     * @param parentView 窗口容器
     */
    public WallWindowManager(View parentView) {
        // The base constructor supplies the view and context used below.
        super(parentView);
        wallLayout = (FrameLayout) view.findViewById(R.id.main_wall);

        // 初始化窗口调整拖拽 Dialog
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The menu layouts are inflated without a parent and later handed to CustomDialog builders
        // as custom views.
        dragMenuLayout = (LinearLayout) layoutInflater.inflate(R.layout.dialog_window_drag_droped, null);
        dragReplaceView = (TextView) dragMenuLayout.findViewById(R.id.window_drag_replace);
        dragCreateView = (TextView) dragMenuLayout.findViewById(R.id.window_drag_create);
        // 初始化窗口更多菜单 Dialog
        moreMenuLayout = (LinearLayout) layoutInflater.inflate(R.layout.dialog_window_more_function, null);
        moreResizeView = (TextView) moreMenuLayout.findViewById(R.id.window_more_resize);
        moreSegmentView = (TextView) moreMenuLayout.findViewById(R.id.window_more_segment);
        moreSetBottomView = (TextView) moreMenuLayout.findViewById(R.id.window_more_set_bottom);
        moreRemoteDesktopView = (TextView) moreMenuLayout.findViewById(R.id.window_more_remote_desktop);
        moreCancelSignalView = (TextView) moreMenuLayout.findViewById(R.id.window_more_cancel_signal);
        moreAudioView = (TextView) moreMenuLayout.findViewById(R.id.tv_window_audio_operation);// 音频操作
        // 初始化分屏切换 Dialog
        segmentMenuLayout = (LinearLayout) layoutInflater.inflate(R.layout.dialog_window_segment_type, null);
        segmentOneView = (ImageView) segmentMenuLayout.findViewById(R.id.window_segment_one);
        segmentFourView = (ImageView) segmentMenuLayout.findViewById(R.id.window_segment_four);
        segmentSixView = (ImageView) segmentMenuLayout.findViewById(R.id.window_segment_six);
        segmentEightView = (ImageView) segmentMenuLayout.findViewById(R.id.window_segment_eight);
        segmentNineView = (ImageView) segmentMenuLayout.findViewById(R.id.window_segment_nine);
        segmentTwelveView = (ImageView) segmentMenuLayout.findViewById(R.id.window_segment_twelve);
        segmentSixteenView = (ImageView) segmentMenuLayout.findViewById(R.id.window_segment_sixteen);
        segmentTwentyFiveView = (ImageView) segmentMenuLayout.findViewById(R.id.window_segment_twenty_five);
        segmentThirtySixView = (ImageView) segmentMenuLayout.findViewById(R.id.window_segment_thirty_six);
        // 初始化窗口调整 Dialog
        resizeMenuLayout = (LinearLayout) layoutInflater.inflate(R.layout.dialog_window_resize, null);
        resizeTopEdit = (EditText) resizeMenuLayout.findViewById(R.id.dialog_window_resize_top_edittext);
        resizeLeftEdit = (EditText) resizeMenuLayout.findViewById(R.id.dialog_window_resize_left_edittext);
        resizeWidthEdit = (EditText) resizeMenuLayout.findViewById(R.id.dialog_window_resize_width_edittext);
        resizeHeightEdit = (EditText) resizeMenuLayout.findViewById(R.id.dialog_window_resize_height_edittext);
        // Kept as a field and not used inside this class.
        resizeDialogBuilder = new CustomDialog.Builder(context);

        // 绑定窗口调整拖拽 Dialog 监听事件：替换、创建
        View.OnClickListener onDragListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final WindowEventListener listener = (WindowEventListener) WallWindowManager.this.listener;
                switch (v.getId()) {
                    case R.id.window_drag_replace:
                        // Relies on onDataDropped having stored dragSubWindow first; otherwise it
                        // is null here.
                        listener.onSubWindowDataDropped(dragSubWindow.getParentWindowNo(),
                                dragSubWindow.getSubWindowNo(),
                                dragData);
                        break;
                    case R.id.window_drag_create:
                        // The drop point lets the receiver place a new window at the drop position
                        // in the same parent window.
                        listener.onCreateWindowAt(dragSubWindow.getParentWindowNo(),
                                dragData, dragX, dragY);
                        break;
                    default:
                        break;
                }
                // The drag menu is closed after either choice.
                if (dragDialog != null) {
                    dragDialog.dismiss();
                }
            }
        };
        dragReplaceView.setOnClickListener(onDragListener);
        dragCreateView.setOnClickListener(onDragListener);
        // 绑定更多菜单 Dialog 监听事件：调整、分屏、置底、远程桌面、取消上墙
        View.OnClickListener onMoreListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no current window the handler returns early, and the more menu stays open.
                if (currentWindow == null) {
                    return;
                }
                int windowNo = currentWindow.getWindowNo();
                // Sends -1 as the sub-window number when the current window has no selected
                // sub-window.
                int subWindowNo = currentWindow.getCurrentSubWindow() == null ? -1 : currentWindow.getCurrentSubWindow().getSubWindowNo();
                final WindowEventListener windowListener = (WindowEventListener) WallWindowManager.this.listener;
                switch (v.getId()) {
                    case R.id.window_more_resize:
                        windowListener.onResizeClicked(windowNo);
                        break;
                    case R.id.window_more_segment:
                        // The segment dialog is opened first, then the more menu is dismissed
                        // below. The dismiss clears busy even though showSegmentDialog has just
                        // set it.
                        showSegmentDialog();
                        break;
                    case R.id.window_more_set_bottom:
                        windowListener.onSetBottomClicked(windowNo);
                        break;
                    case R.id.window_more_remote_desktop:
                        windowListener.onRemoteDesktopClicked(windowNo, subWindowNo);
                        break;
                    case R.id.window_more_cancel_signal:
                        windowListener.onCancelSignalClicked(windowNo, subWindowNo);
                        break;
                    default:
                        break;
                }
                // Every handled item closes the menu.
                if (moreDialog != null) {
                    moreDialog.dismiss();
                }
            }
        };
        moreResizeView.setOnClickListener(onMoreListener);
        moreSegmentView.setOnClickListener(onMoreListener);
        moreSetBottomView.setOnClickListener(onMoreListener);
        moreRemoteDesktopView.setOnClickListener(onMoreListener);
        moreCancelSignalView.setOnClickListener(onMoreListener);
        // The audio item's id matches no case in the switch, so tapping it only dismisses the
        // menu.
        moreAudioView.setOnClickListener(onMoreListener);
        // 绑定分屏切换 Dialog 监听事：1、4、6、8、9、12、16、25、36
        View.OnClickListener onSegmentListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts at 1, so the one-screen button and any unknown id both report a single
                // segment.
                int segmentMode = 1;
                switch (v.getId()) {
                    case R.id.window_segment_one:
                        break;
                    case R.id.window_segment_four:
                        segmentMode = 4;
                        break;
                    case R.id.window_segment_six:
                        segmentMode = 6;
                        break;
                    case R.id.window_segment_eight:
                        segmentMode = 8;
                        break;
                    case R.id.window_segment_nine:
                        segmentMode = 9;
                        break;
                    case R.id.window_segment_twelve:
                        segmentMode = 12;
                        break;
                    case R.id.window_segment_sixteen:
                        segmentMode = 16;
                        break;
                    case R.id.window_segment_twenty_five:
                        segmentMode = 25;
                        break;
                    case R.id.window_segment_thirty_six:
                        segmentMode = 36;
                        break;
                    default:
                        segmentMode = 1;
                        break;
                }
                ((WindowEventListener) WallWindowManager.this.listener).onSegmentChosen(currentWindow.getWindowNo(), segmentMode);
                // The chosen mode goes to the listener for currentWindow, which must be non-null
                // here.
                segmentDialog.dismiss();
            }
        };
        segmentOneView.setOnClickListener(onSegmentListener);
        segmentFourView.setOnClickListener(onSegmentListener);
        segmentSixView.setOnClickListener(onSegmentListener);
        segmentEightView.setOnClickListener(onSegmentListener);
        segmentNineView.setOnClickListener(onSegmentListener);
        segmentTwelveView.setOnClickListener(onSegmentListener);
        segmentSixteenView.setOnClickListener(onSegmentListener);
        segmentTwentyFiveView.setOnClickListener(onSegmentListener);
        segmentThirtySixView.setOnClickListener(onSegmentListener);
        /**
         * 绑定窗口操作监听事件：长按、双击、移动、缩放、选中、拖入数据等
         */
        this.windowOperationListener = new CustomWindow.OnWindowOperationListener() {
            // Incremented on every handled double tap, across all windows.
            int clickCount = 0;

            @Override
            public void onWindowLongPressed(CustomWindow window) {
                // A long press on a window with no current sub-window is ignored.
                if (listener != null && window.getCurrentSubWindow() != null) {
                    ((WindowEventListener) listener).onWindowLongPressed(window.getWindowNo(),
                            window.getCurrentSubWindow().getSubWindowNo());
                }
            }

            @Override
            public void onWindowMoveStart(CustomWindow window, boolean isControl) {
                // 只允许当前窗口响应触摸
                for (CustomWindow customWindow : windowList) {
                    // Only the window being moved keeps touch enabled. onWindowMoved or
                    // onWindowZoomEnd turns touch back on for all windows.
                    customWindow.setAllowTouch(customWindow.getWindowNo() == window.getWindowNo());
                }

                // busy stays true for the length of the gesture. onWindowMoved and
                // onWindowZoomEnd set it back to false, so a new gesture path needs a matching
                // reset.
                CustomApp.getInstance().busy = true;
                // Only control gestures are reported to the listener; plain moves still lock touch
                // and set busy.
                if (isControl && listener != null) {
                    ((WindowEventListener) listener).onWindowGestureStarted(window.getWindowNo());
                }
            }

            @Override
            public void onWindowRawYChanged(int rawY) {
                final WindowEventListener listener = (WindowEventListener) WallWindowManager.this.listener;
                // Forwards the raw screen Y during a drag. Unlike most callbacks here, it does not
                // check the listener for null.
                listener.onWindowDragged(rawY);
            }

            @Override
            public void onWindowMoved(CustomWindow window) {
                final WindowEventListener listener = (WindowEventListener) WallWindowManager.this.listener;
                // The listener hears about the move before touch is re-enabled and busy is
                // cleared.
                listener.onWindowMoveEnded(window.getWindowNo());
                for (CustomWindow customWindow : windowList) {
                    customWindow.setAllowTouch(true);
                }
                CustomApp.getInstance().busy = false;
            }

            @Override
            public void onWindowZoomed(int windowNo, int l, int t, int r, int b) {
                // 当缩放时调整遮盖层
                if (coverViewMap != null) {
                    CoverWindowView coverView = coverViewMap.get(windowNo);
                    if (coverView != null) {
                        // Keeps the cover aligned with the window while it is zoomed. For example,
                        // bounds (100, 50, 500, 350) are applied to the cover unchanged.
                        coverView.layout(l, t, r, b);
                    }
                }
            }

            @Override
            public void onWindowZoomEnd(CustomWindow window) {
                // 恢复所有窗口的触摸
                for (CustomWindow customWindow : windowList) {
                    customWindow.setAllowTouch(true);
                }
                // At the end of a zoom, the window is reported as clicked and then as updated, in
                // that order.
                if (listener != null) {
                    LogUtil.d("dev","onWindowZoomFinished requestResizeWindowByGesture");
                    ((WindowEventListener) listener).onWindowClick(window.getWindowNo());
                    ((WindowEventListener) listener).onWindowUpdated(window.getWindowNo());
                }
                CustomApp.getInstance().busy = false;
            }

            @Override
            public void onDataDropped(CustomSubWindow tempWindow, Object object,
                                      float posX, float posY) {
                // These four fields keep the drop so that the drag menu handlers can use it later.
                dragSubWindow = tempWindow; // 设置拖入拖出窗口
                dragData = object;          // 设置拖入的窗口对象
                dragX = (int) posX;         // 设置拖拽点的 x 坐标
                dragY = (int) posY;         // 设置拖拽点的 y 坐标

                // Sets busy but does not clear it in this method.
                CustomApp.getInstance().busy = true; // 设置拖拽开始
                final int windowNo = dragSubWindow.getParentWindowNo();
                final int subWindowNo = dragSubWindow.getSubWindowNo();
                ((WindowEventListener) listener).onSubWindowDataDropped(windowNo, subWindowNo, dragData);
            }

            @Override
            public void onSegmentChanged(CustomWindow window) {
                if (listener != null) {
                    window.getWindowNo();
                }
            }

            @Override
            public void onSubWindowChanged(CustomWindow window) {
                // Requires a current window and a selected sub-window before it reports the
                // selection.
                if (listener != null && currentWindow != null && window.getCurrentSubWindow() != null) {
                    ((WindowEventListener) listener).onSubWindowSelected(window.getWindowNo(), window.getCurrentSubWindow().getSubWindowNo());
                }
            }

            @Override
            public void onWindowDoubleTap() {
                // A double tap acts on currentWindow, not on a tapped argument. With one
                // sub-window it calls onWindowDoubleTapped. With several, it calls
                // onLastSubWindowDoubleTapped only when the selected sub-window is the last one;
                // otherwise nothing happens.
                if (listener != null && currentWindow != null) {
                    new StringBuilder("onWindowDoubleClick: ").append(clickCount++);
                    // 单个子窗口时双击
                    if (currentWindow.getSubWindowList().size() == 1) {
                        ((WindowEventListener) listener).onWindowDoubleTapped(currentWindow.getWindowNo());
                        // The other branch fires only when the selected sub-window is the last one
                        // and is not null.
                        LogUtil.i("[单分屏[多分屏] " + currentWindow.getWindowNo());
                    } else if (currentWindow.getLastSubWindow() == currentWindow.getCurrentSubWindow() &&
                            currentWindow.getCurrentSubWindow() != null) {
                        ((WindowEventListener) listener).onLastSubWindowDoubleTapped(currentWindow.getWindowNo(),
                                currentWindow.getCurrentSubWindow().getSubWindowNo());
                        LogUtil.i("[多分屏] 双击窗口 " + currentWindow.getWindowNo());
                    }
                }
            }

            @Override
            public void onWindowSelected(CustomWindow window) {
                // Selection comes first, so currentWindow points at this window before it is
                // raised and before the listener is told.
                updateSelection(window);                // 更新当前窗口选中状态
                bringWindowToFront(window.getWindowNo());// 设置窗口在前
                if (listener != null) {
                    ((WindowEventListener) listener).onWindowRaised(window.getWindowNo());
                }
            }
        };

        // 输入框监听：校验调整窗口的位置与大小
        resizeTopEdit.addTextChangedListener(new ResizeTextWatcher(resizeTopEdit));
        resizeLeftEdit.addTextChangedListener(new ResizeTextWatcher(resizeLeftEdit));
        resizeWidthEdit.addTextChangedListener(new ResizeTextWatcher(resizeWidthEdit));
        resizeHeightEdit.addTextChangedListener(new ResizeTextWatcher(resizeHeightEdit));
    }


    /**
     * 调整窗口输入框监听：校验输入的位置与大小是否超出范围
     */
    private final class ResizeTextWatcher implements TextWatcher {
        /**
         * The field this watcher belongs to. Only this field is reverted or reformatted, even
         * though all four are read.
         */
        private EditText editText;

        public ResizeTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // A single field shared by the four watchers. Only the field being edited changes at a
            // time, so it holds that field's text before the edit.
            previousInputText = s.toString();// 备份当前输入值
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtil.i("afterTextChanged");
            boolean notOutOfRange;
            /* 判断 resize 窗口按钮是否置灰 */
            if (resizeDialog != null) {
                String topStr = resizeTopEdit.getText().toString();
                String leftStr = resizeLeftEdit.getText().toString();
                String widthStr = resizeWidthEdit.getText().toString();
                String heightStr = resizeHeightEdit.getText().toString();
                if (TextUtils.isEmpty(topStr) ||
                        TextUtils.isEmpty(leftStr) ||
                        TextUtils.isEmpty(widthStr) ||
                        TextUtils.isEmpty(heightStr)) {
                    resizeDialog.setPositiveEnabled(false);
                } else {
                    resizeDialog.setPositiveEnabled(true);
                }
            }
            String s1 = s.toString();
            // When the edited field becomes empty, the range check is skipped, so the user can
            // clear a field to retype it.
            if (!TextUtils.isEmpty(s1)) {
                //根据当前窗口模式判断是否出界
                if (windowMode == 1) {
                    String topStr = resizeTopEdit.getText().toString();
                    String leftStr = resizeLeftEdit.getText().toString();
                    String widthStr = resizeWidthEdit.getText().toString();
                    String heightStr = resizeHeightEdit.getText().toString();
                    try {
                        // Empty sibling fields count as 0. For example, typing a left of 100 while
                        // the other fields are blank checks only 100 <= width.
                        int top = TextUtils.isEmpty(topStr) ? 0 : Integer.valueOf(topStr);
                        int left = TextUtils.isEmpty(leftStr) ? 0 : Integer.valueOf(leftStr);
                        int width = TextUtils.isEmpty(widthStr) ? 0 : Integer.valueOf(widthStr);
                        int height = TextUtils.isEmpty(heightStr) ? 0 : Integer.valueOf(heightStr);
                        LogUtil.i("【窗口调整Dialog】mLEDResolutionHeight = " + ledResolutionHeight + " mLEDResolutionWidth = " + ledResolutionWidth);
                        // Example with an LED extent of 1920x1080: left 1000 and width 1000 give
                        // 2000 > 1920, so the edit is rejected.
                        notOutOfRange = (top >= 0 && left >= 0 && top + height <= ledResolutionHeight && left + width <= ledResolutionWidth);
                    } catch (NumberFormatException e) {
                        // A value too large for int also counts as out of range.
                        notOutOfRange = false;
                    }
                } else {
                    String topStr = resizeTopEdit.getText().toString();
                    String leftStr = resizeLeftEdit.getText().toString();
                    String widthStr = resizeWidthEdit.getText().toString();
                    String heightStr = resizeHeightEdit.getText().toString();
                    try {
                        int top = TextUtils.isEmpty(topStr) ? 0 : Integer.valueOf(topStr);
                        int left = TextUtils.isEmpty(leftStr) ? 0 : Integer.valueOf(leftStr);
                        int width = TextUtils.isEmpty(widthStr) ? 0 : Integer.valueOf(widthStr);
                        int height = TextUtils.isEmpty(heightStr) ? 0 : Integer.valueOf(heightStr);
                        LogUtil.i("【窗口调整Dialog】mTotalBaseHeight = " + totalBaseHeight + " mTotalBaseWidth = " + totalBaseWidth);
                        // The same check against the total base extent; totalBaseWidth and
                        // totalBaseHeight must be set before the dialog is used.
                        notOutOfRange = (top >= 0 && left >= 0 && top + height <= totalBaseHeight && left + width <= totalBaseWidth);
                    } catch (NumberFormatException e) {
                        notOutOfRange = false;
                    }
                }
                if (!notOutOfRange) {
                    // setText runs this watcher again with the restored text. That pass first
                    // stores the rejected text in previousInputText and then checks the restored
                    // value.
                    editText.setText(previousInputText);// 不满足条件，还原
                    // Puts the cursor after the restored text.
                    editText.setSelection(editText.getText().length());
                    // The toast message follows the mode that was used for the check.
                    if (windowMode == 1) {
                        ToastUtil.showShort(context, context.getString(R.string.kErrorWindowOutOfLEDArea));// 窗口已经超过 LED 区域
                    } else {
                        ToastUtil.showShort(context, context.getString(R.string.kErrorWindowOutOfWallRange));// 窗口已经超过电视墙范围
                    }
                    // Returns before the zero-stripping step, which would otherwise run on
                    // rejected text.
                    return;
                }
                // 去掉数字开头多余的 0
                String s2 = Integer.valueOf(s.toString()).toString();
                // Leading zeros are removed. For example, "007" parses to 7 and becomes "7", and
                // the nested pass then finds equal strings and stops.
                if (!s.toString().equals(s2)) {
                    LogUtil.i("字符串和数字不一致");
                    editText.setText(s2);
                }
                // s2 has the same length as the field's new text, so the cursor ends after the
                // last digit.
                editText.setSelection(s2.length()); // 光标移到末尾
            }
        }
    }


    /**
     * 设置窗口的位置边界与大小限制
     */
    public void setWallBounds(Rect rect, int[] size) {
        // If either argument is null, nothing changes and the existing limits stay in place.
        if (rect != null && size != null) {
            // 计算窗口限制
            int[] wallLimits = new int[]{ // 外边界   ：实际坐标（四个）
                    rect.left,                      // 左边   ：实际坐标
                    rect.top,                       // 上边   ：实际坐标
                    rect.right,                     // 右边   ：实际位置
                    rect.bottom,                    // 下边   ：实际位置
                    size[0] / 2, // 内边界最小宽度：实际尺寸
                    size[1] / 2, // 内边界最小高度：实际尺寸
                    rect.right - rect.left, // 内边界最大宽度：实际尺寸
                    rect.bottom - rect.top  // 内边界最大高度：实际尺寸
            };
            // Example: rect (0, 0, 1920, 1080) with size {400, 300} gives a minimum of 200x150 and
            // a maximum of 1920x1080.
            LogUtil.i("位置边界：左 = " + wallLimits[0] + " 上 = " + wallLimits[1] + " 右 = " + wallLimits[2] + " 下 = " + wallLimits[3]);
            LogUtil.i("大小限制：最小宽 = " + wallLimits[4] + " 最小高 = " + wallLimits[5] + " 最大宽 = " + wallLimits[6] + " 最大高 = " + wallLimits[7]);
            // 更新窗口限制
            for (CustomWindow window : windowList) {
                // Existing windows are updated here. Windows created later read this.wallLimits in
                // createWindow.
                window.setWindowLimited(wallLimits);
            }
            this.wallLimits = wallLimits;
        }
    }

    /**
     * 创建单个窗口
     *
     * @param windowUI 窗口数据
     */
    public void createWindow(ViewTree windowUI,boolean isControl) {
        if (windowUI == null) {
            return;
        }
        // 初始化窗口
        CustomWindow window = new CustomWindow(context);
        // The window number comes from selectedIndex. The cover and coverViewMap use the same
        // number, so the two stay linked.
        window.setWindowNo(windowUI.selectedIndex);  // 设置窗口 Id
        window.setOnWindowOperationListener(windowOperationListener);
        // Can be null if setWallBounds has not run yet.
        window.setWindowLimited(wallLimits);
        // The coordinate type is taken from pageSize; it is set before the size is applied.
        window.setCoordType(windowUI.pageSize);// 设置窗口坐标类型
        IntRect sizeInfo = windowUI.rootInfo; // 设置窗口尺寸以及位置
        // rootInfo sets the window's displayed size and position; the cover below receives the
        // same rectangle.
        window.setWindowSize(sizeInfo);

        // When visible is set, the window also keeps currentInfo as its base-screen rectangle.
        if (windowUI.visible) {
            window.setIsBaseRect(true);
            LogUtil.d("dev", "新建窗口 createWindow windowUI.getBaseRect() : " + windowUI.currentInfo);
            window.setBaseRect(windowUI.currentInfo);
        }
        // 初始化与窗口绑定的遮盖层
        CoverWindowView coverWindowView = new CoverWindowView(context);
        coverWindowView.setWindowSize(sizeInfo);
        coverWindowView.setWindowNo(windowUI.selectedIndex);  // 设置遮盖层窗口 Id
        // expanded maps to the pin-on-top flag and loaded to keep-open. Both the window and its
        // cover receive the same values.
        window.setWindowTopKeep(windowUI.expanded);
        window.setWindowOpenKeep(windowUI.loaded);
        coverWindowView.setKeepTopStatus(windowUI.expanded);
        coverWindowView.setKeepOpenStatus(windowUI.loaded);
        if (windowUI.visible) {
            window.setIsBaseRect(true);
            LogUtil.d("dev", "新建窗口 createWindow windowUI.getBaseRect() : " + windowUI.currentInfo);
            window.setBaseRect(windowUI.currentInfo);
        }
        // 添加 Window 和 CoverWindowView
        windowList.add(window);
        // Keyed by window number, so a second window with the same number replaces the first one's
        // cover entry.
        coverViewMap.put(window.getWindowNo(), coverWindowView);
        // The window is added before its cover, so the cover sits above it.
        wallLayout.addView(window);
        wallLayout.addView(coverWindowView);


        // 设置窗口内拆分数量 和 数据
        final int segMode = windowUI.level;
        // level is the segment count. The loop below expects nodes and the sub-window list to have
        // at least that many entries, or get throws.
        window.setSegmentMode(segMode);
        final List<CustomSubWindow> subWindowList = window.getSubWindowList();
        final ArrayList<TreeItem> splitDatas = windowUI.nodes;
        for (int i = 0; i < segMode; i++) {
            subWindowList.get(i).setTitle(splitDatas.get(i).code);
            subWindowList.get(i).setAssociateSignalNo(splitDatas.get(i).index);
            subWindowList.get(i).setAssociateSignalType(splitDatas.get(i).level);
        }
        // A pageCount of 2 makes one sub-window zoom out, identified by columnCount.
        if (windowUI.pageCount == 2) {
            window.setSubZoomOut(windowUI.columnCount);
        }

        // 调整窗口颜色
        focusedWindowNo = -1;
        // The new window becomes current and is raised above the others, subject to any pinned
        // window.
        updateSelection(window);
        bringWindowToFront(window.getWindowNo());

        // In control mode, the transform style is applied right away.
        if(isControl)
            window.applyTransformStyle(true);
    }

    /**
     * 批量创建窗口
     *
     * @param windowViewList 批量窗口列表
     */
    public void createWindows(List<ViewTree> windowViewList) {
        // A null list is logged and ignored; null entries inside it are skipped.
        if (windowViewList == null) {
            LogUtil.w("窗口列表为空！");
            return;
        }
        final int size = windowViewList.size();
        ViewTree windowUI;
        for (int i = 0; i < size; i++) {
            windowUI = windowViewList.get(i);
            if (windowUI == null) {
                continue;
            }
            // 初始化窗口
            CustomWindow window = new CustomWindow(context);
            // The same setup as createWindow, except that no window is selected or raised inside
            // the loop.
            window.setWindowNo(windowUI.selectedIndex);  // 设置窗口 Id
            window.setOnWindowOperationListener(windowOperationListener);
            window.setWindowLimited(wallLimits);
            window.setCoordType(windowUI.pageSize);// 设置窗口坐标类型
            IntRect sizeInfo = windowUI.rootInfo; // 设置窗口尺寸以及位置
            window.setWindowSize(sizeInfo);

            if (windowUI.visible) {
                window.setIsBaseRect(true);
                LogUtil.d("dev", "批量新建窗口 createWindow windowInfo.getBaseRect() : " +
                        windowUI.currentInfo);
                window.setBaseRect(windowUI.currentInfo);
            }
            // 初始化与窗口绑定的遮盖层
            CoverWindowView coverWindowView = new CoverWindowView(context);
            coverWindowView.setWindowSize(sizeInfo);
            coverWindowView.setWindowNo(windowUI.selectedIndex);  // 设置遮盖层窗口 Id
            window.setWindowTopKeep(windowUI.expanded);
            window.setWindowOpenKeep(windowUI.loaded);
            coverWindowView.setKeepTopStatus(windowUI.expanded);
            coverWindowView.setKeepOpenStatus(windowUI.loaded);
            if (windowUI.visible) {
                window.setIsBaseRect(true);
                LogUtil.d("dev", "批量新建窗口 createWindow windowInfo.getBaseRect() : " +
                        windowUI.currentInfo);
                window.setBaseRect(windowUI.currentInfo);
            }

            // 添加 Window 和 CoverWindowView
            windowList.add(window);
            // A duplicate window number overwrites the earlier cover entry.
            coverViewMap.put(window.getWindowNo(), coverWindowView);
            wallLayout.addView(window);
            wallLayout.addView(coverWindowView);

            // 设置窗口内拆分数量 和 数据
            final int segMode = windowUI.level;
            window.setSegmentMode(segMode);
            final List<CustomSubWindow> subWindowList = window.getSubWindowList();
            final ArrayList<TreeItem> splitDatas = windowUI.nodes;
            // As in createWindow, nodes must hold at least level entries.
            for (int j = 0; j < segMode; j++) {
                subWindowList.get(j).setTitle(splitDatas.get(j).code);
                subWindowList.get(j).setAssociateSignalNo(splitDatas.get(j).index);
                subWindowList.get(j).setAssociateSignalType(splitDatas.get(j).level);
            }
            if (windowUI.pageCount == 2) {
                window.setSubZoomOut(windowUI.columnCount);
            }
            // 恢复 window 图层颜色
            window.getCurrentSubWindow().setSelected(false);
            // The selection highlight of each new window is cleared as it is built.
            focusedWindowNo = -1;
        }
        // 刷新窗口焦点
        if ((windowList != null) && (windowList.size() > 0)) {
            // The unnumbered check above selects only the last window in the list. This call does
            // not reorder windows or views.
            updateSelection(windowList.get(windowList.size() - 1));
        }
    }

    /**
     * 对所有窗口应用变换样式
     */
    public void setWindowsTouchable(boolean touchable) {
        // touchable is passed to every window's applyTransformStyle.
        for (CustomWindow window : windowList) {
            window.applyTransformStyle(touchable);
        }
    }

    /**
     * 显示更多菜单
     */
    public void showMoreMenu(boolean showResize, boolean showRemote, boolean showCancel, boolean showSegment) {
        // busy stays true while the menu is open. The dismiss listener, attached when the dialog
        // is first built, clears it.
        CustomApp.getInstance().busy = true;

        // The dialog and its dismiss listener are created only on the first call.
        if (moreDialog == null) {
            CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(context);
            // Touching outside the dialog dismisses it, which also clears busy.
            dialogBuilder.canceledOnTouchOutside = true;         // 设置外触自动关闭
            dialogBuilder.theme = R.style.CustomDialogDarkTheme;
            dialogBuilder.customView = moreMenuLayout;        // 设置视图
            // 关闭
            dialogBuilder.dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The dismiss listener clears busy when the more menu closes.
                    CustomApp.getInstance().busy = false;
                }
            };
            // Later calls reuse this dialog and only update the item visibility below.
            moreDialog = dialogBuilder.createCustomView();     // 创建视图
        }
        // 根据窗口不同状态，设置功能按钮的显隐
        moreResizeView.setVisibility(showResize ? View.VISIBLE : View.GONE);            // 窗口调整：大小
        // Hidden items use GONE, so the remaining items close up without gaps.
        moreRemoteDesktopView.setVisibility(showRemote ? View.VISIBLE : View.GONE);     // 远程桌面
        moreCancelSignalView.setVisibility(showCancel ? View.VISIBLE : View.GONE);      // 取消上墙
        moreSegmentView.setVisibility(showSegment ? View.VISIBLE : View.GONE);     // 窗口分屏

        // The menu is shown after the visibility flags are applied.
        moreDialog.show();
    }

    /**
     * 清除所有窗口
     */
    public void clearWindows() {
        for (CustomWindow customWindow : windowList) {
            wallLayout.removeView(customWindow);
            // The cover is found before coverViewMap is cleared below.
            wallLayout.removeView(coverViewMap.get(customWindow.getWindowNo()));
        }
        // Both collections and all selection references are reset, so later lookups find nothing.
        windowList.clear();
        coverViewMap.clear();
        activeWindow = null;
        currentWindow = null;
        focusedWindowNo = -1;
    }

    /**
     * 移动窗口到列表尾部
     *
     * @param lastIndex 最顶层窗口位置
     */
    private void moveWindowToEnd(int lastIndex) {
        final ArrayList<CustomWindow> sourceWindows = windowList;
        final int windowCount = sourceWindows.size();

        List<CustomWindow> moveWindows = new ArrayList<>();

        // Example: with [A, B, C] and lastIndex 0, the new order is [B, C, A].
        for (int i = 0; i < windowCount; i++) {
            if (i != lastIndex) {
                moveWindows.add(sourceWindows.get(i));
            }
        }
        // 最顶层窗口至尾部
        moveWindows.add(sourceWindows.get(lastIndex));
        // 更新窗口列表
        windowList.clear();
        // The same list object is refilled, so windowList keeps its identity.
        windowList.addAll(moveWindows);
    }

    /**
     * 移动窗口至列表尾部，即最上层
     *
     * @param windowNo winodw id
     */
    public void bringWindowToFront(int windowNo) {
        // An empty list returns without changes.
        if ((windowList == null) || windowList.isEmpty()) {
            return;
        }
        for (CustomWindow window : windowList) {
            if (window.getWindowNo() == windowNo) {
                // The window is moved in the list and its view and cover are raised, so list order
                // and view order stay matched.
                moveWindowToEnd(windowList.indexOf(window));
                window.bringToFront();
                bringCoverToFront(window.getWindowNo());
                // The break is required. moveWindowToEnd has just rebuilt windowList, and
                // continuing this for-each loop would throw ConcurrentModificationException.
                break;
            }
        }
        // 窗口置顶恢复
        for (CustomWindow window : windowList) {
            // Afterwards, the first window pinned on top is raised again, so it stays above the
            // window just raised. Only the first pinned window is handled.
            if (window.windowTopKeep) {
                moveWindowToEnd(windowList.indexOf(window));
                window.bringToFront();
                bringCoverToFront(window.getWindowNo());
                // The break is needed for the same reason as the first loop.
                break;
            }
        }
    }

    /**
     * 根据 TextureView 查找对应的子窗口
     */
    public CustomSubWindow findSubWindowByTexture(TextureView textureView) {
        // A null view or an empty list gives null.
        if (textureView == null || windowList == null || windowList.isEmpty()) {
            return null;
        }
        // The windows are searched from bottom to top, and the first sub-window whose view is this
        // TextureView is returned.
        for (CustomWindow window : windowList) {
            for (CustomSubWindow subWindow : window.getSubWindowList()) {
                if (subWindow.getTextureView() == textureView) {
                    return subWindow;
                }
            }
        }
        return null;
    }

    /**
     * 删除指定窗口
     *
     * @param windowNo 窗口 id
     */
    public void removeWindow(int windowNo) {
        // With no windows, nothing happens.
        if (windowList == null || windowList.isEmpty()) {
            return;
        }
        int number = windowList.size();
        LogUtil.i("窗口数量【删除前】 = " + number);
        CustomWindow delWindow = null;
        // Only the first window with a matching number is removed.
        for (int i = 0; i < number; i++) {
            if (windowList.get(i) != null && (windowList.get(i).getWindowNo() == windowNo)) {
                delWindow = windowList.get(i);
                break;
            }
        }
        // 判断是否是存在的窗口，不存在则不处理
        if (delWindow != null) {
            // 同时删除窗口遮盖层
            if (coverViewMap != null && coverViewMap.size() > 0) {
                // The cover is removed from both the map and the layout before the window is
                // removed.
                CoverWindowView targetWindowView = coverViewMap.remove(delWindow.getWindowNo());
                wallLayout.removeView(targetWindowView);
            }
            // number is the count before removal, so case 1 means the last window is being
            // removed.
            switch (number) {
                case 1:                            // 最后一个窗口，则直接删除
                    windowList.remove(delWindow);
                    wallLayout.removeView(delWindow);
                    // With no windows left, every selection reference is cleared.
                    activeWindow = null;
                    currentWindow = null;
                    focusedWindowNo = -1;
                    break;
                // 恢复至前一个窗口的焦点
                default:
                    windowList.remove(delWindow);
                    wallLayout.removeView(delWindow);
                    // 调整当前窗口引用
                    CustomWindow newSelectedWindow = windowList.get(number - 2);
                    // This window is at index number - 2, the topmost after removal. For example,
                    // with 3 windows, 2 remain and index 1 is selected.
                    updateSelection(newSelectedWindow);
                    // 恢复图层颜色
                    if (newSelectedWindow.getSubWindowNum() != 0) {
                        // The first child view is marked selected, and the listener is told that
                        // sub-window 1 is selected.
                        View prevSubChild = newSelectedWindow.getChildAt(0);
                        if (prevSubChild != null) {
                            prevSubChild.setSelected(true);
                        }
                        if (listener != null) {
                            ((WindowEventListener) listener).onSubWindowSelected(newSelectedWindow.getWindowNo(), 1);
                        }
                    }
                    // The deleted window's sub-windows are not deselected separately.
                    break;
            }
        }
        // Logs the count again after removal.
        LogUtil.i("窗口数量【删除后】 = " + windowList.size());
    }

    /**
     * 显示分屏对话框
     */
    public void showSegmentDialog() {
        // busy stays true until the segment dialog is dismissed.
        CustomApp.getInstance().busy = true;
        if (segmentDialog == null) {
            CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(context);
            dialogBuilder.canceledOnTouchOutside = true;         // 设置外触自动关闭
            // Closing the segment dialog clears busy.
            dialogBuilder.dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CustomApp.getInstance().busy = false;
                }
            };
            dialogBuilder.customView = segmentMenuLayout;     // 设置视图
            // Created once. Later calls only refresh the selected state and show the dialog.
            segmentDialog = dialogBuilder.createCustomView();  // 创建视图
        }
        // 获取当前窗口分屏数量，并选中该分屏切换选项
        int currentSegment = currentWindow.getSubWindowNum();
        // Exactly one option is highlighted when the current count is one of the nine supported
        // counts; otherwise none is.
        segmentOneView.setSelected(currentSegment == 1);
        segmentFourView.setSelected(currentSegment == 4);
        segmentSixView.setSelected(currentSegment == 6);
        segmentEightView.setSelected(currentSegment == 8);
        segmentNineView.setSelected(currentSegment == 9);
        segmentTwelveView.setSelected(currentSegment == 12);
        segmentSixteenView.setSelected(currentSegment == 16);
        segmentTwentyFiveView.setSelected(currentSegment == 25);
        segmentThirtySixView.setSelected(currentSegment == 36);
        // Requires currentWindow to be non-null; its sub-window count is read above.
        segmentDialog.show();
    }

    /**
     * 根据窗口号查找窗口
     *
     * @param windowNo 窗口 id
     * @return 返回窗口对象
     */
    public CustomWindow findWindowByNo(int windowNo) {
        // An empty list gives null.
        if (windowList.isEmpty()) {
            return null;
        }
        // The search runs from the top of the stack down, so the topmost window with a matching
        // number is returned.
        for (int i = windowList.size() - 1; i >= 0; i--) {
            CustomWindow targetWindow = windowList.get(i);
            if (windowNo == targetWindow.getWindowNo()) {
                return targetWindow;
            }
        }
        return null;
    }


    /**
     * 设置当前窗口，取消其它子窗口的选中状态，并通知是否有子窗口被选中
     */
    private void updateSelection(CustomWindow window) {
        // currentWindow always moves to the window passed in, even when activeWindow does not.
        currentWindow = window;
        // 更新本次操作 window
        if ((activeWindow == null) || !activeWindow.windowTopKeep) {
            // The window is set here only when activeWindow is empty or the current one is not
            // pinned on top.
            activeWindow = window;
        }
        // 取消其它子窗口的选中状态
        CustomSubWindow oldSubWindow = window.getCurrentSubWindow();
        // Every sub-window in every window is deselected except the given window's current
        // sub-window.
        for (CustomWindow customWindow : windowList) {
            if (customWindow == null) {
                continue;
            }
            final List<CustomSubWindow> subWindowList = customWindow.getSubWindowList();
            if (subWindowList == null) {
                continue;
            }
            for (CustomSubWindow currentSubWindow : subWindowList) {
                if (currentSubWindow != null) {
                    if (oldSubWindow != currentSubWindow) {
                        // Only sub-windows that differ from the kept one are deselected.
                        currentSubWindow.setSelected(false);
                    }
                }
            }
        }
        // 是否存在选中的子窗口
        boolean fullscreen = false;
        // The fullscreen flag is true if any sub-window is still selected. It is reported through
        // the listener, which must be non-null here.
        for (CustomWindow customWindow : windowList) {
            if (customWindow == null) {
                continue;
            }
            final List<CustomSubWindow> subWindowList = customWindow.getSubWindowList();
            if (subWindowList == null) {
                continue;
            }
            for (CustomSubWindow currentSubWindow : subWindowList) {
                if (currentSubWindow != null) {
                    if (currentSubWindow.isSelected()) {
                        fullscreen = true;
                    }
                }
            }
        }
        ((WindowEventListener) listener).onFullScreenChanged(fullscreen);
    }

    /**
     * 更新分屏显示
     */
    public void updateSegmentButtons() {
        // 只支持单分屏时不更新分屏选项
        if ((segmentModes.size() == 1) && (segmentModes.get(0) == 1)) {
            // When only a single segment is supported, the buttons are left as they are and only
            // the flag is cleared.
            segmentsVisible = false;
        } else {
            // All buttons are hidden first, then only the modes in segmentModes are shown. For
            // example, [1, 4] shows two buttons.
            segmentOneView.setVisibility(View.GONE);
            segmentFourView.setVisibility(View.GONE);
            segmentSixView.setVisibility(View.GONE);
            segmentEightView.setVisibility(View.GONE);
            segmentNineView.setVisibility(View.GONE);
            segmentTwelveView.setVisibility(View.GONE);
            segmentSixteenView.setVisibility(View.GONE);
            segmentTwentyFiveView.setVisibility(View.GONE);
            segmentThirtySixView.setVisibility(View.GONE);
            for (int segmentMode : segmentModes) {
                switch (segmentMode) {
                    case 1:
                        segmentOneView.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        segmentFourView.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        segmentSixView.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        segmentEightView.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        segmentNineView.setVisibility(View.VISIBLE);
                        break;
                    case 12:
                        segmentTwelveView.setVisibility(View.VISIBLE);
                        break;
                    case 16:
                        segmentSixteenView.setVisibility(View.VISIBLE);
                        break;
                    case 25:
                        segmentTwentyFiveView.setVisibility(View.VISIBLE);
                        break;
                    case 36:
                        segmentThirtySixView.setVisibility(View.VISIBLE);
                        break;
                    // Counts outside the nine supported values are ignored.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 重置双击操作
     */
    public void resetDoubleLast() {
        for (CustomWindow window : windowList) {
            // The double-tap flag is cleared on every window.
            window.setDoubleLast(false);
        }
    }

    /**
     * 设置子窗口的标题及关联信号
     */
    public void setSubWindowTitle(int windowNo, int subWindowNo,
                                  String title, int signalNo, int signalType, boolean isSort) {
        // A null window list leaves the titles unchanged.
        if (windowList == null) {
            return;
        }
        for (CustomWindow window : windowList) {
            if (window.getWindowNo() == windowNo) {
                final List<CustomSubWindow> subWindowList = window.getSubWindowList();
                // subWindowNo is 1-based. For example, with 4 sub-windows, number 4 maps to index
                // 3 and number 5 is skipped.
                if (subWindowList.size() >= subWindowNo) {
                    if (title == null) {
                        // A null title is replaced by the empty-window text.
                        title = context.getString(R.string.kEmptyWindow); // 空窗口标题
                    }
                    CustomSubWindow subWindow = subWindowList.get(subWindowNo - 1);
                    // In sort mode, a fixed non-local title is shown and the signal number is left
                    // unchanged.
                    if (isSort) {
                        subWindow.setTitle(getContext().getString(R.string.kNonLocalSignal));
                    } else {
                        subWindow.setTitle(title);
                        subWindow.setAssociateSignalNo(signalNo);
                    }
                    // The signal type is updated in both branches.
                    subWindow.setAssociateSignalType(signalType);
                    // Stops at the first window with a matching number.
                    return;
                }
            }
        }
    }

    /**
     * 重新设置窗口比例尺、大小、位置
     *
     * @param windowNo 窗口 id
     * @param sizeInfo 窗口比例尺、大小、位置
     */
    public void resizeWindow(int windowNo, IntRect sizeInfo) {
        // A null list or null rectangle is logged and ignored.
        if (windowList == null || sizeInfo == null) {
            LogUtil.w("[recoverWindowLocation]有数据为空");
            return;
        }
        for (final CustomWindow window : windowList) {
            if (window.getWindowNo() == windowNo) {
                // Resizing also makes the window visible.
                window.setVisibility(View.VISIBLE);
                window.setWindowSize(sizeInfo);
                // The cover is resized along with the window so the two keep the same bounds.
                CoverWindowView cover = coverViewMap.get(window.getWindowNo());
                if (cover != null) {
                    cover.setWindowSize(sizeInfo);
                }
                // 设置该窗口基准屏的坐标
                if (window.baseRectSet) {
                    LogUtil.d("dev", "recoverWindowLocation window.setBaseRect : " + ViewLayout.getInstance().uiToBase(sizeInfo));
                    // The base-screen rectangle is recomputed from the new UI rectangle only for
                    // windows that already have one.
                    window.setBaseRect(ViewLayout.getInstance().uiToBase(sizeInfo));
                }
                // Only the first window with a matching number is resized.
                return;
            }
        }
    }

    /**
     * 将窗口的遮盖层置于最上层
     *
     * @param windowNo 窗口 id
     */
    public void bringCoverToFront(int windowNo) {
        // Unknown window numbers have no cover and are ignored.
        CoverWindowView targetWindowView = coverViewMap.get(windowNo);
        if (targetWindowView != null) {
            targetWindowView.bringToFront();
        }
    }
}
