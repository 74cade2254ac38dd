/*
 * Five view-state flags, all false at first; isLocked and isHidden are package-private.
 */
package com.hikvision.ivms4510hd.entity;

public final class ViewFlags {
	public boolean isEnabled = false;
	public boolean isVisible = false;
    boolean isLocked = false;
    boolean isHidden = false;
    public boolean isSelected = false;
}
