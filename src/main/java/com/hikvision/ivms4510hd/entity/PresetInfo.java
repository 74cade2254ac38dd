/*
 * Describes one scene on a video wall, with its id, name, enabled flag, current-scene flag and
 * optional preview data.
 */
package com.hikvision.ivms4510hd.entity;

import com.hikvision.ivms4510hd.entity.scene.ScenePreviewInfo;

/**
 * 电视墙上的一个场景（预案位）：场景号、名称、是否启用、是否当前场景，以及场景预览信息。
 */
public class PresetInfo {
	/** 场景号 */
	public int sceneId;
	/** 场景名称 */
	public String name;
	/** 是否启用 */
	public boolean enabled;
	/** 是否为当前场景 */
	public boolean selected;
	/** 场景预览信息，支持时由设备获取 */
	public ScenePreviewInfo previewInfo;

	/**
	 * selected starts false and previewInfo null; callers set them after construction.
	 */
	public PresetInfo(int sceneId, String name, boolean enabled) {
		this.sceneId = sceneId;
		this.name = name;
		this.enabled = enabled;
	}
}
