/*
 * Groups channel nodes under a named tree node. It passes 0, the name and a random UUID string to
 * the parent constructor and keeps the list it is given as children, without copying it.
 */
package com.hikvision.ivms4510hd.view.model.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 分组节点。
 * 
 */
public final class GroupNode extends TreeNode {
	public List<ChannelNode> children;
	private boolean expanded;

	public GroupNode(String name, List<ChannelNode> nodes) {
		super(0, name, UUID.randomUUID().toString());
		this.expanded = true;
		this.children = new ArrayList<ChannelNode>();
		this.children = nodes;
	}
}
