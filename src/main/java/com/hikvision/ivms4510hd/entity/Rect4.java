/*
 * Holds a start position and a span on two axes, copied field by field.
 */
package com.hikvision.ivms4510hd.entity;

public final class Rect4 {
    public int startX = 0;
    public int startY = 0;
    public int spanX = 0;
    public int spanY = 0;

    public Rect4() {}

    /**
     * A null array gives all zeros. Otherwise elements 0 to 3 are read as startX, startY, spanX
     * and spanY, so the array needs at least four elements.
     */
    public Rect4(int[] values) {
        if (values == null) {
            reset();
        } else {
            this.startX = values[0];
            this.startY = values[1];
            this.spanX = values[2];
            this.spanY = values[3];
        }
    }

    private void reset() {
        this.startX = 0;
        this.startY = 0;
        this.spanX = 0;
        this.spanY = 0;
    }

    public final void copyFrom(Rect4 r) {
        if (r == null) {
            reset();
        } else {
            this.startX = r.startX;
            this.startY = r.startY;
            this.spanX = r.spanX;
            this.spanY = r.spanY;
        }
    }
}
