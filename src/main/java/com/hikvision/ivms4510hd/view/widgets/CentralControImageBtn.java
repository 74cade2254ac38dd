/*
 * A NumberedView with no behaviour of its own; the layout supplies the image child and the
 * android:tag supplies the key number.
 */
package com.hikvision.ivms4510hd.view.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 中控图片按键：其图片是布局中的子视图，带键值编号。
 */
public class CentralControImageBtn extends NumberedView {

    public CentralControImageBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
