/*
 * Holds a tree view's state: nodes, expansion, loading, visibility, paging and columns.
 * selectedIndex starts at -1, which is no position in nodes. applyInfo copies values into the
 * existing rootInfo object rather than keeping the caller's instance.
 */
package com.hikvision.ivms4510hd.view.model;

import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.view.model.tree.TreeItem;

import java.util.ArrayList;

/**
 * 树对象。
 * 
 */
public final class ViewTree {
	public boolean expanded;
	public boolean loaded;

	public int selectedIndex = -1;
	public ArrayList<TreeItem> nodes;

	public int level = 1;

	public IntRect rootInfo;
	
	public IntRect currentInfo;

	public int pageSize = 0;
	public int pageCount = 1;

	public int columnCount = 1;

	public boolean visible = false;

	public ViewTree() {
		nodes = new ArrayList<TreeItem>();
		rootInfo = new IntRect();
		currentInfo = new IntRect();
		
	}
	
	public final void applyInfo(IntRect info) {
	    rootInfo.copyFrom(info);
	}
}
