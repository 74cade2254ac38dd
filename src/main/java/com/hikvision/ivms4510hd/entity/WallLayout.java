/*
 * Holds the layout of one video wall: its window count, its rows and columns, the wall rectangle
 * and device area, and two SparseArrays of windows and plans keyed 1 to winCount. Construction
 * starts both arrays with key 1. setWindowCount grows or shrinks both to the new count, and the
 * get and put methods reject indexes outside 1 to winCount. The wall rectangle and area are copied
 * in and out, so callers never share the stored objects.
 */
package com.hikvision.ivms4510hd.entity;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * <p><b>File：</b>WallLayout.java </p>
 * <p><b>Title：</b>拼控布局 </p>
 */
public final class WallLayout {

	/** 默认的无参构造函数. */
	public WallLayout() {
		// Matches the default winCount of 1, so key 1 exists in both arrays from the start.
		SubWindowDecInfo subWindow = new SubWindowDecInfo(1);
		subWindow.decInfoType = 0;
		windows.put(1, subWindow);

		IndexHolder indexHolder = new IndexHolder(1);
		indexHolder.value = 0;
		plans.put(1, indexHolder);
	}

	/**
	 * SparseArray keeps keys in ascending order, so the list runs from window 1 upward.
	 */
	public ArrayList<SubWindowDecInfo> getWindowList() {
		ArrayList<SubWindowDecInfo> list = new ArrayList<SubWindowDecInfo>();
		for (int i = 0; i < windows.size(); i++) {
			list.add(windows.get(windows.keyAt(i)));
		}
		return list;
	}

	/** 标识是否启用. */
	public boolean enabled = false;
	/**
	 * Only stored here; this class never reads or sets changed or loaded.
	 */
	public boolean changed = false;
	public boolean loaded = false;

	/** 窗口数量. */
	public int winCount = 1;
	/** 模式id. */
	public int wallMode = 0;

	/**
	 * 设置窗口数量.
	 * 
	 * @param count : 窗口数量
	 */
	public void setWindowCount(int count) {
		this.winCount = count;
		int windowSize = this.windows.size();
		// 数组大小变了，删除或者增加新的窗口
		if (windowSize > count) {
			// Removal assumes the keys run 1 to size without gaps; e.g. size 4 and count 2 remove
			// keys 3 and 4.
			for (int index = count + 1; index <= windowSize; index++) {
				this.windows.remove(index);
			}
		} else if (windowSize < count){
			// New entries fill the keys after the current size; e.g. size 2 and count 4 add keys 3
			// and 4, each a fresh window with decInfoType 0.
			for (int index = windowSize + 1; index <= count; index++) {
				SubWindowDecInfo subWindow = new SubWindowDecInfo(1);
				subWindow.decInfoType = 0;
				this.windows.put(index, subWindow);
			}
		}
		// Plans are resized with the same key rules as the windows, so both arrays always track
		// winCount.
		int planSize = this.plans.size();
		// 数组大小变了，删除或者增加新的计划
		if (planSize > count) {
			for (int index = count + 1; index <= planSize; index++) {
				plans.remove(index);
			}
		} else if (planSize < count){
			for (int index = planSize + 1; index <= count; index++) {
				IndexHolder indexHolder = new IndexHolder(1);
				indexHolder.value = 0;
				plans.put(index, indexHolder);
			}
		}
	}

	/**
	 * 设置计划的状态.
	 * 
	 * @param index : 计划的索引
	 * @param state : 状态
	 */
	public void setPlanState(int index, int state) {
		// Setting state 1 first marks every plan 2, so only the target keeps 1; e.g. {1:1, 2:0,
		// 3:0} with setPlanState(3, 1) gives {1:2, 2:2, 3:1}.
		if (state == 1) {
			// 将其他计划的状态都设置为2
			for (int number = 0; number < plans.size(); number++) {
				IndexHolder indexHolder = plans.get(plans.keyAt(number));
				indexHolder.value = 2;
			}
		}
		// An index outside 1 to winCount makes getPlan return null, so nothing more changes, but
		// with state 1 every plan has already been set to 2.
		IndexHolder indexHolder = getPlan(index);
		if (indexHolder != null) {
			indexHolder.value = state;
		}
	}

