package com.hikvision.ivms4510hd.view.model.tree;

import com.hikvision.ivms4510hd.business.capture.PlayerConfig;

import java.util.UUID;

/**
 * 通道节点，包含树的名称，索引等信息外还包含业务实体。
 * 
 */
public final class ChannelNode extends TreeNode {

	protected TreeItem node;
	
	public PlayerConfig businessEntry;

	/**
	 * ctor
	 * 
	 * @param node 树节点
	 */
	public ChannelNode(TreeItem node) {
		// Level 1 marks a channel, and GroupNode passes 0. The id is a fresh random UUID, so two
		// nodes for one item never share it.
		super(1, node.code, UUID.randomUUID().toString());
		this.node = node;
		this.businessEntry = new PlayerConfig();
		// The player config starts unfinished and takes its channel from the tree item.
		businessEntry.success = false;
		businessEntry.channel = node.index;
	}

	public final TreeItem getNode() {
		return node;
	}
}
