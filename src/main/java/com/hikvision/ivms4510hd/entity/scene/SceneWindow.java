/*
 * Gson model of one window in a wall scene: its id, layer index, placement Rect, ResolutionRect
 * and operating mode string, each mapped from the JSON key in its annotation. Every field is a
 * boxed or object type, so a missing key leaves null, and callers that unbox getId or getLayerIdx
 * must check for it first.
 */
package com.hikvision.ivms4510hd.entity.scene;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SceneWindow implements Serializable {
    @SerializedName("id")
    private Long mId;
    @SerializedName("layerIdx")
    private Long mLayerIdx;
    @SerializedName("Rect")
    private Rect mRect;
    @SerializedName("ResolutionRect")
    private ResolutionRect mResolutionRect;
    @SerializedName("wndOperateMode")
    private String mWndOperateMode;

    public Long getId() {
        return mId;
    }

    public Long getLayerIdx() {
        return mLayerIdx;
    }

    public Rect getRect() {
        return mRect;
    }

    public ResolutionRect getResolutionRect() {
        return mResolutionRect;
    }

    public String getWndOperateMode() {
        return mWndOperateMode;
    }


    public void setId(Long id) {
        mId = id;
    }

    public void setLayerIdx(Long layerIdx) {
        mLayerIdx = layerIdx;
    }

    public void setRect(Rect rect) {
        mRect = rect;
    }

    public void setResolutionRect(ResolutionRect resolutionRect) {
        mResolutionRect = resolutionRect;
    }

    public void setWndOperateMode(String wndOperateMode) {
        mWndOperateMode = wndOperateMode;
    }
}
