/*
 * An overlay frame placed over a video-wall window that shows two square flag icons at the top
 * right and a window-number label at the top left. Each icon's visibility follows the flag passed
 * to its setter. The keep-open icon's distance from the right edge depends on the last value given
 * to setKeepTopStatus, so the two calls interact through the keepTop field. The number label
 * starts hidden, and HideWindowNoRunnable hides it again through the public windowNoText field.
 * setWindowSize sizes the view and places it by margins inside its parent.
 */
package com.hikvision.ivms4510hd.view.component.window;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.utils.LogUtil;

public class CoverWindowView extends FrameLayout {
    private ImageView keepTopIcon;
    private ImageView keepOpenIcon;
    public TextView windowNoText;
    /**
     * Starts at 0 until setWindowNo is called; only stored here and echoed into the label text.
     */
    private int windowNo = 0;
    /**
     * Last value given to setKeepTopStatus, read by setKeepOpenStatus to decide whether the
     * keep-open icon must leave room for the keep-top icon.
     */
    private boolean keepTop;
    
    public CoverWindowView(Context context) {
        super(context);
        keepTopIcon = new ImageView(context);
        int width = context.getResources().getDimensionPixelOffset(R.dimen.videowall_window_flag_icon_size);
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.videowall_window_flag_icon_margin);
        // Width is used for both dimensions, so each flag is a square of the icon-size dimension.
        LayoutParams keepTopLayoutParams = new LayoutParams(width, width);
        keepTopLayoutParams.topMargin = margin;
        keepTopLayoutParams.rightMargin = margin;
        keepTopLayoutParams.bottomMargin = margin;
        keepTopLayoutParams.gravity = Gravity.RIGHT;
        keepTopIcon.setBackgroundResource(R.drawable.window_bg_shape_with_keepicon);
        // addView with keepTopLayoutParams below replaces these params, so the margins and right
        // gravity are what take effect.
        keepTopIcon.setLayoutParams(new LayoutParams(width, width));
        keepTopIcon.setImageResource(R.drawable.toolbar_keep_top_icon);
        addView(keepTopIcon, keepTopLayoutParams);
        
        keepOpenIcon = new ImageView(context);
        keepOpenIcon.setBackgroundResource(R.drawable.window_bg_shape_with_keepicon);
        keepOpenIcon.setLayoutParams(new LayoutParams(width, width));
        keepOpenIcon.setImageResource(R.drawable.toolbar_keep_open_icon);
        LayoutParams keepOpenLayoutParams = new LayoutParams(width, width);
        keepOpenLayoutParams.topMargin = margin;
        // Shifts this icon one icon-width further from the right edge so it sits just left of the
        // keep-top icon; with width 40 and margin 4 the keep-top icon spans 4..44 from the edge
        // and this one 44..84.
        keepOpenLayoutParams.rightMargin = margin + width;
        keepOpenLayoutParams.bottomMargin = margin;
        keepOpenLayoutParams.gravity = Gravity.RIGHT;
        addView(keepOpenIcon, keepOpenLayoutParams);
        
        windowNoText = new TextView(context);
        // Re-reads the same two dimensions as width and margin above, so the label is the same
        // square size as the icons.
        int w = context.getResources().getDimensionPixelOffset(R.dimen.videowall_window_flag_icon_size);
        int m = context.getResources().getDimensionPixelOffset(R.dimen.videowall_window_flag_icon_margin);
        LayoutParams windowNoTextLayoutParams = new LayoutParams(w, w);
        windowNoTextLayoutParams.topMargin = m;
        windowNoTextLayoutParams.rightMargin = m;
        windowNoTextLayoutParams.bottomMargin = m;
        windowNoTextLayoutParams.gravity = Gravity.LEFT;
        windowNoText.setBackgroundColor(context.getResources().getColor(R.color.window_info_window_no_bg));
        windowNoText.setLayoutParams(new LayoutParams(w, w));
        windowNoText.setGravity(Gravity.CENTER);
        addView(windowNoText, windowNoTextLayoutParams);
        // Hidden until some caller makes windowNoText visible.
        windowNoText.setVisibility(View.GONE);
    }
    
    public int getWindowNo() {
        return windowNo;
    }
    
    /**
     * Recomputes the right margin before changing visibility: a single margin when keep-top is
     * off, so the icon moves into the corner, or margin plus icon size when keep-top is on, so it
     * stays beside the keep-top icon.
     */
    public void setKeepOpenStatus(boolean keep) {
        if (!keepTop) {
            LayoutParams keepOpenLparam =(LayoutParams)keepOpenIcon.getLayoutParams();
            int m = CustomApp.getInstance().getResources().
                    getDimensionPixelOffset(R.dimen.videowall_window_flag_icon_margin);
            keepOpenLparam.rightMargin =m;
        } else {
            LayoutParams keepOpenLparam =(LayoutParams)keepOpenIcon.getLayoutParams();
            keepOpenLparam.rightMargin = getResources().getDimensionPixelOffset(R.dimen.videowall_window_flag_icon_margin)
                    + getResources().getDimensionPixelOffset(R.dimen.videowall_window_flag_icon_size);
            keepOpenIcon.setLayoutParams(keepOpenLparam);
        }
        keepOpenIcon.setVisibility(keep ? VISIBLE : GONE);
    }
    
    public void setKeepTopStatus(boolean top) {
        keepTop = top;
        keepTopIcon.setVisibility(top ? VISIBLE : GONE);
        
    }
    
    public void setWindowNo(int no) {
        windowNo = no;
        windowNoText.setText(String.valueOf(windowNo));
    }
    
    /**
     * Null input is ignored, and a zero width or height only logs and leaves the layout unchanged.
     */
    public void setWindowSize(IntRect rect) {
        if (null != rect) {
            if (rect.width != 0 && rect.height != 0) {
                // The cast requires the current params to be FrameLayout params; other types throw
                // ClassCastException.
                LayoutParams layoutParams = (LayoutParams) getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new LayoutParams(rect.width, rect.height);
                } else {
                    layoutParams.width = rect.width;
                    layoutParams.height = rect.height;
                }
                // x and y become left and top margins, so the rect is measured from the parent's
                // top-left corner.
                layoutParams.leftMargin = rect.x;
                layoutParams.topMargin = rect.y;
                setLayoutParams(layoutParams);
                // Posting requestLayout makes another layout pass run after the current message is
                // handled.
                post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                });
            } else {
                LogUtil.d("宽高不能为0");
            }
        }
        
    }
    
}
