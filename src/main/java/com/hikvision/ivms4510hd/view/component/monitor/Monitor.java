/*
 * A grid cell view for a monitor wall that stores its row, column and index, picks its background
 * and centred image from a numeric type, and passes drops to a registered callback. Every
 * constructor calls init, so each cell handles its own drag events. setLEDWithoutStroke must be
 * called before setType, because type 3 reads that flag only at the moment setType runs. Returning
 * true from onDrag for every action keeps this view receiving the events of a drag through to the
 * drop.
 */
package com.hikvision.ivms4510hd.view.component.monitor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;

import com.hikvision.ivms4510hd.R;

/**
 * 约定：items索引由左向右，由上至下从0开始递增
 */
public class Monitor extends ImageView implements View.OnDragListener {

    /**
     * 屏幕坐标：从0开始的行号
     */
    private int rowNo;

    /**
     * 屏幕坐标：从0开始的列号
     */
    private int colNo;

    /**
     * 屏幕坐标：从0开始的编号
     */
    private int monitorNo;

    /**
     * 屏幕类型：0-未知，1-使能屏 2-LCD屏 3-LED屏
     */
    private int type = 0;

    /**
     * Read only by setType for type 3: true gives the wall-style background with no image, false
     * the virtual-style background plus the LED image.
     */
    private boolean ledWithoutStroke = false;


    /**
     * The receiver gets the cell that was dropped on and the raw event, so it can combine the
     * event's cell-local x/y with the cell's own position.
     */
    public interface OnDragDroppedListener {
        void onDragDropped(Monitor monitor, DragEvent event);
    }

    private OnDragDroppedListener dragDroppedListener;

    /**
     * CENTER scale draws the type image unscaled in the middle of the cell.
     */
    private void init(){
        setScaleType(ScaleType.CENTER);
        setOnDragListener(this);
    }

    public Monitor(Context context) {
        super(context);
        init();
    }

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Monitor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public int getColNo() {
        return colNo;
    }

    public int getMonitorNo() {
        return monitorNo;
    }

    public int getRowNo() {
        return rowNo;
    }

    public int getType(){
        return type;
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        // Only ACTION_DROP reaches the callback, and a drop with no callback registered is still
        // consumed.
        switch(dragEvent.getAction()){
        case DragEvent.ACTION_DROP:
            if(dragDroppedListener != null){
                dragDroppedListener.onDragDropped(this, dragEvent);
            }
            break;
        }
        return true;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    public void setColNo(int colNo) {
        this.colNo = colNo;
    }

    public void setLEDWithoutStroke(boolean withour){
        ledWithoutStroke = withour;
    }

    /**
     * Only stored here and set from the wall info's visibility flags.
     */
    public boolean ledInPvw ;

    public void setLedInPVW(boolean isInPVW){
        ledInPvw = isInPVW;
    }

    public void setMonitorNo(int monitorNo){
        this.monitorNo = monitorNo;
    }

    public void setOnDragDroppedListener(OnDragDroppedListener l){
        this.dragDroppedListener = l;
    }

    public void setRowNo(int rowNo) {
        this.rowNo = rowNo;
    }

    /**
     * 设置类型属性
     *
     * @see Monitor类介绍
     */
    public void setType(int type) {
        // Types 1, 4, 5 and 6 change only the background, so an image left by an earlier setType
        // call stays. The default branch covers 0 and every value outside 1–6.
        this.type = type;
        switch (this.type) {
        case 1: // 使能屏
            this.setBackgroundResource(R.drawable.monitor_enable_bg_selector);
            break;
        case 2:// LCD屏
            this.setBackgroundResource(R.drawable.monitor_lcd_bg_selector);
            setImageResource(R.mipmap.monitor_lcd);
            break;
        case 3:// LED屏
            if (ledWithoutStroke) {
                this.setBackgroundResource(R.drawable.monitor_led_bg_wall_selector);
            } else {
                this.setBackgroundResource(R.drawable.monitor_led_bg_virtual_selector);
                setImageResource(R.mipmap.monitor_led);
            }
            break;
        case 4:// 预览视频墙的屏
            this.setBackgroundResource(R.drawable.pvw_monitor_bg_seletor);
            break;
        case 5:
            this.setBackgroundResource(R.drawable.monitor_enable_bg_selector);
            break;
        case 6://屏幕共享
            this.setBackgroundResource(R.color.screen_mirror_mode_bg);
            break;
        default:
            this.setBackgroundResource(R.drawable.monitor_unable_bg_selector);
            setImageResource(R.mipmap.monitor_unable);
            break;
        }
    }

}
