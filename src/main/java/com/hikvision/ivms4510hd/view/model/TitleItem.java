package com.hikvision.ivms4510hd.view.model;

/**
 * 标题列表中的一面墙。
 * 
 */
public final class TitleItem {
	public String name = "";
	public int wallNo;
	public int wallType;
	public int wallState;
	/**
	 * Layout of the wall's monitor grid; the no-arg item keeps 0 for all three.
	 */
	public int layoutId;
	public int row;
	public int column;

	public TitleItem() {

	}

	/**
	 * ctor
	 * 
	 * @param title 标题
	 * @param wallId 墙号
	 * @param wallType 墙类型
	 * @param wallState 墙状态
	 */
	public TitleItem(String title, int wallId, int wallType, int wallState) {
		this.name = title;
		this.wallNo = wallId;
		this.wallType = wallType;
		this.wallState = wallState;
	}
}
