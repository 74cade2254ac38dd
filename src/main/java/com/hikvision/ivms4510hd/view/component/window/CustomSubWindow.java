/*
 * Base frame for one pane of a video window. It looks up its children by id (video texture,
 * captured picture, progress bar, title, top-right marker, refresh image, error text) and records
 * which window, pane number and signal it is tied to. It forwards drops to a listener. A single
 * CustomTimer, started by showErrorInfo and showInfoText, hides the title when needHideTitle is
 * set, and hides a visible error text, after which it notifies the external timeout listener.
 * findViews runs in the constructor and is public, so it can be run again once children are
 * attached; most methods skip work when a view lookup returned null.
 */
package com.hikvision.ivms4510hd.view.component.window;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.utils.CustomTimer;
import com.hikvision.ivms4510hd.view.widgets.AutofitTextView;

/**
 * 窗格封装的View基类
 * */
public class CustomSubWindow extends FrameLayout implements View.OnDragListener {

    /**
     * 拖拽事件监听器；
     * */
    public interface OnDragDroppedListener {
        /**
         * Called only for ACTION_DROP, with the pane that received the drop.
         */
        public void onDragDropped(CustomSubWindow subWindow, DragEvent event);
    }
    private CustomTimer timer;
    /**
     * Notified by the internal timer only after it has just hidden a visible error text.
     */
    private CustomTimer.OnTimeOutListener timeOutListener;

    TextureView textureView;
    /**
     * Read by updateCaptureView to choose between the texture view and the captured picture, and
     * by showErrorInfo to re-center the error text.
     */
    public boolean captureMode;
    public ImageView capturedPic;

    /**
     * 标题信息；
     * */
    AutofitTextView infoText;
    /**
     * 右上角的小图标；
     * */
    ImageView rightTopImage;
    public ProgressBar progressBar;
    /**
     * 刷新图标；
     * */
    ImageView refreshImage;
    /**
     * 错误信息；
     * */
    public TextView errorInfo;

    /**
     * 包含自己的视频窗；
     * */
    private int parentWindowNo = -1;
    /**
     * 窗格编号；
     * */
    private int subWindowNo = -1;
    
    /**
     * 关联的视频源；
     * */
    private int associateSignalNo = -1;
    /**
     * 关联的视频类型；
     * */
    private int associateSignalType = -1;
    /**
     * 选中时是否显示右上角的图标；
     * */
    private boolean showRightTopImage = true;
    /**
     * 是否需要隐藏标题栏；
     * */
    private boolean needHideTitle = false;
    /**
     * 是否显示出错；
     * */
    private boolean errorShowing = false;
    /**
     * 拖拽事件监听器；
     * */
    private OnDragDroppedListener dragDroppedListener;
    /**
     * 进度条可见性；
     * */
    private boolean progressBarVisible;

    /**
     * log tag；
     * */
    private String tag = "CustomSubWindow";

    public CustomSubWindow(Context context) {
        super(context);
        init();
    }

    public CustomSubWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSubWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化窗格；
     * */
    private void init() {
        // Views are looked up before updateCaptureView, which needs them; the timer is built last,
        // so methods that start it depend on init having run.
        findViews();
        setOnDragListener(this);
        updateCaptureView();
        timer = new CustomTimer(5);
        timer.setTimeOutListener(new CustomTimer.OnTimeOutListener() {
            @Override
            public void timeOut() {
                // The title is hidden only when hiding was requested and it is currently shown.
                if (needHideTitle) {
                    if (null != infoText && infoText.isShown()) {
                        infoText.setVisibility(View.INVISIBLE);
                    }
                }
                // errorShowing is not cleared here; it stays true until showErrorInfo(false).
                if (errorShowing) {
                    if (null != errorInfo && errorInfo.isShown()) {
                        errorInfo.setVisibility(View.INVISIBLE);
                        if (timeOutListener != null) {
                            timeOutListener.timeOut();
                        }
                    }
                }
            }
        });
    }

