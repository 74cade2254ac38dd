/*
 * EditText with a clear icon drawn as its right compound drawable: typing shows the icon, empty
 * text or disabling hides it, and a tap released over it empties the text. The class registers
 * itself as its own TextWatcher, so clearing through setText runs afterTextChanged and hides the
 * icon again. The icon comes from the layout's right drawable if one is set, else from a default
 * resource.
 */
package com.hikvision.ivms4510hd.view.component.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.hikvision.ivms4510hd.R;

/**
 * [简要描述]:带清除按钮的EditText
 * [详细描述]:自定义的删除EditText
 */
public class ResetEditText extends EditText implements TextWatcher,
        View.OnFocusChangeListener {

    private Context context;
    /**
     * 删除的bitmap
     */
    private Drawable clearIcon;
    private OnBackspaceListener backspaceListener = null;

    public ResetEditText(final Context context) {
        this(context, null);
        this.context = context;

    }

    public ResetEditText(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
        this.context = context;
    }

    public ResetEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Left padding is 10 raw pixels and right padding 5 dp converted to pixels; the tap test
        // in onTouchEvent measures the icon area from this right padding.
        setPadding(10, 0, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                        .getDisplayMetrics()), 0);
        // Index 2 of the compound drawables is the right one.
        clearIcon = getCompoundDrawables()[2];
        // A default icon is only kept here and first shows after a text change, whereas an icon
        // from the layout is visible from the start.
        if (clearIcon == null) {
            //未设置右侧图标时使用默认的清除图标
            clearIcon = ContextCompat.getDrawable(this.context,
                    R.mipmap.common_clear_nor);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set to the
        // intrinsic size here.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                clearIcon.getIntrinsicHeight());
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * [简要描述]:控制是否删除符号显示
     * [详细描述]:
     * @param visible
     */
    private void setClearButtonVisible(final boolean visible) {
        // Left, top and bottom drawables are kept; only the right slot changes.
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void afterTextChanged(final Editable text) {
        // A disabled field keeps the icon hidden even when its text changes.
        if (isEnabled()) {
            setClearButtonVisible(text.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence text, final int start, final int count,
                                  final int after) {
    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        return connection;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
    }

    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (backspaceListener != null) {
                    if ("".equals(this.getText().toString())) {
                    }
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start, final int lengthBefore,
                              final int lengthAfter) {
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The right drawable is present only while the icon is shown, so a hidden icon takes no
        // taps.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit band spans the icon width left of the right padding: width 400, padding
                // 10 and icon 32 accept x strictly between 358 and 390.
                boolean touchable = event.getX() > (getWidth()
                        - getPaddingRight() - clearIcon.getIntrinsicWidth())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    this.setText("");
                }
            }
        }
        // The event still reaches EditText, so cursor and focus handling run after a clear.
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Enabling shows the icon only if text is present; disabling always hides it.
        if (enabled) {
            setClearButtonVisible(getText().length() > 0);

        } else {
            setClearButtonVisible(false);
        }
        super.setEnabled(enabled);
    }

    /**
     * 监听回退健
     *
     * @param listener 监听回退健
     */
    public void setOnEditTextBackspaceListener(final OnBackspaceListener listener) {
        this.backspaceListener = listener;
    }

}
