/*
 * Drives a side panel listing signal sources in an expandable list with a list tab and a video
 * tab; the mode number decides how rows render (list, preview or capture) and which background
 * work runs. Most callbacks check the shared mode field. In mode 2 a settled scroll starts a
 * preview timer whose expiry hands the selected sub-windows to the listener. In mode 4, scroll
 * idle, group clicks, filtering and a capture timer all lead to requestCaptures, which asks the
 * listener for snapshots and copies the results into the adapter's child nodes. The search box
 * filters the adapter and holds back both timers' work while focused.
 */
package com.hikvision.ivms4510hd.view.component.leftmenu;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.TextureView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.business.capture.PlayerConfig;
import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.manager.WindowManager2;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.CustomTimer;
import com.hikvision.ivms4510hd.utils.CustomTimerTask;
import com.hikvision.ivms4510hd.utils.KeyboardUtil;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.utils.SimpleDialog;
import com.hikvision.ivms4510hd.utils.VibratorUtil;
import com.hikvision.ivms4510hd.view.component.common.BaseViewComponent;
import com.hikvision.ivms4510hd.view.component.window.CustomSubWindow;
import com.hikvision.ivms4510hd.view.widgets.CustomSignalSearchEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SignalSourceMenu extends BaseViewComponent {
    /**
     * Both timers are static, so every instance shares them and cancelPlayTimers can stop them
     * without a menu reference. This one drives the preview step: on expiry its listener calls
     * showPreviews, but only while mode is 2 and the search box lacks focus.
     */
    private static final CustomTimer signalPreviewTimer = new CustomTimer(2);

    /**
     * On expiry this task moves to the UI thread and re-requests captures for the visible rows
     * with clear=true, but only when mode is 4, the search box is unfocused and no earlier request
     * is still running.
     */
    private static final CustomTimerTask captureTimeoutTask = new CustomTimerTask(5);
    /**
     * Holds every sub-window handed out by showPreviews, without duplicates, so
     * findWindowByTexture can map a TextureView back to its window; entries are only added in this
     * class.
     */
    private final List<CustomSubWindow> subWindows = new ArrayList<>();
    /**
     * Mode held before the last real change in setMode; stays -1 until the mode changes once.
     */
    public int previousMode = -1;
    /**
     * 0 and 3 show the title bar instead of tabs, 1 is the list tab, 2 is the video tab with live
     * previews and 4 is the video tab with captures; -1 means none has been set.
     */
    public int mode = -1;
    public boolean listEnabled = true;
    DraggableExpandListView signalListView;
    public CustomSignalSearchEditText searchBox;
    public SignalExpandableListAdapter adapter;
    private boolean refreshPending = true;

    /**
     * Pixel distance nudgeScroll moves forward and then back.
     */
    private int scrollStep = 1;
    /**
     * True from the start of requestCaptures until its callback reports success or error; the
     * capture timer skips its request while this is set, so requests do not overlap.
     */
    private boolean capturing = false;
    private LinearLayout signalTitleLayout;
    private LinearLayout signalTabLayout;
    private LinearLayout searchBoxLayout;
    private LinearLayout listTabLayout;
    private ImageView listTabIcon;
    private LinearLayout videoTabLayout;
    private ImageView videoTabIcon;

    private boolean videoTabEnabled = true;

    public SignalSourceMenu(View view, boolean videoTabEnabled) {
        super(view);
        // For scenes 1, 3 and 4 the video tab leads to capture mode 4. Seeding mode with 4 here
        // keeps the video tab visible below, and the final setMode(1) then moves to the list tab
        // with previousMode left at 4.
        if (SessionManager.getInstance().device.sceneId == 1
                || SessionManager.getInstance().device.sceneId == 4
                || SessionManager.getInstance().device.sceneId == 3) {
            mode = 4;
        }
        this.videoTabEnabled = videoTabEnabled;
        signalTitleLayout = view.findViewById(R.id.left_menu_signal_title_layout);
        signalTabLayout = view.findViewById(R.id.left_menu_signal_tab_layout);
        searchBoxLayout = view.findViewById(R.id.left_menu_search_box_layout);
        searchBox = view.findViewById(R.id.search_box_edittext);
        listTabLayout = view.findViewById(R.id.left_menu_signal_tab_list_layout);
        listTabIcon = view.findViewById(R.id.left_menu_signal_tab_list_imageview);
        videoTabLayout = view.findViewById(R.id.left_menu_signal_tab_video_layout);
        videoTabIcon = view.findViewById(R.id.left_menu_signal_tab_video_imageview);
        // The video tab is hidden only when the caller disabled it and the scene did not seed mode
        // 4 above.
        if (this.videoTabEnabled || mode == 4) {
            // 保持可见
        } else {
            videoTabLayout.setVisibility(View.GONE);
        }
        signalListView = view.findViewById(R.id.left_menu_signal_expandable_listview);
        adapter = new SignalExpandableListAdapter(context);
        signalListView.setAdapter(adapter);
        listTabIcon.setOnClickListener(v -> setMode(1));

        // Outside scenes 1, 3 and 4 this tab opens live preview mode 2. In capture mode the
        // refresh runs 600 ms later on the main looper, after setMode has switched the adapter to
        // CAPTURE rows.
        videoTabIcon.setOnClickListener(v -> {
            refreshPending = true;
            if (SessionManager.getInstance().device.sceneId == 1
                    || SessionManager.getInstance().device.sceneId == 4
                    || SessionManager.getInstance().device.sceneId == 3) {
                setMode(4);
                if (mode == 4) {
                    Activity activity = (Activity) getContext();
                    if (activity != null) {
                        new Handler(activity.getMainLooper())
                                .postDelayed(
                                        () -> {
                                            ((SignalSubWindowListener) listener).onClose();
                                            // The timer is restarted before the request, and
                                            // clear=false shows the progress bar on visible rows
                                            // that have no cached file yet.
                                            restartCaptureTimer();
                                            // The scrollbar is hidden while captures load and
                                            // shown again once a scroll begins.
                                            signalListView.setVerticalScrollBarEnabled(false);
                                            requestCaptures(getVisibleSignalIds(), false);
                                        },
                                        600);
                    }
                }
            } else {
                setMode(2);
            }
        });

        // The title bar is only visible in modes 0 and 3, where the tabs are hidden.
        signalTitleLayout.setOnClickListener(
                v -> ((SignalSubWindowListener) listener).onTitleClicked());

        // 设置监听
        adapter.selectListener = new SignalExpandableListAdapter.SignalSelectListener() {
        };

        // Runs as the adapter's filter callback. Groups are expanded again so matches are visible;
        // in mode 2 progress bars are hidden, and in mode 4 every visible row's progress bar is
        // shown and captures are re-requested after the same 600 ms delay the video tab uses.
        adapter.filterListener = () -> {
            expandAllGroups();
            if (mode == 2) {
                hideProgressBars();
            } else if (mode == 4) {
                cancelVisibleSignals();
                if (mode == 4) {
                    Activity activity = (Activity) getContext();
                    if (activity != null) {
                        new Handler(activity.getMainLooper())
                                .postDelayed(
                                        () -> {
                                            ((SignalSubWindowListener) listener).onClose();
                                            restartCaptureTimer();
                                            signalListView.setVerticalScrollBarEnabled(false);
                                            requestCaptures(getVisibleSignalIds(), false);
                                        },
                                        600);
                    }
                }
            }
        };

        signalListView.setOnScrollListener(
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScroll(
                            AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        new StringBuilder("onScroll() called with: view = [")
                                .append(view)
                                .append("], firstVisibleItem = [")
                                .append(firstVisibleItem)
                                .append("], visibleItemCount = [")
                                .append(visibleItemCount)
                                .append("], totalItemCount = [")
                                .append(totalItemCount)
                                .append("]");
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        LogUtil.w("滚动状态改变 state = " + scrollState + " (0:IDLE, 1:TOUCH_SCROLL, 2:FLING)");
                        // In preview mode, scroll idle (0) starts the hide-then-preview cycle
                        // through scheduleHide, and any other state closes the echo while rows
                        // move.
                        if (mode == 2) {
                            if (scrollState == 0) {
                                scheduleHide();
                                LogUtil.i("滚动结束");
                            } else {
                                ((SignalSubWindowListener) listener).closeEcho();
                                LogUtil.i("发送关闭回显命令");
                            }
                        } else if (mode == 4) {
                            // In capture mode, a touch scroll (1) calls onClose at once, but a
                            // fling (2) does not. Idle refreshes captures for the rows now on
                            // screen, while any non-idle state cancels both timers so no timed
                            // capture fires mid-scroll.
                            if (scrollState == 1
                                    && listener != null
                                    && listener instanceof SignalSubWindowListener) {
                                ((SignalSubWindowListener) listener).onClose();
                            }
                            if (scrollState == 0) {
                                ((SignalSubWindowListener) listener).onClose();
                                restartCaptureTimer();
                                signalListView.setVerticalScrollBarEnabled(false);
                                requestCaptures(getVisibleSignalIds(), false);
                            } else {
                                cancelPlayTimers();
                                signalListView.setVerticalScrollBarEnabled(true);
                                LogUtil.i("发送关闭回显命令");
                            }
                        }
                    }
                });
        searchBox.setOnFocusChangeListener(
                (v, hasFocus) -> {
                    // CustomApp.busy follows search focus. The preview and capture timers also
                    // skip work while the search box has focus.
                    if (!hasFocus) {

                        ((SignalSubWindowListener) listener).onSearchFocusLost();
                        CustomApp.getInstance().busy = false;
                        KeyboardUtil.closeKeyboard(searchBox, context);
                    } else {
                        ((SignalSubWindowListener) listener).closeEcho();
                        CustomApp.getInstance().busy = true;
                    }
                });
        signalListView.setOnGroupClickListener(
                (parent, v, groupPosition, id) -> {
                    LogUtil.e("信号源列表组项点击，列表孩子个数 = " + signalListView.getChildCount());
                    // Group clicks are ignored while the search box has focus. Returning false
                    // lets ExpandableListView apply its default expand or collapse, and in capture
                    // mode captures are refreshed 600 ms later for whichever rows are then
                    // visible.
                    if (listener != null && !searchBox.hasFocus()) {
                        ((SignalSubWindowListener) listener).onGroupClicked();
                        if (mode == 4) {
                            Activity activity = (Activity) getContext();
                            if (activity != null) {
                                new Handler(activity.getMainLooper())
                                        .postDelayed(
                                                () -> {
                                                    ((SignalSubWindowListener) listener).onClose();
                                                    restartCaptureTimer();
                                                    signalListView.setVerticalScrollBarEnabled(false);
                                                    requestCaptures(getVisibleSignalIds(), false);
                                                },
                                                600);
                            }
                        }
                    }
                    return false;
                });

        // Re-checks mode and focus on expiry because either can change while the timer runs.
        signalPreviewTimer.setTimeOutListener(
                () -> {
                    if (mode == 2 && !searchBox.hasFocus()) {
                        showPreviews();
                        LogUtil.e("获取正在显示的信号源");
                    }
                });

        // Views are read inside runOnUiThread, so the list is never touched from the timer's own
        // thread; if the context is not an Activity nothing runs.
        captureTimeoutTask.setOnTaskTimeOutListener(
                () -> {
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext())
                                .runOnUiThread(
                                        () -> {
                                            if (mode == 4 && !searchBox.hasFocus() && !capturing) {
                                                requestCaptures(getVisibleSignalIds(), true);
                                            }
                                        });
                    }
                });

        // index is a position among the list's attached child views, not an adapter position; an
        // empty slot or a row without a ChildViewHolder tag returns without starting a drag.
        signalListView.setOnSignalItemDragged(
                index -> {
                    try {
                        View child = signalListView.getChildAt(index);
                        if (child == null) {
                            return;
                        }
                        Object tag = child.getTag();
                        if (tag instanceof SignalExpandableListAdapter.ChildViewHolder) {
                            VibratorUtil.Vibrate(context, 100L);
                            SignalExpandableListAdapter.ChildViewHolder signalHolder =
                                    (SignalExpandableListAdapter.ChildViewHolder) tag;
                            View.DragShadowBuilder builder = new View.DragShadowBuilder(child);
                            // From Android P on, the drag's local state is null and the signal is
                            // stored in WindowManager2.selectedView; on older versions the signal
                            // travels as the local state, so a drop handler has to read it from
                            // the place matching the SDK.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                child.startDrag(null, builder, null, 0);
                                WindowManager2.getInstance().selectedView = signalHolder.signal;
                            } else {
                                child.startDrag(null, builder, signalHolder.signal, 0);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception from the drag is logged and not rethrown.
                        LogUtil.d("onItemDragged : exception" + e);
                    }
                });

        searchBox.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(
                            CharSequence charSequence, int start, int before, int count) {
                        // Every edit refilters the adapter with the whole current text.
                        adapter.getFilter().filter(charSequence);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });

        // The list tab (1) is chosen when the video tab exists; otherwise mode 3 shows the title
        // bar with list rows.
        if (this.videoTabEnabled || mode == 4) {
            setMode(1);
        } else {
            setMode(3);
        }
    }

    /**
     * Requests captures for the given signals. clear=true hides the progress bars of rows with no
     * cached capture, and false shows them. All visible ids are sent, including those already
     * cached. capturing stays true until onSuccess or onError runs.
     */
    private void requestCaptures(List<Integer> visibleSignals, boolean clear) {
        // Set before any work so a capture timeout that fires in between skips its own request.
        capturing = true;
        ((SignalSubWindowListener) listener).onClose();
        List<Integer> fetchedIds = new ArrayList<>();
        List<Integer> unFetchedIds = new ArrayList<>();
        // Splits the visible ids by whether a cached file exists; only the uncached ones have
        // their progress bar changed.
        for (int x = 0; x < visibleSignals.size(); x++) {
            int signalNo = visibleSignals.get(x);
            // A cached capture is a file in capturePath named after the signal number and the
            // capture time, so signal 12 matches capturePath + "12_<millis>.jpg".
            String[] cached = new File(com.hikvision.ivms4510hd.configuration.a.CaptureConfig.capturePath)
                    .list((dir, name) -> name.startsWith(signalNo + "_") && name.endsWith(".jpg"));
            // File.list returns null when capturePath is not a readable directory, which counts
            // here as no cached capture.
            boolean fileExist = cached != null && cached.length > 0;
            if (fileExist) {
                fetchedIds.add(signalNo);
            } else {
                unFetchedIds.add(signalNo);
            }
        }
        // With ids [12, 15] where only 12 has a cached jpg, unFetchedIds is [15], so only row 15's
        // progress bar changes: shown when clear is false, hidden when it is true.
        updateItemVisibility(clear, unFetchedIds);
        ((SignalSubWindowListener) listener)
                .requestCaptures(
                        visibleSignals,
                        new com.hikvision.ivms4510hd.business.capture.SignalBusiness.TaskCallback() {
                            @Override
                            public void onSuccess(List<PlayerConfig> signals) {
                                // capturing is cleared first so the next timed request can run.
                                // Every visible signal row then gets its progress bar shown before
                                // the adapter rebinds.
                                capturing = false;
                                LogUtil.d("requestVisibleCaptures false");
                                int firstPos = signalListView.getFirstVisiblePosition();
                                int lastPos = signalListView.getLastVisiblePosition();
                                for (int i = 0; i <= lastPos - firstPos; i++) {
                                    View view = signalListView.getChildAt(i);
                                    if (view != null
                                            && view.getTag()
                                            instanceof SignalExpandableListAdapter.ChildViewHolder) {
                                        SignalExpandableListAdapter.ChildViewHolder vh =
                                                (SignalExpandableListAdapter.ChildViewHolder) view.getTag();
                                        vh.window.setProgressBarShown(true);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                SignalExpandableListAdapter adapter1 = adapter;
                                // Copies each returned config into the child whose node index
                                // equals its channel, in every group. A config with channel 12 and
                                // a group whose children have indices [10, 12] lands on child 1;
                                // configs with no matching child are ignored. The second notify
                                // lets rows bind the new businessEntry.
                                for (com.hikvision.ivms4510hd.view.model.tree.GroupNode node : adapter1.groups) {
                                    for (PlayerConfig signal : signals) {
                                        int signalNo = signal.channel;
                                        int target = -1;
                                        if (node.children != null) {
                                            for (int k = 0; k < node.children.size(); k++) {
                                                if (node.children.get(k).getNode().index == signalNo) {
                                                    target = k;
                                                    break;
                                                }
                                            }
                                        }
                                        if (target != -1) {
                                            node.children.get(target).businessEntry = signal;
                                        }
                                    }
                                }
                                adapter1.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(int errCode) {
                                // On failure the progress bars are shown as on success, the
                                // capture timer is cancelled so no timed retry follows, and the
                                // error code is turned into a message shown in a dialog.
                                capturing = false;
                                int firstPos = signalListView.getFirstVisiblePosition();
                                int lastPos = signalListView.getLastVisiblePosition();
                                for (int i = 0; i <= lastPos - firstPos; i++) {
                                    View view = signalListView.getChildAt(i);
                                    if (view != null
                                            && view.getTag()
                                            instanceof SignalExpandableListAdapter.ChildViewHolder) {
                                        SignalExpandableListAdapter.ChildViewHolder vh =
                                                (SignalExpandableListAdapter.ChildViewHolder) view.getTag();
                                        vh.window.setProgressBarShown(true);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                String hint =
                                        ErrorCodeManager.getInstance()
                                                .getErrorDescription(errCode);
                                captureTimeoutTask.cancel();
                                SimpleDialog.showNomalDialogTip(getContext(), hint);
                            }
                        });
    }

    /**
     * i counts attached child views from the top, so child i is the row at firstPos + i; when
     * nothing is attached lastPos - firstPos is negative and the loop never runs. Rows whose
     * signal is not in unFetchedIds keep their progress bar state.
     */
    private void updateItemVisibility(boolean clear, List<Integer> unFetchedIds) {
        int firstPos = signalListView.getFirstVisiblePosition();
        int lastPos = signalListView.getLastVisiblePosition();
        for (int i = 0; i <= lastPos - firstPos; i++) {
            View view = signalListView.getChildAt(i);
            if (view != null
                    && view.getTag() instanceof SignalExpandableListAdapter.ChildViewHolder) {
                SignalExpandableListAdapter.ChildViewHolder vh =
                        (SignalExpandableListAdapter.ChildViewHolder) view.getTag();
                for (Integer signalNo : unFetchedIds) {
                    if (vh.signal.getNode().index == signalNo) {
                        vh.window.setProgressBarShown(!clear);
                    }
                }
            }
        }
    }

    /**
     * Shows the tab bar in place of the title; the selected tab gets a white background and the
     * other the unselected tab colour.
     */
    private void setTabSelected(boolean videoSelected) {
        signalTitleLayout.setVisibility(View.GONE);
        signalTabLayout.setVisibility(View.VISIBLE);
        listTabIcon.setSelected(!videoSelected);
        videoTabIcon.setSelected(videoSelected);
        if (videoSelected) {
            listTabLayout.setBackgroundResource(R.color.left_menu_signal_tab_nor);
            videoTabLayout.setBackgroundResource(R.color.common_white_ffffffff);
        } else {
            listTabLayout.setBackgroundResource(R.color.common_white_ffffffff);
            videoTabLayout.setBackgroundResource(R.color.left_menu_signal_tab_nor);
        }
    }

    /**
     * Static so other components can stop both timers; also used here when a scroll begins in
     * capture mode.
     */
    public static void cancelPlayTimers() {
        LogUtil.i("外部调用，取消播放定时器");
        signalPreviewTimer.cancel();
        captureTimeoutTask.cancel();
    }

    // Collects the signal numbers of the list items currently on screen.
    final List<Integer> getVisibleSignalIds() {
        List<Integer> visibleIds = new ArrayList<>();
        int firstPos = signalListView.getFirstVisiblePosition();
        int lastPos = signalListView.getLastVisiblePosition();
        // The child-count bound keeps i within the attached children. Rows whose tag is not a
        // ChildViewHolder are skipped, so the result holds only signal numbers, in screen order.
        for (int i = 0; i <= lastPos - firstPos && i < signalListView.getChildCount(); i++) {
            View view = signalListView.getChildAt(i);
            if (view != null
                    && view.getTag() instanceof SignalExpandableListAdapter.ChildViewHolder) {
                SignalExpandableListAdapter.ChildViewHolder vh =
                        (SignalExpandableListAdapter.ChildViewHolder) view.getTag();
                visibleIds.add(vh.signal.getNode().index);
                new StringBuilder("listenOnImage: ").append(vh.signal.getNode().name);
            }
        }
        return visibleIds;
    }

    /**
     * Does nothing when the mode is unchanged, so the listener hears only real changes. Each case
     * lays out title or tabs and sets the adapter's row type: LIST for 1 and 3, PREVIEW for 2,
     * CAPTURE for 4; 0 only swaps in the title. Values outside 0 to 4 still update mode,
     * previousMode and the listener.
     */
    public final void setMode(int newMode) {
        if (mode != newMode) {
            previousMode = mode;
            mode = newMode;
            switch (newMode) {
                case 0:
                    signalTitleLayout.setVisibility(View.VISIBLE);
                    signalTabLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    setTabSelected(false);
                    if (adapter != null) {
                        adapter.mode = SignalItemMode.LIST;
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    setTabSelected(true);
                    if (adapter != null) {
                        adapter.mode = SignalItemMode.PREVIEW;
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    signalTitleLayout.setVisibility(View.VISIBLE);
                    signalTabLayout.setVisibility(View.GONE);
                    if (adapter != null) {
                        adapter.mode = SignalItemMode.LIST;
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 4:
                    setTabSelected(true);
                    if (adapter != null) {
                        adapter.mode = SignalItemMode.CAPTURE;
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
            }
            // The new mode is reported after the views and adapter are updated.
            if (listener != null) {
                ((SignalSubWindowListener) listener).onModeChanged(mode);
            }
        }
    }

    /**
     * Works only in modes 2 and 4. visible only sets the progress bar; each window in the attached
     * rows also loses its error text and has its texture view hidden. Nothing changes when no
     * listener is set.
     */
    public final void setSubWindowsVisible(boolean visible) {
        if (mode != 2 && mode != 4) {
            return;
        }
        ArrayList<View> visibleCells = new ArrayList<>();
        int count = signalListView.getChildCount();
        for (int k = 0; k < count; k++) {
            View child = signalListView.getChildAt(k);
            if (child != null) {
                visibleCells.add(child);
            }
        }
        ArrayList<CustomSubWindow> allSubWindows = SignalExpandableListAdapter.getAllWindows(visibleCells);
        if (listener != null) {
            for (CustomSubWindow subWindow : allSubWindows) {
                subWindow.setProgressBarShown(visible);
                subWindow.showErrorInfo(false, "");
                subWindow.setTextureViewVisible(false);
            }
        }
        System.out.println(
                "\n\n********************** 设置窗口子控件显隐 ********************\n\n");
    }

    /**
     * Starts the preview cycle after a scroll settles: windows show progress bars with textures
     * hidden, then the preview timer runs and, on expiry, showPreviews hands the selected windows
     * to the listener.
     */
    public final void scheduleHide() {
        if (mode != 2 || searchBox.hasFocus()) {
            return;
        }
        setSubWindowsVisible(true);
        signalPreviewTimer.start();
    }

    /**
     * Marks as recording every child, in any group, whose index equals signalNo and clears the
     * flag on all others; a number with no match clears every flag.
     */
    public final void setSelectedSignal(int signalNo) {
        if (adapter != null) {
            SignalExpandableListAdapter adapter1 = adapter;
            for (com.hikvision.ivms4510hd.view.model.tree.GroupNode node : adapter1.groups) {
                for (com.hikvision.ivms4510hd.view.model.tree.ChannelNode ch : node.children) {
                    ch.getNode().isRecording = ch.getNode().index == signalNo;
                }
            }
            adapter1.notifyDataSetChanged();
        }
    }

    /**
     * Cancels in every case and starts again only in capture mode with the search box unfocused,
     * so leaving mode 4 or focusing the search box stops timed captures.
     */
    public final void restartCaptureTimer() {
        captureTimeoutTask.cancel();
        if (mode == 4 && !searchBox.hasFocus()) {
            captureTimeoutTask.start();
        }
    }

    /**
     * Only windows the adapter reports as selected among the attached rows are passed on, and each
     * is remembered in subWindows for texture lookups. The listener gets the current selection,
     * not the accumulated list.
     */
    public final void showPreviews() {
        ArrayList<View> visibleViews = new ArrayList<>();
        int count = signalListView.getChildCount();
        for (int k = 0; k < count; k++) {
            View child = signalListView.getChildAt(k);
            if (child != null) {
                visibleViews.add(child);
            }
        }
        ArrayList<CustomSubWindow> selectedWindows =
                SignalExpandableListAdapter.getSelectedWindows(visibleViews);
        if (listener != null) {
            for (CustomSubWindow selectedWindow : selectedWindows) {
                if (!subWindows.contains(selectedWindow)) {
                    subWindows.add(selectedWindow);
                }
            }
            ((SignalSubWindowListener) listener).onWindowsChanged(selectedWindows);
        }
        System.out.println(
                "\n\n********************** 开启左侧信号源预览 ********************\n\n");
    }

    /**
     * Used after a filter pass in capture mode: every visible signal row shows its progress bar
     * again until new captures arrive.
     */
    private void cancelVisibleSignals() {
        int firstPos = signalListView.getFirstVisiblePosition();
        int lastPos = signalListView.getLastVisiblePosition();
        for (int i = 0; i <= lastPos - firstPos; i++) {
            View view = signalListView.getChildAt(i);
            if (view != null
                    && view.getTag() instanceof SignalExpandableListAdapter.ChildViewHolder) {
                ((SignalExpandableListAdapter.ChildViewHolder) view.getTag()).window.setProgressBarShown(true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Preview mode only; hides the progress bar of every window in the attached rows, and only
     * when a listener is set.
     */
    public final void hideProgressBars() {
        if (mode != 2) {
            return;
        }
        ArrayList<View> visibleViews = new ArrayList<>();
        int count = signalListView.getChildCount();
        for (int k = 0; k < count; k++) {
            View child = signalListView.getChildAt(k);
            if (child != null) {
                visibleViews.add(child);
            }
        }
        ArrayList<CustomSubWindow> windows = SignalExpandableListAdapter.getAllWindows(visibleViews);
        if (listener != null) {
            for (CustomSubWindow window : windows) {
                window.setProgressBarShown(false);
            }
        }
        System.out.println(
                "\n\n********************** 左侧信号源进度条(关闭) ********************\n\n");
    }

    /**
     * Moves the list by scrollStep pixels and straight back with zero duration, leaving the
     * position where it was; only in preview mode.
     */
    public final void nudgeScroll() {
        if (mode == 2) {
            signalListView.smoothScrollBy(scrollStep, 0);
            signalListView.smoothScrollBy(-scrollStep, 0);
            LogUtil.i("小幅滚动");
        }
    }

    /**
     * Matches by reference against windows collected in showPreviews; returns null for a null view
     * or for a texture whose window was never passed on there.
     */
    public final CustomSubWindow findWindowByTexture(TextureView textureView) {
        if (textureView != null) {
            for (CustomSubWindow subWindow : subWindows) {
                if (subWindow.getTextureView() == textureView) {
                    return subWindow;
                }
            }
        }
        return null;
    }

    /**
     * Clears the recording flag on the first flagged child it finds and stops there, refreshing
     * the adapter only if one was found.
     */
    public final void clearSelection() {
        if (adapter != null) {
            SignalExpandableListAdapter adapter1 = adapter;
            outer:
            for (com.hikvision.ivms4510hd.view.model.tree.GroupNode node : adapter1.groups) {
                for (com.hikvision.ivms4510hd.view.model.tree.ChannelNode ch : node.children) {
                    com.hikvision.ivms4510hd.view.model.tree.TreeItem item = ch.getNode();
                    if (item.isRecording) {
                        item.isRecording = false;
                        adapter1.notifyDataSetChanged();
                        break outer;
                    }
                }
            }
        }
    }

    /**
     * Expands every group by index so filtered matches stay visible; needs the adapter to be set.
     */
    public final void expandAllGroups() {
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            signalListView.expandGroup(i);
        }
    }
}
