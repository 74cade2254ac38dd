package com.hikvision.ivms4510hd.view.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 带键值编号的按键：子视图是按键内容，右上角的编号标记只在打开键值显示时可见。
 * The key number is the view's android:tag in the layout (for example android:tag="12"), or what
 * setNumber sets.
 */
public class NumberedView extends FrameLayout {
    private int number;
    private final TextView numberView;

    public NumberedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        numberView = new TextView(context);
        numberView.setTextColor(Color.RED);
        numberView.setTextSize(12);
        numberView.setVisibility(View.GONE);
        if (getTag() != null) {
            try {
                number = Integer.parseInt(getTag().toString().trim());
            } catch (NumberFormatException e) {
                number = 0;
            }
        }
        numberView.setText(String.valueOf(number));
        addView(numberView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children from the layout come after the number, so it is moved back on top.
        numberView.bringToFront();
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
        numberView.setText(String.valueOf(number));
    }

    public void setNumberVisible(boolean visible) {
        numberView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
