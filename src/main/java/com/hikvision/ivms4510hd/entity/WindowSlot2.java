/*
 * Holds a window slot's identifiers, wall numbers, area type, start index and area, with dbId
 * starting at -1. Both setters go through copyFrom on the existing objects, so a null index zeroes
 * startIndex.
 */
package com.hikvision.ivms4510hd.entity;

import com.hikvision.ivms4510hd.view.component.common.LineSegment;

import java.util.ArrayList;

public final class WindowSlot2 {
    public int dbId = -1;
    public String name = "";
    public int wallNo;
    public int ledAreaNo;
    public int areaType;

	public Rect4 startIndex = new Rect4();
	public IntRect area = new IntRect();
	private final ArrayList<LineSegment> rects = new ArrayList();
	private final ArrayList<IntRect> areas = new ArrayList();

	public final void setStartIndex(Rect4 index) {
		this.startIndex.copyFrom(index);
	}
	public final void setArea(IntRect newArea) {
		this.area.copyFrom(newArea);
	}
}