    /**
     * 切换电视播放和抓拍图片的视图；
     * */
    private void updateCaptureView() {
        // Acts only when a captured-picture view exists. Capture mode hides the texture and leaves
        // the picture's visibility alone; otherwise the picture is hidden and the texture shown.
        if (capturedPic != null) {
            if (captureMode) {
                textureView.setVisibility(View.GONE);
            } else {
                capturedPic.setVisibility(View.GONE);
                textureView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 找VIEW；
     * */
    public final void findViews() {
        // Each lookup yields null when no child with that id is attached yet.
        textureView = (TextureView) findViewById(R.id.window_textureview);
        progressBar = (ProgressBar) findViewById(R.id.window_progressbar);
        infoText = (AutofitTextView) findViewById(R.id.window_info_text);
        rightTopImage = (ImageView) findViewById(R.id.window_right_top_image);
        refreshImage = (ImageView) findViewById(R.id.window_refresh_imageview);
        errorInfo = (TextView) findViewById(R.id.window_error_info);
        capturedPic = (ImageView) findViewById(R.id.captured_pic);
        if (capturedPic != null) {
            // FIT_XY stretches the captured image to the pane's full size, ignoring its aspect
            // ratio.
            capturedPic.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }
    
    /**
     * 设置显示或隐藏标题；
     * */
    public void setTitleVisible(boolean vis) {
        if (infoText != null) {
            // INVISIBLE rather than GONE keeps the title's space in the layout.
            infoText.setVisibility(vis ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * 设置进度条显示；
     * */
    public final void setProgressBarShown(boolean vis) {
        if (null != progressBar) {
            progressBar.setVisibility(vis ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * 显示或隐藏错误信息；
     * */
    public final void showErrorInfo(boolean show, String info) {
        if (null != errorInfo) {
            // In capture mode the error text shrinks to its content height and is centered in the
            // pane before it is shown.
            if (captureMode) {
                LayoutParams errorLparams = (LayoutParams) errorInfo.getLayoutParams();
                errorLparams.height = LayoutParams.WRAP_CONTENT;
                errorLparams.gravity = Gravity.CENTER;
                errorInfo.setLayoutParams(errorLparams);
            }
            errorInfo.setVisibility(show ? VISIBLE : INVISIBLE);
            // Showing stores the text and starts the timer so the error auto-hides; hiding only
            // clears the flag.
            if (show) {
                errorShowing = true;
                errorInfo.setText(info);
                timer.start();
            } else {
                errorShowing = false;
            }
        }
    }

    /**
     * 显示标题信息；
     * */
    public final void showInfoText() {
        // isShown is false when this view or any ancestor is not visible, so the title is forced
        // visible in that case.
        if (null != infoText && !infoText.isShown()) {
            infoText.setVisibility(VISIBLE);
        }
        // The timer is started even when the title was already visible, so each call begins
        // another hide countdown.
        if (needHideTitle) {
            timer.start();
        }
    }

    public int getAssociateSignalNo() {
        return associateSignalNo;
    }

    public int getAssociateSignalType() {
        return associateSignalType;
    }

    public int getParentWindowNo() {
        return parentWindowNo;
    }

    public int getSubWindowNo() {
        return subWindowNo;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /**
     * Falls back to the empty-window string resource when there is no title view.
     */
    public String getTitle() {
        if (null == infoText) {
            return this.getResources().getString(R.string.kEmptyWindow);
        } else {
            return infoText.getText().toString();
        }
    }

    /**
     * 返回标题控件；
     * */
    public TextView getWindowInfoText() {
        return infoText;
    }

    /**
     * 拖拽事件接受；
     * */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                if (null != dragDroppedListener) {
                    dragDroppedListener.onDragDropped(this, event);
                }
                break;
        }
        // Returning true for every action, including ACTION_DRAG_STARTED, keeps this view
        // receiving the rest of the drag, including the drop.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setAssociateSignalNo(int signalNo) {
        associateSignalNo = signalNo;
    }

    public void setAssociateSignalType(int signalType) {
        associateSignalType = signalType;
    }

    public void setCaptureMode(boolean isCaptureMode) {
        captureMode = isCaptureMode;
        updateCaptureView();
    }

    /**
     * Takes effect at the next setSelected call, which reads this flag.
     */
    public void setIsShowRightTopImage(boolean show) {
        showRightTopImage = show;
    }

    public void setNeedHideTitle(boolean hide) {
        needHideTitle = hide;
    }

    public void setOnDragDroppedListener(OnDragDroppedListener listener) {
        dragDroppedListener = listener;
    }

    public void setParentWindowNo(int windowNo) {
        parentWindowNo = windowNo;
    }

    /**
     * Only records the flag when a progress bar exists and does not change its visibility, unlike
     * setProgressBarShown.
     */
    public void setProgressBarVisible(boolean visible) {
        if (null != progressBar) {
            progressBarVisible = visible;
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (null != rightTopImage) {
            // The marker shows only when the pane is selected and markers are enabled; deselection
            // always hides it.
            if (selected && showRightTopImage) {
                rightTopImage.setVisibility(View.VISIBLE);
            } else {
                rightTopImage.setVisibility(View.GONE);
            }
        }
        // Selecting also shows the title, which may start the auto-hide timer.
        if (selected) {
            showInfoText();
        }
        invalidate();
    }

    public void setSubWindowNo(int windowNo) {
        subWindowNo = windowNo;
    }

    public void setTextureViewVisible(boolean vis) {
        if (null != textureView) {
            textureView.setVisibility(vis ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * 设置错误信息超时隐藏后的监听器；
     * */
    public void setTimeOutListener(CustomTimer.OnTimeOutListener listener) {
        timeOutListener = listener;
    }

    /**
     * 设置标题信息；
     * */
    public void setTitle(String title) {
        // Widens the title to the pane's width and centers the text before setting it.
        if (infoText != null) {
            LayoutParams lp = (LayoutParams) infoText.getLayoutParams();
            lp.width = LayoutParams.MATCH_PARENT;
            infoText.setGravity(Gravity.CENTER);
            infoText.setText(title);
            infoText.setLayoutParams(lp);
        }
    }

}
