/*
 * Same shape as Rect but a separate type, read by SceneWindow from its "ResolutionRect" key. It
 * holds an origin Coordinate and width and height as boxed Longs, which are null when missing.
 */
package com.hikvision.ivms4510hd.entity.scene;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResolutionRect implements Serializable {
    @SerializedName("Coordinate")
    private Coordinate mCoordinate;
    @SerializedName("height")
    private Long mHeigth;
    @SerializedName("width")
    private Long mWidth;

    public Coordinate getCoordinate() {
        return mCoordinate;
    }

    public Long getHeigth() {
        return mHeigth;
    }

    public Long getWidth() {
        return mWidth;
    }

    public void setCoordinate(Coordinate coordinate) {
        mCoordinate = coordinate;
    }

    public void setHeigth(Long heigth) {
        mHeigth = heigth;
    }

    public void setWidth(Long width) {
        mWidth = width;
    }
}
