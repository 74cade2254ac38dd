/*
 * Row model for the power switch list; transient view flags are skipped by serialization.
 */
package com.hikvision.ivms4510hd.view.centercontrol;

public final class PowerSwitchItem {
    public String name;
    public transient boolean editable;
    public transient boolean selected;
    public transient boolean numberVisible;
    public int closeNumber;
    public int openNumber;
}
