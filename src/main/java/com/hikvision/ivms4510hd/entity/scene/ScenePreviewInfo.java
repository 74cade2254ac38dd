/*
 * Serializable Gson wrapper holding the wall scene under the JSON key "wallSceneInfo"; the value
 * is null when that key is absent.
 */
package com.hikvision.ivms4510hd.entity.scene;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScenePreviewInfo implements Serializable{
    @SerializedName("wallSceneInfo")
    private WallSceneInfo mWallSceneInfo;

    public WallSceneInfo getWallSceneInfo() {
        return mWallSceneInfo;
    }

    public void setWallSceneInfo(WallSceneInfo wallSceneInfo) {
        mWallSceneInfo = wallSceneInfo;
    }
}
