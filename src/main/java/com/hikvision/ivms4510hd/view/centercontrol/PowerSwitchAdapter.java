/*
 * Lists power switch entries in a RecyclerView, one row per PowerSwitchItem, and turns row taps
 * into calls on an OnItemActionListener. onBindViewHolder copies an item's name, numbers and flags
 * into the row and attaches click handlers that capture that item. The open and close buttons
 * report the item together with the row's current adapter position. In edit mode each row shows a
 * check icon that toggles the item's selected flag. Outside edit mode the more button opens a
 * popup menu whose entries call rename, delete or modify-key-value. setEditMode and clearSelection
 * change flags on every item and then rebind all rows.
 */
package com.hikvision.ivms4510hd.view.centercontrol;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.utils.ScreenUtil;
import com.hikvision.ivms4510hd.view.widgets.CentralControlTextBtn;
import com.hikvision.ivms4510hd.view.widgets.InfoPubPopupMenu;

import java.util.ArrayList;
import java.util.List;

public final class PowerSwitchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks for row actions, each skipped while no listener is set. The position given to the
     * open and close callbacks comes from getAdapterPosition at click time, so it can be
     * RecyclerView.NO_POSITION if the row is no longer bound to a position.
     */
    public interface OnItemActionListener {

        void onOpenClick(int position, PowerSwitchItem item);

        void onCloseClick(int position, PowerSwitchItem item);

        void onRename(PowerSwitchItem item);

        void onDelete(PowerSwitchItem item);

        void onModifyKeyValue(PowerSwitchItem item);

    }

    /**
     * Holds the views of one item_power_switch row, looked up once when the row is created so each
     * bind does not search the layout again.
     */
    final class PowerSwitchViewHolder extends RecyclerView.ViewHolder {
        public CentralControlTextBtn closeButton;
        public CentralControlTextBtn openButton;
        public ImageView checkStateIcon;
        TextView nameText;
        ImageView moreButton;

        public PowerSwitchViewHolder(View itemView) {
            super(itemView);
            closeButton = (CentralControlTextBtn) itemView.findViewById(R.id.powerSwitchClose);
            openButton = (CentralControlTextBtn) itemView.findViewById(R.id.powerSwitchOpen);
            checkStateIcon = (ImageView) itemView.findViewById(R.id.powerSwitchCheckStateIV);
            nameText = (TextView) itemView.findViewById(R.id.projectorName);
            moreButton = (ImageView) itemView.findViewById(R.id.moreFunctionBtn);
        }
    }

    /**
     * Backing list read by getItemCount and onBindViewHolder; it is changed directly from outside,
     * so the adapter has to be notified after a change for the rows to match it.
     */
    List<PowerSwitchItem> items;

    /**
     * May be null; every handler reads it at click time, so a listener set after binding still
     * receives events.
     */
    OnItemActionListener listener;

    public PowerSwitchAdapter() {
        items = new ArrayList<>();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_power_switch, parent, false);
        return new PowerSwitchViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int bindPosition) {
        final int position = bindPosition;
        // Each bind replaces all click listeners on the reused holder, so the handlers refer to
        // the item currently shown rather than one bound earlier.
        final PowerSwitchItem item = items.get(position);
        final PowerSwitchViewHolder viewHolder = (PowerSwitchViewHolder) holder;
        viewHolder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time rather than reusing the position captured
                    // at bind time.
                    listener.onOpenClick(holder.getAdapterPosition(), item);
                }
            }
        });
        viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClick(holder.getAdapterPosition(), item);
                }
            }
        });
        viewHolder.nameText.setText(item.name);
        // The check icon only appears in edit mode, while the more button below only reacts
        // outside edit mode, so selection and the popup menu are not offered on a row at the same
        // time.
        if (item.editable) {
            viewHolder.checkStateIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkStateIcon.setVisibility(View.GONE);
        }
        // Selection is kept on the item rather than the view, so a recycled row shows the right
        // checked state after rebinding.
        viewHolder.checkStateIcon.setSelected(item.selected);
        viewHolder.closeButton.setNumber(item.closeNumber);
        viewHolder.openButton.setNumber(item.openNumber);
        viewHolder.openButton.setNumberVisible(item.numberVisible);
        viewHolder.closeButton.setNumberVisible(item.numberVisible);
        viewHolder.checkStateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The item flag is computed from the view state before the view is flipped, so
                // both end with the same new value, e.g. an unselected icon makes both true.
                item.selected = !v.isSelected();
                v.setSelected(!v.isSelected());
                if (listener != null) {
                    for (PowerSwitchItem powerSwitchItem : items) {
                    }
                }
            }
        });
        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The position passed on is read at click time, not taken from the bind.
                if (!item.editable) {
                    showSwitchFunctionMenuPopup(v, holder.getAdapterPosition(), PowerSwitchAdapter.this, item);
                }
            }
        });
    }

    /**
     * Builds a new popup for each tap, routes its entries to the adapter's listener and places it
     * beside the anchor: below it when the anchor sits in the upper half of the window, above it
     * otherwise.
     */
    private void showSwitchFunctionMenuPopup(final View menuPopupAnchor, final int position,
                               final PowerSwitchAdapter adapter, final PowerSwitchItem item) {
        final InfoPubPopupMenu menu = new InfoPubPopupMenu(menuPopupAnchor.getContext());
        menu.menuActionListener = new InfoPubPopupMenu.OnMenuActionListener() {
            @Override
            public final void onMenuItemClick(int menuId) {
                // Only the rename, delete and modify-key-value ids trigger a callback; any other
                // entry id just closes the menu.
                switch (menuId) {
                    case R.id.rename:
                        if (adapter.listener != null) {
                            adapter.listener.onRename(item);
                        }
                        break;

                    case R.id.delete:
                        if (adapter.listener != null) {
                            adapter.listener.onDelete(item);
                        }
                        break;

                    case R.id.modifyKeyValue:
                        if (adapter.listener != null) {
                            adapter.listener.onModifyKeyValue(item);
                        }
                        break;
                }
            }
        };
        // Each menu entry reports its id to the menu's listener and closes the menu.
        View.OnClickListener menuItemClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                menu.menuActionListener.onMenuItemClick(v.getId());
                menu.dismiss();
            }
        };
        // Vertical placement depends on the anchor's y in the window: with a 1080 px screen, an
        // anchor at y 400 gives 800 < 1080 and the menu opens below it.
        int[] location = new int[2];
        menuPopupAnchor.getLocationInWindow(location);
        int y = location[1];
        int screenHeight = ScreenUtil.getScreenHeight(menuPopupAnchor.getContext());

        if (y * 2 < screenHeight) {
            // For a menu shown below the anchor, the arrowUp view is hidden.
            ImageView arrowUp = (ImageView) menu.getContentView().findViewById(R.id.arrowUp);
            arrowUp.setVisibility(View.GONE);
            // The content must be measured before showing so its measured width and height are
            // available for the offsets computed next.
            menu.getContentView().measure(InfoPubPopupMenu.getMeasureSpec(menu.getWidth()),
                    InfoPubPopupMenu.getMeasureSpec(menu.getHeight()));
            ViewGroup functionMenuContainer = (ViewGroup) menu.getContentView().findViewById(R.id.functionMenuContainer);
            int subViewCount = functionMenuContainer.getChildCount();

            // Every child of the container gets the same listener, which tells entries apart only
            // by view id.
            for (int i = 0; i < subViewCount; i++) {
                View subView = functionMenuContainer.getChildAt(i);
                subView.setOnClickListener(menuItemClickListener);
            }

            int popMenuWidth = menu.getContentView().getMeasuredWidth();
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) menuPopupAnchor.getLayoutParams();
            // Aligns the menu's right edge just past the anchor's right side: menu 300, anchor 40
            // and right margin 20 give xOff -240, so the menu ends 20 px right of the anchor.
            int xOff = -(popMenuWidth - menuPopupAnchor.getMeasuredWidth() - params.rightMargin);
            // Pulls the menu up 8 dp so it overlaps the bottom of the anchor.
            int yOff = -ScreenUtil.dp2Px(menu.getContentView().getContext(), 8);
            menu.showAsDropDown(menuPopupAnchor, xOff, yOff);
        } else {
            ImageView arrowDown = (ImageView) menu.getContentView().findViewById(R.id.arrowDown);
            arrowDown.setVisibility(View.GONE);
            menu.getContentView().measure(InfoPubPopupMenu.getMeasureSpec(menu.getWidth()),
                    InfoPubPopupMenu.getMeasureSpec(menu.getHeight()));
            ViewGroup functionMenuContainer = (ViewGroup) menu.getContentView().findViewById(R.id.functionMenuContainer);
            int subViewCount = functionMenuContainer.getChildCount();

            for (int i = 0; i < subViewCount; i++) {
                View subView = functionMenuContainer.getChildAt(i);
                subView.setOnClickListener(menuItemClickListener);
            }

            int popMenuWidth = menu.getContentView().getMeasuredWidth();
            int popMenuHeight = menu.getContentView().getMeasuredHeight();
            // showAsDropDown starts at the anchor's bottom, so shifting up by menu height plus
            // anchor height puts the menu above the anchor, less 8 dp of overlap: 200 + 40 - 16
            // gives -224 when 8 dp is 16 px.
            int yOff = popMenuHeight + menuPopupAnchor.getMeasuredHeight()-ScreenUtil
                    .dp2Px(menu.context, 8);
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) menuPopupAnchor.getLayoutParams();
            int xOff = -(popMenuWidth - menuPopupAnchor.getMeasuredWidth() - params.rightMargin);
            menu.showAsDropDown(menuPopupAnchor, xOff, -yOff);
        }
    }

    /**
     * Sets the edit flag on every item and rebinds all rows, which shows or hides the check icons
     * and enables or blocks the more menu.
     */
    public final void setEditMode(final boolean editable) {
        for (PowerSwitchItem item : items) {
            item.editable = editable;
        }
        notifyDataSetChanged();
    }

    /**
     * Unselects every item and rebinds so the check icons update; the edit flags are left as they
     * are.
     */
    public final void clearSelection() {
        for (PowerSwitchItem item : items) {
            item.selected = false;
        }
        notifyDataSetChanged();
    }

}
