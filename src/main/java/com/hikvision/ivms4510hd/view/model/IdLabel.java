package com.hikvision.ivms4510hd.view.model;

/**
 * 编号与标题。
 * 
 */
public final class IdLabel {
	/**
	 * Both fields are final and set once, so an instance never changes after construction.
	 */
	public final int code;
	public final String title;

	/**
	 * ctor
	 * 
	 * @param code 编号
	 * @param title 标题
	 */
	public IdLabel(int code, String title) {
		this.code = code;
		this.title = title;
	}
}
