/*
 * Gson model of a whole wall scene: a list of wrapped scene windows from the "SceneWindowList" key
 * and the wall size from "wallRect".
 */
package com.hikvision.ivms4510hd.entity.scene;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WallSceneInfo implements Serializable {
    @SerializedName("SceneWindowList")
    private List<SceneWindowEntity> mSceneWindowEntity;
    @SerializedName("wallRect")
    private WallRect mWallRect;

    public List<SceneWindowEntity> getSceneWindowList() {
        return mSceneWindowEntity;
    }

    public WallRect getWallRect() {
        return mWallRect;
    }

    public void setSceneWindowList(List<SceneWindowEntity> sceneWindowEntityList) {
        // Stores the given list itself, so later changes to that list show through
        // getSceneWindowList.
        mSceneWindowEntity = sceneWindowEntityList;
    }

    public void setWallRect(WallRect wallRect) {
        mWallRect = wallRect;
    }
}
