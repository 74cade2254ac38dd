/*
 * Serializable Gson model of a point whose x and y come from the JSON keys "x" and "y" as boxed
 * Longs, which are null when missing.
 */
package com.hikvision.ivms4510hd.entity.scene;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Coordinate implements Serializable {
    @SerializedName("x")
    private Long mX;
    @SerializedName("y")
    private Long mY;

    public Long getX() {
        return mX;
    }

    public Long getY() {
        return mY;
    }

    public void setX(Long x) {
        mX = x;
    }

    public void setY(Long y) {
        mY = y;
    }
}
