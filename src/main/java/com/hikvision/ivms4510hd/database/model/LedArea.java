/*
 * Holds one LED area record: the decoding device serial number, the video wall number, the split
 * mode with its row and column counts, and the start cell and span of the area. LedAreaDao copies
 * it to and from the ledarea table. The defaults describe a 1×1 split at cell 0,0 with a one-cell
 * span.
 */
package com.hikvision.ivms4510hd.database.model;

public final class LedArea {
	/**
	 * LedAreaDao.insert sets this to the new row ID, or to -1 when insert fails, and
	 * LedAreaDao.update matches rows on it.
	 */
	protected long id = 0;
	protected String serialNo = "";// 解码设备序列号
	protected int videoWallNo = 0;// 视频墙号
	protected int splitMode = 1;// 分屏模式
	protected int splitRow = 1;// 分屏行数
	protected int splitColumn = 1;// 分屏列数
	protected int startIndexX = 0;
	protected int startIndexY = 0;
	/**
	 * LedAreaDao stores this value in the nSpanCountX column and spanCountX in nSpanCountY, and
	 * reads both back the same crossed way.
	 */
	protected int spanCountY = 1;
	protected int spanCountX = 1;

	/**
	 * 获取Id.
	 * 
	 * @return the id
	 */
	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSplitMode(int splitMode) {
		this.splitMode = splitMode;
	}

	public int getVideoWallNo() {
		return videoWallNo;
	}

	public void setSplitRow(int splitRow) {
		this.splitRow = splitRow;
	}

	public int getSplitMode() {
		return splitMode;
	}

	public void setSplitColumn(int splitColumn) {
		this.splitColumn = splitColumn;
	}

	public int getSplitRow() {
		return splitRow;
	}

	public void setStartIndexX(int startIndexX) {
		this.startIndexX = startIndexX;
	}

	public int getSplitColumn() {
		return splitColumn;
	}

	public void setStartIndexY(int startIndexY) {
		this.startIndexY = startIndexY;
	}

	public int getStartIndexX() {
		return startIndexX;
	}

	public void setSpanCountX(int spanCountX) {
		this.spanCountX = spanCountX;
	}

	public int getStartIndexY() {
		return startIndexY;
	}

	public void setSpanCountY(int spanCountY) {
		this.spanCountY = spanCountY;
	}

	public int getSpanCountX() {
		return spanCountX;
	}

	public int getSpanCountY() {
		return spanCountY;
	}

	public void setVideoWallNo(int videoWallNo) {
		this.videoWallNo = videoWallNo;
	}

}
