/*
 * Gson wrapper that nests a SceneWindow under the JSON key "sceneWindow"; it is the element type
 * of the scene window list.
 */
package com.hikvision.ivms4510hd.entity.scene;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SceneWindowEntity implements Serializable {
    @SerializedName("sceneWindow")
    private SceneWindow mSceneWindow;

    public SceneWindow getSceneWindow() {
        return mSceneWindow;
    }

    public void setSceneWindow(SceneWindow sceneWindow) {
        mSceneWindow = sceneWindow;
    }
}
