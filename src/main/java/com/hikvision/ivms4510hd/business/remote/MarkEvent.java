/*
 * Carries one annotation event: a MouseEvent's type and point plus mark event, tool, line width
 * and colour code, which RemoteBusiness's event thread reads directly.
 */
package com.hikvision.ivms4510hd.business.remote;

public final class MarkEvent extends MouseEvent {
	int markEvent;
	int markTool;
	int lineWidth;
	int color;

	public MarkEvent(int eventType, int x, int y, int markEvent, int markTool,
			int lineWidth, int color) {
		super(eventType, x, y);
		this.markEvent = markEvent;
		this.markTool = markTool;
		this.lineWidth = lineWidth;
		this.color = color;
	}
}
