package com.hikvision.ivms4510hd.view.model.tree;

/**
 * 树项。
 * 
 */
public final class TreeItem {
	
	public int level = 0;
	/**
	 * index starts at -1 until set.
	 */
	public int index = -1;
	public String name = "";
	public String code = "";
	public boolean isOnline = false;
	public boolean isRecording = false;
	private int parentIndex = -1;
	public boolean checked;
	public boolean isSelected = false;

	public int total;
	public int count;

	public TreeItem() {

	}

	/**
	 * ctor
	 * 
	 * @param index 索引。
	 * @param name 名称。
	 * @param code 标识。
	 * @param online 在线标记。
	 * @param selected 选中标记。
	 */
	public TreeItem(int index, String name, String code, boolean online, boolean selected) {
		// This constructor leaves level at 0, parentIndex at -1 and checked false.
		this.index = index;
		this.name = name;
		this.code = code;
		this.isOnline = online;
		this.isSelected = selected;
	}
}
