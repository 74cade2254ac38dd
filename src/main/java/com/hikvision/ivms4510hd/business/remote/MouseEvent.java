/*
 * Holds a screen point and event type for RemoteBusiness to send as a remote mouse command; the
 * no-argument constructor leaves all three fields at 0.
 */
package com.hikvision.ivms4510hd.business.remote;

public class MouseEvent {
	public MouseEvent() {
	}

	public MouseEvent(int eventType, int x, int y) {
		this.eventType = eventType;
		this.x = x;
		this.y = y;
	}

	protected int eventType;
	protected int x;
	protected int y;

	/**
	 * @return the eventType
	 */
	public final int getEventType() {
		return eventType;
	}

	/**
	 * @return the x
	 */
	public final int getX() {
		return x;
	}

	/**
	 * @return the y
	 */
	public final int getY() {
		return y;
	}
}
