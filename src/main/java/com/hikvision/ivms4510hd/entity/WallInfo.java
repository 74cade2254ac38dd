package com.hikvision.ivms4510hd.entity;

/**
 * 电视墙信息：墙号、名称、状态以及由显示输出算出的行列数和尺寸。
 */
public class WallInfo {
	/** 墙号 */
	public int wallNo;
	/** 墙名称 */
	public String wallName = "";
	/** 墙类型 */
	public int wallType;
	/** 墙状态 */
	public int status;
	/** 行数 */
	public int rows;
	/** 列数 */
	public int columns;
	/** 墙的宽度 */
	public int width;
	/** 墙的高度 */
	public int height;

	/**
	 * @param wallNo  墙号
	 * @param rows    行数
	 * @param columns 列数
	 * @param width   宽度
	 * @param height  高度
	 */
	public WallInfo(int wallNo, int rows, int columns, int width, int height) {
		this.wallNo = wallNo;
		this.rows = rows;
		this.columns = columns;
		this.width = width;
		this.height = height;
	}
}
