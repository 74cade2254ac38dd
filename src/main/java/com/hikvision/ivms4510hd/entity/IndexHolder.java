/*
 * Holds an index fixed at construction, visible only within the package, and a public int value
 * that callers update.
 */
package com.hikvision.ivms4510hd.entity;

public final class IndexHolder {
	public int value;
    int index;

    public IndexHolder(int index) {
        super();
        this.index = index;
    }
}
