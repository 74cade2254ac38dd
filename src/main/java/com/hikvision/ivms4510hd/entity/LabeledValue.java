/*
 * Pairs a label with a count and a valid flag, and the constructor leaves checked false.
 */
package com.hikvision.ivms4510hd.entity;

public final class LabeledValue {
	public boolean valid;
	private int level;
	public int count;
	public String label;
    public boolean checked;
	
	public LabeledValue(boolean valid, int level, int count, String label) {
		this.valid = valid;
		this.level = level;
		this.count = count;
		this.label = label;
	}
}
