/*
 * Runs mirror mode on a grid of wall monitors. A touch-down on a background tile creates a
 * CustomMirror copy of it, and later move and up events on the grid are forwarded to that mirror.
 * When the mirror reports a move, it is snapped to the nearest grid cell and the tile under the
 * drop point is looked up. If that tile has a different mirror area id, a dialog asks the listener
 * to mirror the source window there, and on success the tile gets a label naming its source.
 * monitorGroupRect holds the grid bounds from the last layout; backgrounds is filled by
 * BackgroundRefreshTask, while mirrors, selectedMirror and mirrorDragging hold the current drag.
 */
package com.hikvision.ivms4510hd.view.mirrormode;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.entity.WindowSlot2;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.utils.ScreenUtil;
import com.hikvision.ivms4510hd.utils.ToastUtil;
import com.hikvision.ivms4510hd.view.component.common.AutoSizeGridLayout;
import com.hikvision.ivms4510hd.view.component.dialog.CustomDialog;

import java.util.ArrayList;

/**
 * All behaviour is wired in the constructor; fields are package-visible so BackgroundRefreshTask
 * can read the grid and rewrite backgrounds and mirrorWall.
 */
public final class MirrorModeController {

    public final Context context;

    // 大电视墙底图的RECT属性
    final IntRect monitorGroupRect = new IntRect();

    /**
     * 涉及到控件
     */
    private ImageView           homeButton;
    /**
     * 大电视墙,添加镜像窗口时候加到这个上面
     */
    final FrameLayout   mirrorWall;
    /**
     * 电视墙的监视器网格
     */
    public final AutoSizeGridLayout monitorGroupLayout;

    /**
     * Used only to inflate the confirmation dialog's custom content.
     */
    LayoutInflater inflater;

    /**
     * 所有的底图
     */
    ArrayList<CustomMirrorBackgroud> backgrounds = new ArrayList<CustomMirrorBackgroud>();
    /**
     * 所有的镜像
     */
    ArrayList<CustomMirror>           mirrors     = new ArrayList<CustomMirror>();
    /**
     * 是否正在镜像
     */
    boolean                           mirrorDragging = false;
    /**
     * 当前正被拖动的镜像
     */
    CustomMirror selectedMirror;

    /**
     * 接口
     */
    public MirrorModeListener  listener     = null;

