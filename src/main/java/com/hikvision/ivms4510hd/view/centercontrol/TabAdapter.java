/*
 * Supplies the rows of the drawer ListView from a list of TabItem and one selected index. Each row
 * draws its icon and text, and the selected row additionally gets the indicator line, selected
 * states and the highlight background. setTabs and setSelectedIndex both change state and then
 * call notifyDataSetChanged so the visible rows redraw.
 */
package com.hikvision.ivms4510hd.view.centercontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter extends BaseAdapter {
    private Context context;
    /**
     * setTabs replaces this with the caller's list by reference, and the activity keeps using that
     * same list to look up tab types by position.
     */
    public List<TabItem> tabs = new ArrayList<>();
    /**
     * Defaults to 0, so the first tab is highlighted before any click. The activity reads this
     * field directly to ignore repeat clicks.
     */
    public int selectedIndex;

    public TabAdapter(Context context) {
        this.context = context;
    }

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public final void setTabs(List<TabItem> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Object getItem(int position) {
        return tabs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0, so callers go by position only.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows inflate the layout and cache their child views in a ViewHolder tag, while
        // recycled rows reuse the cached views.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.tabIcon);
            holder.text = (TextView) convertView.findViewById(R.id.tabText);
            holder.indicator = convertView.findViewById(R.id.indicatorLine);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(tabs.get(position).textRes);
        holder.icon.setImageResource(tabs.get(position).iconRes);
        holder.text.setSelected(position == selectedIndex);
        holder.icon.setSelected(position == selectedIndex);
        convertView.setSelected(position == selectedIndex);
        // Both branches set visibility and background, so a recycled row never keeps the highlight
        // from its earlier position.
        if (position == selectedIndex) {
            holder.indicator.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.drawer_selected));
        } else {
            holder.indicator.setVisibility(View.INVISIBLE);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.drawer_bg));
        }
        return convertView;
    }

    private static final class ViewHolder {
        ImageView icon;
        TextView text;
        View indicator;
    }
}
