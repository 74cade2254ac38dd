/*
 * Holds a rectangle together with the row and column it occupies. The constructors fill it from
 * raw numbers, from an IntRect, or from another CellRect.
 */
package com.hikvision.ivms4510hd.entity;

public final class CellRect {
	/**
	 * This field is final, so every constructor and copyFrom write into this one IntRect's fields
	 * instead of replacing it.
	 */
	public final IntRect rect = new IntRect();
	public int rowIndex;
	public int colIndex;

	public CellRect() {
	}
	
	public CellRect(int x, int y, int width, int height, int r, int c) {
		this.rect.x = x;
		this.rect.y = y;
		this.rect.width = width;
		this.rect.height = height;
		this.rowIndex = r;
		this.colIndex = c;
	}
	
	public CellRect(IntRect area, int r, int c) {
        // A null area leaves the rectangle to rect.clear(), while the row and column still take r
        // and c.
        if (area == null) {
            this.rect.clear();
        } else {
            this.rect.x = area.x;
            this.rect.y = area.y;
            this.rect.width = area.width;
            this.rect.height = area.height;
        }
        this.rowIndex = r;
        this.colIndex = c;
    }
	
	public CellRect(CellRect r) {
		copyFrom(r);
	}
	
	public final void copyFrom(CellRect r) {
		// A null source zeroes all six values, so the copy constructor also yields an all-zero
		// cell.
		if(r == null) {
            this.rect.x = 0;
            this.rect.y = 0;
            this.rect.width = 0;
            this.rect.height = 0;
            this.rowIndex = 0;
            this.colIndex = 0;
		} else {
            this.rect.x = r.rect.x;
            this.rect.y = r.rect.y;
            this.rect.width = r.rect.width;
            this.rect.height = r.rect.height;
            this.rowIndex = r.rowIndex;
            this.colIndex = r.colIndex;            
        }
    }
	
	public final String toString() {
		return "[" + this.rect +" "+ this.rowIndex + " " + this.colIndex + "]";
	}
}
