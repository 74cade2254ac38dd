package com.hikvision.ivms4510hd.view.widgets.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows open a menu of buttons when swiped to the left. A row's menu comes from the
 * SwipeMenuCreator for the row's view type; a row whose menu is empty does not swipe. A tap on a
 * menu button reports (row position, button index) to the OnMenuItemClickListener, and the menu
 * closes unless the listener returns true. Only one row is open at a time.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downScroll;
    private boolean swiping;
    private MenuRow touchRow;
    private MenuRow openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes the gesture from a row's child as soon as it is a sideways swipe.
                if (isSwipe(ev)) {
                    swiping = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (!swiping && action == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
            swiping = true;
            // The list stops treating this gesture as a tap or a scroll.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                touchRow.swipeTo((int) (downScroll + downX - ev.getX()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                // A row swiped open more than half of its menu's width stays open.
                if (touchRow.getScrollX() * 2 > touchRow.menuWidth) {
                    touchRow.swipeTo(touchRow.menuWidth);
                    openRow = touchRow;
                } else {
                    touchRow.swipeTo(0);
                    if (openRow == touchRow) {
                        openRow = null;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Remembers where the gesture starts and on which row; touching another row closes the open
     * one.
     */
    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
        touchRow = child instanceof MenuRow && ((MenuRow) child).menuWidth > 0 ? (MenuRow) child : null;
        if (openRow != null && openRow != touchRow) {
            openRow.swipeTo(0);
            openRow = null;
        }
        downScroll = touchRow == null ? 0 : touchRow.getScrollX();
    }

    /**
     * A swipe is a move on a row with a menu, past the touch slop and at least twice as far
     * sideways as up or down.
     */
    private boolean isSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return touchRow != null && dx > touchSlop && dx > dy * 2;
    }

    /**
     * A list row: the adapter's view, with the menu laid out beyond its right edge. Scrolling the
     * row to the left shows the menu.
     */
    final class MenuRow extends ViewGroup {
        View content;
        final LinearLayout menuView;
        int menuWidth;
        int position;

        MenuRow(SwipeMenu menu, View content) {
            super(menu.context);
            this.content = content;
            menuView = new LinearLayout(menu.context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < menu.menuItems.size(); i++) {
                SwipeMenuItem item = menu.menuItems.get(i);
                final int index = i;
                TextView button = new TextView(menu.context);
                button.setGravity(Gravity.CENTER);
                if (item.background != 0) {
                    button.setBackgroundResource(item.background);
                }
                button.setText(item.title);
                button.setTextSize(item.titleSize);
                button.setTextColor(item.titleColor);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMenuItemClickListener == null
                                || !onMenuItemClickListener.onMenuItemClick(position, index)) {
                            swipeTo(0);
                            if (openRow == MenuRow.this) {
                                openRow = null;
                            }
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
            addView(content);
            addView(menuView);
        }

        void setContent(View newContent) {
            if (newContent != content) {
                removeView(content);
                content = newContent;
                addView(content, 0);
            }
        }

        void swipeTo(int x) {
            scrollTo(Math.max(0, Math.min(x, menuWidth)), 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
                    : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            content.measure(widthSpec,
                    getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
            int width = content.getMeasuredWidth();
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            content.layout(0, 0, width, height);
            menuView.layout(width, 0, width + menuWidth, height);
        }
    }

    /**
     * Wraps the caller's adapter: each row view is put in a MenuRow, everything else is passed
     * through, so notifyDataSetChanged on the caller's adapter refreshes this list.
     */
    private final class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            // A recycled row has the same view type, so it keeps its menu; it is shown closed.
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                row.setContent(adapter.getView(position, row.content, parent));
                row.swipeTo(0);
                if (openRow == row) {
                    openRow = null;
                }
            } else {
                SwipeMenu menu = new SwipeMenu(getContext());
                menu.viewType = adapter.getItemViewType(position);
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(menu, adapter.getView(position, null, parent));
            }
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
