/*
 * Makes an ExpandableListView report a mostly horizontal swipe on a row to a DragListener instead
 * of scrolling. ACTION_DOWN records the start point and the touched row's offset among the visible
 * rows. Each ACTION_MOVE compares vertical to horizontal travel from that start and either calls
 * the listener or passes the event to the list's own scrolling. Once a move goes to scrolling, the
 * rest of that gesture keeps scrolling.
 */
package com.hikvision.ivms4510hd.view.component.leftmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import com.hikvision.ivms4510hd.utils.LogUtil;

public class DraggableExpandListView extends ExpandableListView {
	float downX = 0;
	float downY = 0;

	private boolean isScrolling;
	private int dragPosition = 0;
	private DragListener dragListener;

	public DraggableExpandListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public DraggableExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DraggableExpandListView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();

			int x = (int) downX;
			int y = (int) downY;
			int first = this.getFirstVisiblePosition();

			LogUtil.d("draggableListView onTouchEvent firstVisiblePosition dragged position:"
					+ first);

			// pointToPosition gives an adapter position, so subtracting the first visible position
			// gives the offset among visible rows: touching adapter row 7 while row 5 is first
			// gives 2.
			dragPosition = this.pointToPosition(x, y) - first;

			LogUtil.d("draggableListView onTouchEvent downX:" + downX
					+ ";downY:" + downY);

			result = super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isScrolling = false;
			LogUtil.d("draggableListView onTouchEvent ACTION_UP");
			result = super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(event.getX() - downX);
			float dy = Math.abs(event.getY() - downY);

			LogUtil.d("draggableListView onTouchEvent dx:" + dx + ";dy:" + dy);

			// Keeps the division below from computing 0/0; such a move neither drags nor marks
			// scrolling.
			if (dx == 0 && dy == 0) {
				return super.onTouchEvent(event);
			}

			// With dx 40 and dy 10, target is 0.25, a drag. With dx 0 and dy above 0, the float
			// result is infinite, so the move counts as vertical.
			float target = Math.abs(dy / dx);
			LogUtil.d("draggableListView onTouchEvent target:" + target);

			if (target <= 0.5f) {
				LogUtil.d("draggableListView onTouchEvent isScrolling:"
						+ isScrolling);
				// 正在滑动，则恢复滚动
				if (isScrolling) {
					result = super.onTouchEvent(event);
				} else {
					// The list's handler is skipped on this path, and the listener fires on every
					// qualifying move, not once per gesture.
					if (dragListener != null)
						dragListener.onItemDragged(dragPosition);
				}
				break;
			}

			// Stays set until ACTION_UP or ACTION_CANCEL, so later horizontal moves in this gesture keep scrolling.
			isScrolling = true;
			LogUtil.d("draggableListView onTouchEvent true");
			result = super.onTouchEvent(event);
			break;
		default:
			result = super.onTouchEvent(event);
			break;
		}
		return result;
	}

	interface DragListener {
		public void onItemDragged(int pos);
	}

	public void setOnSignalItemDragged(DragListener dragListener) {
		this.dragListener = dragListener;
	}

}
