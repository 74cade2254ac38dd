/*
 * Scene capability values filled in by SceneInfoAbilityXmlParcel; a new instance holds 0 and
 * false.
 */
package com.hikvision.ivms4510hd.entity.scene;

import java.io.Serializable;

public class SceneAbilityInfo implements Serializable{

    public int maxSceneNums;
    public boolean isSupportSceneCopy;
    public boolean isSupportSceneInfo;
}