    /**
     * Creates an instance of mirror controller
     * @param windowView the windowView.
     * */
    public MirrorModeController(View windowView) {
        // The given view must hold mirror_home, mirror_wall and mirror_monitor_group_layout with
        // these view types; a wrong type fails the cast here, and a missing home button or grid
        // gives a NullPointerException below.
        context = windowView.getContext();
        inflater = LayoutInflater.from(context);

        homeButton = (ImageView) windowView.findViewById(R.id.mirror_home);
        mirrorWall = (FrameLayout) windowView.findViewById(R.id.mirror_wall);
        monitorGroupLayout = (AutoSizeGridLayout) windowView
            .findViewById(R.id.mirror_monitor_group_layout);
        monitorGroupLayout.setIsDispatchTouchEvent(true);

        /*设置控件动作*/
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener may be assigned any time after construction; clicks before that do
                // nothing.
                if (listener != null) {
                    listener.onHomeClick();
                }
            }
        });

        monitorGroupLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                int oldTop, int oldRight, int oldBottom) {
                // left and top are relative to the grid's parent; the same values are added to
                // cell offsets when tiles are placed and mirrors are snapped.
                monitorGroupRect.x = left;
                monitorGroupRect.y = top;
                monitorGroupRect.width = right - left;
                monitorGroupRect.height = bottom - top;
                LogUtil.d("电视墙变化监听 mMonitorGroupRect.y : " + monitorGroupRect.y);
                // lim is {left, top, right, bottom}, e.g. left 40, top 60 and size 1200x800 give
                // {40, 60, 1240, 860}; mirrors already on the wall get the new bounds on every
                // relayout.
                int[] lim = new int[] {
                        monitorGroupRect.x, monitorGroupRect.y,
                        monitorGroupRect.x + monitorGroupRect.width,
                        monitorGroupRect.y + monitorGroupRect.height
                };
                for (CustomMirror mirror : mirrors) {
                    mirror.setWindowLimited(lim);
                }

            }

        });

        monitorGroupLayout.setMoveLister(new AutoSizeGridLayout.MoveListener() {

            @Override
            public void onTouchUp(MotionEvent e) {
                // selectedMirror is non-null whenever mirrorDragging is true, because touch-down
                // sets both and the end of a move report clears both.
                if (mirrorDragging) {
                    selectedMirror.handleTouch(e);
                }

            }

            @Override
            public void onTouchMove(MotionEvent e) {
                if (mirrorDragging) {
                    selectedMirror.handleTouch(e);
                }

            }

            @Override
            public void onTouchDown(MotionEvent e) {
                CustomMirrorBackgroud currentbg = null;
                /*点击位置的x、y坐标*/
                int x = (int) e.getRawX();
                int y = (int) e.getRawY();
                // The first tile whose bounds strictly contain the touch point wins; a point
                // exactly on a tile edge matches none, and a touch outside every tile starts no
                // drag.
                for (CustomMirrorBackgroud bg : backgrounds) {
                    int[] loc = new int[2];
                    bg.getLocationInWindow(loc);
                    /*判断条件是只有点击的点在背景的区域范围内*/
                    if (loc[1] < y && loc[1] + bg.getHeight() > y && loc[0] < x
                        && loc[0] + bg.getWidth() > x) {
                        currentbg = bg;
                        break;
                    }
                }
                if (currentbg != null) {
                    mirrorDragging = true;
                    // A fresh mirror is built on each matching touch-down and takes the tile's
                    // size, margins, area id, type, location and resolution, so it starts directly
                    // over the tile.
                    selectedMirror = new CustomMirror(context);/*创建一个新的镜像*/
                    /*取出跟原来背景一样大的窗口大小*/
                    int width = currentbg.getWidth();
                    int height = currentbg.getHeight();
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                    /*取出原来的上左起点*/
                    FrameLayout.LayoutParams layp = (FrameLayout.LayoutParams) currentbg.getLayoutParams();
                    /*相对于电视墙来说啦*/
                    params.leftMargin = layp.leftMargin;
                    params.topMargin = layp.topMargin;

                    /*使新的窗口设置这个尺寸以及相对于电视墙的位置*/
                    selectedMirror.setLayoutParams(params);

                    /*重置窗口边界点*/
                    int[] lim = new int[] {
                            monitorGroupRect.x, monitorGroupRect.y,
                            monitorGroupRect.x + monitorGroupRect.width,
                            monitorGroupRect.y + monitorGroupRect.height
                    };
                    // Uses the same {left, top, right, bottom} grid bounds as the layout listener,
                    // which later relayouts keep updated.
                    selectedMirror.setWindowLimited(lim);
                    /*镜像的id*/
                    selectedMirror.setMirrorAreaID(currentbg.getMirrorAreaID());
                    /*镜像的类型*/
                    selectedMirror.setType(currentbg.getType());
                    /*镜像的位置*/
                    selectedMirror.setLocation(currentbg.getLocation());
                    /*镜像的真实分辨率*/
                    selectedMirror.setActualResolution(currentbg.getActualResolution());

                    selectedMirror
                        .setOnWindowOperationListener(new CustomMirror.OnWindowOperationListener() {

                            @Override
                            public void onWindowMoved(final CustomMirror cm, float x, float y) {

                                // 获取窗体位置
                                int[] cmlocation = new int[2];
                                cm.getLocationInWindow(cmlocation);

                                int[] monitorGroupLocation = new int[2];
                                monitorGroupLayout.getLocationInWindow(monitorGroupLocation);

                                // Snap: mirror offset from the grid divided by cell size, rounded
                                // to nearest, e.g. with 300-px cells an offset of 460 gives 1.53,
                                // so column 2, and 440 gives 1.47, so column 1.
                                float loc_x = cmlocation[0] - monitorGroupLocation[0];
                                float loc_y = cmlocation[1] - monitorGroupLocation[1];
                                int index_x = Math.round(loc_x / monitorGroupLayout.getSubViewWidth());
                                int index_y =
                                    Math.round(loc_y / monitorGroupLayout.getSubViewHeight());
                                RectHolder rectTo = new RectHolder();
                                // Indices are clamped to [0, count - 1], so a mirror dropped past
                                // any grid edge snaps to the outermost cell on that side.
                                if (index_x < 0) {
                                    index_x = 0;
                                }
                                if (index_y < 0) {
                                    index_y = 0;
                                }
                                if (index_x >= monitorGroupLayout.getColumnCount()) {
                                    index_x = monitorGroupLayout.getColumnCount() - 1;
                                }
                                if (index_y >= monitorGroupLayout.getRowCount()) {
                                    index_y = monitorGroupLayout.getRowCount() - 1;
                                }
                                cm.startIndexX = index_x;
                                cm.startIndexY = index_y;

                                /*获得新的窗口的位置以及尺寸*/
                                IntRect newRect = new IntRect();
                                // The target rectangle is in mirrorWall coordinates with the
                                // mirror's current size kept, e.g. 300-px cells, grid x 40 and
                                // column 2 give x 640.
                                newRect.x = index_x * monitorGroupLayout.getSubViewWidth()
                                    + monitorGroupRect.x;
                                newRect.y = index_y * monitorGroupLayout.getSubViewHeight()
                                    + monitorGroupRect.y;
                                newRect.width = cm.getWidth();
                                newRect.height = cm.getHeight();
                                rectTo.rect = newRect;

                                cm.setWindowSize(rectTo.rect);

                                /*当前选中镜像所处的底图*/
                                CustomMirrorBackgroud dstBgBitmap = null;
                                /*找到一个底图覆盖了移动镜像后的范围*/
                                for (CustomMirrorBackgroud bg : backgrounds) {
                                    // Unlike the touch-down test, this check includes the left and
                                    // top edges and uses the reported x and y; the first tile that
                                    // matches is taken.
                                    int[] loc = new int[2];
                                    bg.getLocationInWindow(loc);

                                    if (x >= loc[0] && x < loc[0] + bg.getWidth() && y >= loc[1]
                                        && y < loc[1] + bg.getHeight()) {
                                        /*判断条件是只有点击的点在背景的区域范围内*/
                                        dstBgBitmap = bg;
                                        break;
                                    }
                                }

                                // A drop outside every tile, or back onto the mirror's own area
                                // id, shows no dialog; only a different area id asks for
                                // confirmation.
                                if (dstBgBitmap != null
                                    && dstBgBitmap.getMirrorAreaID() != cm.getMirrorAreaID()) {
                                    /*原来分屏的时候，指分为镜像原始的窗口*/
                                    final WindowSlot2 form;
                                    if (cm == null) {
                                        form = null;
                                    } else {
                                        // The source slot is built from the values copied off the
                                        // original tile on touch-down, and it is what the listener
                                        // receives as the mirror source.
                                        form = new WindowSlot2();
                                        form.wallNo = cm.getMirrorAreaID();
                                        form.areaType = cm.getType();
                                        form.setStartIndex(cm.getLocation());
                                        form.setArea(cm.getActualResolution());
                                    }
                                    // Final copies let the dialog's button callbacks use the
                                    // target tile and area id after this method has returned.
                                    final CustomMirrorBackgroud dstBg = dstBgBitmap;
                                    final int targetMirrorAreaId = dstBg.getMirrorAreaID();
                                    CustomDialog.Builder builder = new CustomDialog.Builder(context);
                                    builder.cancelable = false;
                                    builder.setTitle(R.string.kMirrorModeScreen_dialog_title);
                                    // The message is formatted from the source area id and the
                                    // target area id, in that order.
                                    String text = context.getString(
                                        R.string.kMirrorModeScreen_dialog_text, form.wallNo,
                                        targetMirrorAreaId);

                                    //添加自定义的布局
                                    LinearLayout customerView = (LinearLayout) inflater
                                        .inflate(R.layout.dialog_mirror_mode, null);
                                    TextView content =
                                        (TextView) customerView
                                            .findViewById(R.id.content);
                                    content.setText(text);

                                    builder.customView = customerView;
                                    builder.setNegativeButton(R.string.kCancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                    builder.setPositiveButton(R.string.kConfirm,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // With no listener, confirming just closes the
                                                // dialog.
                                                if (listener != null) {
                                                    /*获得点击确定的回调*/
                                                    if (listener
                                                        .onMirrorConfirm(form, targetMirrorAreaId)) {
                                                        // 更改背景
                                                        int srcMirrorAreaId = form.wallNo;
                                                        // When the listener returns true, a label naming the
                                                        // source area is added to the target tile at its
                                                        // right, with the configured margin above and to the
                                                        // right.
                                                        TextView tv = new TextView(dstBg.context);
                                                        tv.setText(dstBg.context.getString(
                                                            R.string.kMirrorModeScreen_backgroud_src_text,
                                                            srcMirrorAreaId));
                                                        tv.setTextColor(dstBg.context.getResources()
                                                            .getColor(
                                                                R.color.mirror_backgroud_text_mirror_color));
                                                        int sizeId =
                                                            R.dimen.mirror_mode_backgroud_mirror_src_text_size;
                                                        int size = dstBg.context.getResources()
                                                            .getDimensionPixelSize(sizeId);
                                                        // TextView.setTextSize(float) takes scaled pixels,
                                                        // so the pixel dimension is converted with px2dp
                                                        // before it is applied.
                                                        tv.setTextSize(ScreenUtil
                                                            .px2dp(dstBg.context, size));

                                                        FrameLayout.LayoutParams layoutParams =
                                                            new FrameLayout.LayoutParams(
                                                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                FrameLayout.LayoutParams.WRAP_CONTENT);
                                                        layoutParams.gravity = Gravity.RIGHT;
                                                        layoutParams.topMargin = dstBg.context.getResources()
                                                            .getDimensionPixelSize(R.dimen.mirror_mode_backgroud_mirror_src_margin);
                                                        layoutParams.rightMargin = dstBg.context.getResources()
                                                            .getDimensionPixelSize(R.dimen.mirror_mode_backgroud_mirror_src_margin);
                                                        dstBg.addView(tv, layoutParams);
                                                    }
                                                    else {
                                                        // When the listener returns false, the description
                                                        // of ErrorCodeManager's current error code is shown
                                                        // as a short toast and the tile is unchanged.
                                                        ErrorCodeManager errorCodeManager =
                                                            ErrorCodeManager.getInstance();
                                                        ToastUtil.showShort(context,
                                                            errorCodeManager.getErrorDescription(
                                                                errorCodeManager.getErrorCode()));
                                                    }
                                                }

                                            }
                                        });
                                    // show returns at once, so the drag state below is cleared
                                    // before the user answers; form and targetMirrorAreaId keep
                                    // what the buttons need.
                                    builder.create().show();

                                }

                                // Every move report ends the drag, with or without a dialog: the
                                // temporary mirror leaves the wall and the list, and the state is
                                // reset so the next touch-down starts fresh.
                                if (selectedMirror != null && mirrorDragging) {
                                    mirrorWall.removeView(selectedMirror);
                                    mirrors.remove(selectedMirror);
                                    selectedMirror = null;
                                    mirrorDragging = false;
                                }
                            }

                        });
                    // The down event is passed to the new mirror before it is added to the wall,
                    // so the mirror receives the whole gesture from its start; later events arrive
                    // through onTouchMove and onTouchUp.
                    selectedMirror.handleTouch(e);

                    /*将这个镜像窗口放到电视墙上*/
                    mirrorWall.addView(selectedMirror);
                    /*并且将这个镜像添加进列表*/
                    mirrors.add(selectedMirror);
                    selectedMirror.setAllowTouch(false);
                }
            }
        });

    }

    /**
     * 镜像移动后的目标矩形
     */
    public final class RectHolder {
        /**
         * Holds the snapped target rectangle built in onWindowMoved before it is passed to
         * setWindowSize.
         */
        IntRect rect;
    }
}
