/*
 * A background panel for one mirror area. It keeps area attributes for callers and places itself
 * in its parent through layout margins, the same way as CustomMirror.setWindowSize.
 * setMirrorAreaID also adds a centred label with the area number.
 */
package com.hikvision.ivms4510hd.view.mirrormode;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.entity.Rect4;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.utils.ScreenUtil;

public class CustomMirrorBackgroud extends FrameLayout {
    private int type;

    private Rect4 location = new Rect4();
    private IntRect actualResolution=new IntRect();
    /**
     * Kept so setMirrorAreaID can build the label and read resources.
     */
    Context context;
    private int mirrorAreaID;

    public CustomMirrorBackgroud(Context context) {
        super(context);
        this.context=context;
        setBackgroundResource(R.drawable.common_mirror_area_bg);
    }
    public IntRect getActualResolution() {
        return actualResolution;
    }

    public Rect4 getLocation() {
        return location;
    }


    public int getType() {
        return type;
    }
    public int getMirrorAreaID() {
        return mirrorAreaID;
    }

    public void setActualResolution(IntRect actualResolution) {
        this.actualResolution = actualResolution;
    }

    public void setLocation(Rect4 location) {
        this.location.copyFrom(location);
    }


    /**
     * Each call adds another TextView and removes none, so calling it twice leaves two labels.
     */
    public void setMirrorAreaID(int mirrorAreaID) {
        this.mirrorAreaID = mirrorAreaID;
        TextView mirrorAreaNum=new TextView(context);
        mirrorAreaNum.setText(context.getString(R.string.kMirrorModeScreen_backgroud_text,mirrorAreaID));
        mirrorAreaNum.setTextColor(context.getResources().getColor(R.color.mirror_backgroud_text_color));
        int textSize= context.getResources().getDimensionPixelSize(R.dimen.mirror_mode_backgroud_text_size);
        // setTextSize(float) takes scaled-pixel units, so the pixel dimension is converted back
        // with ScreenUtil.px2dp.
        mirrorAreaNum.setTextSize(ScreenUtil.px2dp(context,textSize));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Centres the label within this panel.
        lp.gravity = Gravity.CENTER;
        addView(mirrorAreaNum,lp);
    }


    public void setType(int type) {
        this.type = type;
    }

    public void setWindowSize(IntRect windowSize) {
        if (windowSize != null) {
            if (windowSize.width == 0 || windowSize.height == 0) {
                LogUtil.d("宽高不能为0");
            } else {
                LogUtil.i("setWindowSize坐标:" + windowSize.toString());
                LayoutParams lp = (LayoutParams) getLayoutParams();
                // If there are no params yet, new ones are created at the given size. Otherwise
                // only the size and margins are updated.
                if (null == lp) {
                    lp = new LayoutParams(windowSize.width, windowSize.height);
                } else {
                    lp.width = windowSize.width;
                    lp.height = windowSize.height;
                }
                lp.leftMargin = windowSize.x;
                lp.topMargin = windowSize.y;
                setLayoutParams(lp);
                // Posted so the layout request runs after the current message finishes, the same
                // as in CustomMirror.
                post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                });
            }
        }
    }

}
