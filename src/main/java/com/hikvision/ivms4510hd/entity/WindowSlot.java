package com.hikvision.ivms4510hd.entity;

/**
 * <p>
 * <b>File：</b>WindowSlot.java
 * </p>
 * <p>
 * <b>Title：</b>拼控窗口
 * </p>
 * <p>
 * <b>Description：</b>拼接窗口或拼接窗口包含窗口的信息.
 * </p>
 */
public final class WindowSlot {

	public int index = 0;// int — 窗口索引
	public int channelNo = -1;// int — 窗口通道图像索引资源编号
	public boolean locked = false;// boolean — 窗口通道图像索引是否锁定
	public boolean visible = false;
	public int left = 0,top = 0;
	public int offsetX = 0,offsetY = 0;
	
	/**
	 * channelNo stays -1, and visible and the offsets stay at their defaults, until they are set.
	 */
	public WindowSlot(int index, int left, int top) {
		super();
		this.index = index;
		this.locked = false;
		this.left = left;
		this.top = top;
	}
}
