package com.hikvision.ivms4510hd.view.component.leftmenu;

/**
 * 信号列表项的显示模式
 * 
 */
public final class SignalItemMode {
	/**
	 * 文字列表
	 */
	public static final int LIST = 0;

	/**
	 * 实时预览子窗口
	 */
	public static final int PREVIEW = 1;

	/**
	 * 抓图缩略图
	 */
	public static final int CAPTURE = 2;
}
