package com.hikvision.ivms4510hd.view.model;

/**
 * 屏幕网格：行数、列数、宽高比及各屏幕类型。
 * 
 */
public final class GridSpec {
	public final int rows;
	public final int columns;
	public final int aspectRatio;
	/**
	 * One type per monitor, in row order.
	 */
	public final int[] monitorTypes;
	/**
	 * One flag per monitor; null until a caller sets it.
	 */
	public boolean[] visibleFlags;

	/**
	 * ctor
	 * 
	 * @param row 行数
	 * @param column 列数
	 * @param aspectRatio 宽高比
	 * @param types 屏幕类型
	 */
	public GridSpec(int row, int column, int aspectRatio, int[] types) {
		this.rows = row;
		this.columns = column;
		this.aspectRatio = aspectRatio;
		this.monitorTypes = types;
	}
}
