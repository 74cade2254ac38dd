/*
 * Controls the virtual split screen. The constructor finds the home button, the wall frame and the
 * monitor grid in a host view, and keeps layoutOffset matched to the grid's bounds.
 * MaskRefreshTask fills masks and wires each one to maskClickListener and maskSplitListener.
 * Clicking a mask opens one dialog, built on the first click and reused after that, where a split
 * mode (1 to 7) and row and column counts (1 to 4) are chosen; confirming writes them into the
 * mask's ViewState and reports through callback. Cancel and resize events from a mask go straight
 * to callback, and every use of callback checks it for null.
 */
package com.hikvision.ivms4510hd.view.virtualsplit;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.entity.Range;
import com.hikvision.ivms4510hd.view.model.ViewState;
import com.hikvision.ivms4510hd.view.component.autorefresh.AutoRefreshAdapter;
import com.hikvision.ivms4510hd.view.component.common.AutoSizeGridLayout;
import com.hikvision.ivms4510hd.view.component.dialog.CustomDialog;
import com.hikvision.ivms4510hd.view.component.dialog.NegativeClickListener;
import com.hikvision.ivms4510hd.view.component.splitmask.SplitMask;

import java.util.ArrayList;

/** 虚拟拼接界面数据控制器 */
public final class VirtualSplitPanel {

    /** 当前上下文 */
    public final Context         context;
    public final AutoSizeGridLayout monitorGrid;
    /**
     * x and y hold the grid's left and top, and width and height hold its size, updated on every
     * layout pass; MaskRefreshTask adds x and y to monitor positions.
     */
    public final IntRect         layoutOffset  = new IntRect();
    /** 虚拟拼接窗口、交互事件回调 */
    public VirtualSplitCallback  callback      = null;
    final FrameLayout            ledWallLayout;
    /**
     * Holds the masks made by the last refresh; findMask searches this list.
     */
    final ArrayList<SplitMask>      masks         = new ArrayList<SplitMask>();
    LayoutInflater                    inflater;

    /**
     * Null until the first mask click; after that the same dialog is shown each time.
     */
    CustomDialog      dialog;
    /**
     * These views are set only when the dialog is first built, so clearModeSelection needs a mask
     * click to have happened before it runs.
     */
    TextView  rowText;
    TextView  colText;
    PopupWindow       dropdownPopup;
    ImageView regularModeView;
    ImageView rightTopModeView;
    ImageView rightBottomModeView;
    ImageView leftBottomModeView;
    ImageView leftTopModeView;
    ImageView middleBottomModeView;
    ImageView middleTopModeView;
    /**
     * Filled with "1" to "4" when the dialog is built; it feeds both the row and the column
     * choices.
     */
    final ArrayList<String>           dropdownOptions       = new ArrayList<String>();
    /**
     * Chooses which of rowText or colText a dropdown pick updates; set by whichever text was
     * tapped.
     */
    boolean           rowDropdownSelected = true;
    /**
     * 1 is the regular mode, and 2 to 7 match the six corner and middle mode views chosen in
     * modeListener.
     */
    int               splitMode           = 1;
    int               splitRows           = 1;
    int               splitCols           = 1;

    private ImageView homeButton;

