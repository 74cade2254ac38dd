/*
 * A NumberedView with no added behaviour; the layout supplies the text child and setNumber
 * supplies the number.
 */
package com.hikvision.ivms4510hd.view.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 中控文字按键(电源开关的开/关)：其文字是布局中的子视图，编号由列表项设置。
 */
public class CentralControlTextBtn extends NumberedView {

    public CentralControlTextBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
