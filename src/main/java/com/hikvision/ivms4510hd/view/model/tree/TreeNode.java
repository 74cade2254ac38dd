package com.hikvision.ivms4510hd.view.model.tree;

/**
 * 树节点：层级、名称、标识及过滤后的可见标记。
 * 
 */
public class TreeNode {
	protected final int level;
	protected final String name;
	protected final String id;
	/**
	 * A node is visible until a filter pass hides it.
	 */
	private boolean visible = true;

	public TreeNode(int level, String name, String id) {
		this.level = level;
		this.name = name;
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
}
