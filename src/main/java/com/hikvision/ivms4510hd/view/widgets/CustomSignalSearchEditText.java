/*
 * A ResetEditText under its own type name that adds nothing beyond the constructor; all behaviour
 * is inherited.
 */
package com.hikvision.ivms4510hd.view.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.hikvision.ivms4510hd.view.component.common.ResetEditText;

/**
 * 信号源搜索框：带清除按钮的输入框，清除后列表恢复全部信号。
 */
public class CustomSignalSearchEditText extends ResetEditText {

    public CustomSignalSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
