/*
 * Describes an arithmetic progression by start, step and count, defaulting to 0, 1 and 1.
 */
package com.hikvision.ivms4510hd.entity;

public final class Range {
	public int start;
	public int step;
	public int count;

	public Range() {
		this.start = 0;
		this.step = 1;
		this.count = 1;
	}

	public Range(int start, int step, int count) {
		super();
		this.start = start;
		this.step = step;
		this.count = count;
	}

	public final void copyFrom(Range source) {
		// A null source resets to the same defaults as the no-argument constructor.
		if (source == null) {
		    start = 0;
	        step = 1;
	        count = 1;
		} else {
		    start = source.start;
		    step = source.step;
		    count = source.count;
		}
	}
}
