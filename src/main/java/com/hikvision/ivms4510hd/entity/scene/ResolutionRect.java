package com.hikvision.ivms4510hd.entity.scene;

import com.a.a.a.c;

import java.io.Serializable;

/**
 * Same shape as Rect. setCoordinate keeps the given reference, not a copy, so later changes to it
 * show here.
 */
public class ResolutionRect implements Serializable {
    @c(a = "Coordinate")
    private Coordinate mCoordinate;
    @c(a = "height")
    private Long mHeigth;
    @c(a = "width")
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
