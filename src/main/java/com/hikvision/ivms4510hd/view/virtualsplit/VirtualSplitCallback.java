package com.hikvision.ivms4510hd.view.virtualsplit;

import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.view.model.ViewState;
import com.hikvision.ivms4510hd.view.component.splitmask.SplitMask;

/** 虚拟拼接回调 */
public interface VirtualSplitCallback {

    /** 主页按钮点击 */
    void onHomeClicked();

    /**
     * mask子拼接响应
     *
     * @param mask mask
     */
    void onMaskSplit(ViewState mask);

    /**
     * mask 确认按钮（拼接确定）点击
     *
     * @param mask mask
     */
    void onMaskConfirmed(ViewState mask);

    /**
     * mask区域的修改
     *
     * @param mask mask
     * @param rect x,y，width,height的实际值
     */
    void onMaskRectChanged(SplitMask mask, IntRect rect);
}