    /**
     * 构造函数
     *
     * @param view
     *            包含虚拟拼接控件的View
     */
    public VirtualSplitPanel(View view) {
        this.context = view.getContext();
        this.inflater = LayoutInflater.from(context);
        this.homeButton = (ImageView) view.findViewById(R.id.led_home);
        this.ledWallLayout = (FrameLayout) view.findViewById(R.id.led_wall);
        this.monitorGrid = (AutoSizeGridLayout) view.findViewById(R.id.led_monitor_group_layout);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.onHomeClicked();
                }
            }
        });

        monitorGrid.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Example: a layout at left 20, top 40, right 820, bottom 640 gives x 20, y 40,
                // width 800, height 600.
                layoutOffset.x = left;
                layoutOffset.y = top;
                layoutOffset.width = right - left;
                layoutOffset.height = bottom - top;
            }
        });
    }

    /** 切分使mask退出监听 */
    SplitMask.SplitListener maskSplitListener = new SplitMask.SplitListener() {

        @Override
        public void onCancelClick(SplitMask mask) {
            if (null != mask) {
                // The mask is reset before its state is reported, so callback receives the state
                // after the reset.
                mask.reset();
                if (null != callback) {
                    callback.onMaskSplit(mask.getLedAreaUI());
                }
            }
        }

        @Override
        public void onSplitResize(final SplitMask mask, IntRect rect) {
            if (null != callback) {
                callback.onMaskRectChanged(mask, rect);
            }
        }
    };

    /** Mask点击留给Mask拼接时会显示的拼接模式、拼接行列设置使用的弹出框 */
    View.OnClickListener maskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the mask number is kept, and confirm looks the mask up again with findMask; if
            // masks were rebuilt in the meantime, the current mask with that number is used, or
            // none if none has it.
            final long maskId = ((SplitMask) v).getMaskNo();
            // In serverInfo, start holds the split mode, step holds the rows and count holds the
            // columns, as the restore below reads them.
            final Range ledAreaInfo = ((SplitMask) v).getLedAreaUI().serverInfo;

            // The dialog and its popup are built only once; later clicks take the else branch.
            if (null == dialog) {
                // 创建一个弹出Dialog来处理mask拼接操作的请求
                final CustomDialog.Builder builder = new CustomDialog.Builder(context);
                builder.canceledOnTouchOutside = false;
                builder.setTitle(R.string.kVirtualSplit);
                final RelativeLayout layout =
                        (RelativeLayout) inflater.inflate(R.layout.dialog_virtual_split, null);
                builder.customView = layout;

                // 拼接模式切换布局
                regularModeView = (ImageView) layout
                        .findViewById(R.id.dialog_virtual_split_mode_regular);
                rightTopModeView = (ImageView) layout
                        .findViewById(R.id.dialog_virtual_split_mode_right_top);
                rightBottomModeView = (ImageView) layout
                        .findViewById(R.id.dialog_virtual_split_mode_right_bottom);
                leftBottomModeView = (ImageView) layout
                        .findViewById(R.id.dialog_virtual_split_mode_left_bottom);
                leftTopModeView = (ImageView) layout
                        .findViewById(R.id.dialog_virtual_split_mode_left_top);
                middleBottomModeView = (ImageView) layout
                        .findViewById(R.id.dialog_virtual_split_mode_middle_bottom);
                middleTopModeView = (ImageView) layout
                        .findViewById(R.id.dialog_virtual_split_mode_middle_top);

                rowText = (TextView) layout.findViewById(R.id.dialog_row_text);
                colText = (TextView) layout.findViewById(R.id.dialog_col_text);

                // Every mode view is cleared first, so exactly one stays selected; any unlisted
                // id, including the regular view, falls back to mode 1.
                View.OnClickListener modeListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearModeSelection();

                        switch (v.getId()) {
                            case R.id.dialog_virtual_split_mode_left_top:
                                splitMode = 2;
                                leftTopModeView.setSelected(true);
                                break;

                            case R.id.dialog_virtual_split_mode_right_top:
                                splitMode = 3;
                                rightTopModeView.setSelected(true);
                                break;

                            case R.id.dialog_virtual_split_mode_left_bottom:
                                splitMode = 4;
                                leftBottomModeView.setSelected(true);
                                break;

                            case R.id.dialog_virtual_split_mode_right_bottom:
                                splitMode = 5;
                                rightBottomModeView.setSelected(true);
                                break;

                            case R.id.dialog_virtual_split_mode_middle_top:
                                splitMode = 6;
                                middleTopModeView.setSelected(true);
                                break;

                            case R.id.dialog_virtual_split_mode_middle_bottom:
                                splitMode = 7;
                                middleBottomModeView.setSelected(true);
                                break;

                            default:
                                splitMode = 1;
                                regularModeView.setSelected(true);
                                break;
                        }
                    }
                };

                regularModeView.setOnClickListener(modeListener);
                rightTopModeView.setOnClickListener(modeListener);
                rightBottomModeView.setOnClickListener(modeListener);
                leftBottomModeView.setOnClickListener(modeListener);
                leftTopModeView.setOnClickListener(modeListener);
                middleBottomModeView.setOnClickListener(modeListener);
                middleTopModeView.setOnClickListener(modeListener);

                // 拼接行、列下拉列表的数据
                for (int i = 0; i < 4; i++) {
                    dropdownOptions.add(String.valueOf(i + 1));
                }

                // 设置Dropdown list
                View dropdownList = inflater.inflate(R.layout.dialog_auto_refresh_pop_window,
                        null);
                int dropdownWidth = context.getResources().getDimensionPixelSize(
                        R.dimen.dialog_virtual_split_dropdown_width);
                int dropdownHeight = context.getResources().getDimensionPixelSize(
                        R.dimen.dialog_virtual_split_dropdown_height);
                // The last argument makes the popup focusable, so it takes touches until it is
                // dismissed.
                dropdownPopup = new PopupWindow(dropdownList, dropdownWidth, dropdownHeight, true);
                dropdownPopup.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.common_dialog_round_corner_edittext_shape));
                // Lets the popup extend past the screen edges instead of being moved inside them.
                dropdownPopup.setClippingEnabled(false);

                ListView listView = (ListView) dropdownList.findViewById(R.id.pop_list_view);
                listView.setAdapter(new AutoRefreshAdapter(dropdownList.getContext(),
                        dropdownOptions));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (rowDropdownSelected) {
                            rowText.setText(dropdownOptions.get(position));
                            // Example: picking position 2 sets the text to "3" and splitRows to 3.
                            splitRows = Integer.valueOf(dropdownOptions.get(position));
                        } else {
                            colText.setText(dropdownOptions.get(position));
                            splitCols = Integer.valueOf(dropdownOptions.get(position));
                        }
                        dropdownPopup.dismiss();
                    }
                });

                View.OnClickListener dropdownClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_row_text:
                                rowDropdownSelected = true;
                                // The popup opens 5 pixels below the tapped text; the same popup
                                // serves both rows and columns.
                                dropdownPopup.showAsDropDown(rowText, 0, 5);
                                break;

                            case R.id.dialog_col_text:
                                rowDropdownSelected = false;
                                dropdownPopup.showAsDropDown(colText, 0, 5);
                                break;

                            default:
                                break;
                        }
                    }
                };

                rowText.setOnClickListener(dropdownClickListener);
                colText.setOnClickListener(dropdownClickListener);

                builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: with mode 3, rows 2 and columns 4 chosen, the mask's ViewState
                        // receives Range(3, 2, 4).
                        SplitMask mask = findMask(maskId);
                        if (mask != null) {
                            ViewState ledAreaUI = mask.getLedAreaUI();
                            if (ledAreaUI != null) {
                                ledAreaUI.applyConfig(new Range(splitMode, splitRows, splitCols));
                            }
                        }
                        // The callback receives the ViewState after applyConfig has updated it.
                        if ((null != callback) && (mask != null)) {
                            callback.onMaskConfirmed(mask.getLedAreaUI());
                        }
                        dialog.dismiss();
                    }
                });

                dialog = builder.create();
            } else {
                // The listeners set in the builder captured the first clicked mask's maskId, so on
                // each later click they are replaced with ones that capture the current maskId.
                dialog.negativeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                // The negative button's handler is set again so it uses the new negativeListener.
                dialog.negativeButton.setOnClickListener(new NegativeClickListener(dialog));

                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SplitMask mask = findMask(maskId);
                        if (mask != null) {
                            ViewState ledAreaUI = mask.getLedAreaUI();
                            if (ledAreaUI != null) {
                                ledAreaUI.applyConfig(new Range(splitMode, splitRows, splitCols));
                            }
                        }
                        if ((null != callback) && (mask != null)) {
                            callback.onMaskConfirmed(mask.getLedAreaUI());
                        }
                        dialog.dismiss();
                    }
                });
            }

            // 根据当前用来进行拼接操作的Mask状态更新所有显示信息
            if (ledAreaInfo.start == 0) {
                splitMode = 1;
                splitRows = 1;
                splitCols = 1;
            } else {
                splitMode = ledAreaInfo.start;
                splitRows = ledAreaInfo.step;
                splitCols = ledAreaInfo.count;
            }

            clearModeSelection();
            // Mode 0 or any value outside 2 to 7 highlights the regular view.
            switch (ledAreaInfo.start) {
                case 2:
                    leftTopModeView.setSelected(true);
                    break;

                case 3:
                    rightTopModeView.setSelected(true);
                    break;

                case 4:
                    leftBottomModeView.setSelected(true);
                    break;

                case 5:
                    rightBottomModeView.setSelected(true);
                    break;

                case 6:
                    middleTopModeView.setSelected(true);
                    break;

                case 7:
                    middleBottomModeView.setSelected(true);
                    break;

                default:
                    regularModeView.setSelected(true);
                    break;
            }

            // The texts show the restored counts so that an unchanged confirm writes the same
            // values back.
            rowText.setText(String.valueOf(splitRows));
            colText.setText(String.valueOf(splitCols));

            dialog.show();
        }
    };

    /**
     * Returns the first non-null mask with the given number, or null when none matches.
     */
    public final SplitMask findMask(long id) {
        for (SplitMask mask : masks) {
            if (mask != null) {
                if (mask.getMaskNo() == id) {
                    return mask;
                }
            }
        }
        return null;
    }

    /**
     * Deselects all seven mode views; it needs them set by the first dialog build.
     */
    final void clearModeSelection() {
        regularModeView.setSelected(false);
        rightTopModeView.setSelected(false);
        rightBottomModeView.setSelected(false);
        leftBottomModeView.setSelected(false);
        leftTopModeView.setSelected(false);
        middleBottomModeView.setSelected(false);
        middleTopModeView.setSelected(false);
    }

} // end of class
