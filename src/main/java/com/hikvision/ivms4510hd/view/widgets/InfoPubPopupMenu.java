/*
 * A popup built from the info_pub_popup_menu layout that wraps its content. Callers hook item
 * clicks through the public listener field, and getMeasureSpec turns a popup size into a measure
 * spec for its content.
 */
package com.hikvision.ivms4510hd.view.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.hikvision.ivms4510hd.R;

/**
 * 更多功能弹出菜单：箭头向上或向下，菜单项的点击交给 menuActionListener。
 */
public class InfoPubPopupMenu extends PopupWindow {

    /**
     * 菜单项点击回调，参数为被点击菜单项的id
     */
    public interface OnMenuActionListener {
        void onMenuItemClick(int menuId);
    }

    public final Context context;
    public OnMenuActionListener menuActionListener;

    public InfoPubPopupMenu(Context context) {
        // The final true makes the popup focusable, so it takes key input such as back while
        // shown.
        super(LayoutInflater.from(context).inflate(R.layout.info_pub_popup_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        // A background lets a touch outside the menu dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /**
     * Measure spec for a popup size: WRAP_CONTENT measures unbounded, any other size exactly.
     */
    public static int getMeasureSpec(int size) {
        int mode = size == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.UNSPECIFIED
                : View.MeasureSpec.EXACTLY;
        // For WRAP_CONTENT the size part is ignored under UNSPECIFIED, so the content measures at
        // its natural size; a size of 300 becomes EXACTLY 300.
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), mode);
    }
}