	/**
	 * 设置窗口解码的状态.
	 * 
	 * @param index : 窗口的索引
	 * @param state : 解码的状态.
	 */
	public void setWindowFlag(int index, boolean state) {
		SubWindowDecInfo subWindow = getWindow(index);
		if (subWindow != null) {
			subWindow.isDecodingStatus = state;
		}
	}

	/** 墙区域, 用于显示墙的真实大小. */
	private IntRect wallRect = new IntRect(0, 0, 0, 0);
	/** 带设备的墙区域. */
	private CellRect wallArea = new CellRect(0, 0, 0, 0, 0, 0);
	/** 行和列. */
	public int rows = 1;
	public int columns = 1;

	/**
	 * 置入墙的区域.
	 * @param area : 墙的区域信息
	 */
	public void setWallRect(IntRect area) {
		// Copies the values, so later changes to the caller's rectangle do not reach the layout;
		// null clears it to zeros.
		this.wallRect.copyFrom(area);
	}

	/**
	 * 置入带解码设备的墙的区域.
	 * @param area : 带解码设备的区域信息.
	 */
	public void setWallArea(CellRect area) {
		this.wallArea.copyFrom(area);
	}

	/** [int, SubWindowDecInfo]. */
	public SparseArray<SubWindowDecInfo> windows = new SparseArray<SubWindowDecInfo>();
	/**
	 * 置入窗口信息的索引.
	 * 
	 * @param info : 窗口的显示信息
	 */
	public void putWindow(SubWindowDecInfo info) {
		// Null and out-of-range window numbers are ignored silently; an existing key is replaced.
		if (info == null || info.subWindowNo <= 0 || info.subWindowNo > this.winCount) {
			return;
		}
		this.windows.put(info.subWindowNo, info);
	}

	/**
	 * 获取窗口信息.
	 * 
	 * @param index : 窗口索引
	 * @return  对象
	 */
	public SubWindowDecInfo getWindow(int index) {
		if (index <= 0 || index > this.winCount) {
			return null;
		}
		// Returns null when the index is in range but no window is stored under it.
		return this.windows.get(index, null);
	}

	/** [int, IndexHolder]. */
	private SparseArray<IndexHolder> plans = new SparseArray<IndexHolder>();

	/**
	 * 置入计划信息的索引.
	 * 
	 * @param info : 计划显示信息
	 */
	public void putPlan(IndexHolder info) {
		// Plans are checked against winCount, the same limit as windows.
		if (info.index <= 0 || info.index > this.winCount) {
			return;
		}

		this.plans.put(info.index, info);
	}

	/**
	 * 获取计划信息.
	 * 
	 * @param index : 计划索引
	 * @return 对象
	 */
	public IndexHolder getPlan(int index) {
		if (index <= 0 || index > this.winCount) {
			return null;
		}
		return this.plans.get(index, null);
	}

	/**
	 * 获取真实大小的墙区域.
	 * 
	 * @return IntRect
	 */
	public IntRect getWallRect() {
		// Returns a new copy, so changing the result leaves the stored rectangle untouched.
		return new IntRect(this.wallRect);
	}

	/**
	 * 获取带解码设备的墙的区域.
	 * 
	 * @return CellRect
	 */
	public CellRect getWallArea() {
		return new CellRect(this.wallArea);
	}

	/**
	 * 获取计划列表.
	 * 
	 * @return ArrayList&lt;IndexHolder&gt;
	 */
	public ArrayList<IndexHolder> getPlanList() {
		ArrayList<IndexHolder> list = new ArrayList<IndexHolder>();
		for (int i = 0; i < this.plans.size(); i++) {
			list.add(this.plans.get(this.plans.keyAt(i)));
		}
		return list;
	}

	public int selectedWindow = 0;
	public int selectedPlan = 0;
}
