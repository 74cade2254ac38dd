/*
 * Gson model of wall dimensions: only width and height, without the Coordinate that Rect carries.
 * Missing keys leave the values null.
 */
package com.hikvision.ivms4510hd.entity.scene;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WallRect implements Serializable {
    @SerializedName("height")
    private Long mHeigth;
    @SerializedName("width")
    private Long mWidth;

    public Long getHeigth() {
        return mHeigth;
    }

    public Long getWidth() {
        return mWidth;
    }

    public void setHeigth(Long heigth) {
        mHeigth = heigth;
    }

    public void setWidth(Long width) {
        mWidth = width;
    }
}
