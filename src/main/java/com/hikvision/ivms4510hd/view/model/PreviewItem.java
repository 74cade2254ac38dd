/*
 * Holds one scene row for preview selection: sceneId is fixed when the item is built, and the
 * constructor's contain flag becomes enabled.
 */
package com.hikvision.ivms4510hd.view.model;

import com.hikvision.ivms4510hd.entity.scene.ScenePreviewInfo;

/**
 * 预览标题，可选中.
 * 
 */
public final class PreviewItem {
	public final int sceneId;
	public boolean enabled;
	public boolean selected;
	public String title;
	public ScenePreviewInfo previewInfo;

	public PreviewItem(int id, String title, boolean contain) {
		this.title = title;
		this.sceneId = id;
		this.enabled = contain;
	}

}
