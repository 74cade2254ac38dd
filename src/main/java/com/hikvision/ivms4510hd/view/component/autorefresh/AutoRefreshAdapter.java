/*
 * ArrayAdapter that shows each string of the given list as the text of one
 * dialog_auto_refresh_list_item row, reusing rows through a holder stored in the view tag.
 */
package com.hikvision.ivms4510hd.view.component.autorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;

import java.util.ArrayList;

/**
 * [简要描述]:自动刷新dialog
 * [详细描述]:
 */
public final class AutoRefreshAdapter extends ArrayAdapter<String> {
    private final LayoutInflater inflater;
    private final int layoutId;

    /**
     * 构造函数
     *
     * @param context  context
     * @param contents List
     */
    public AutoRefreshAdapter(final Context context, final ArrayList<String> contents) {
        super(context, R.layout.dialog_auto_refresh_list_item, contents);
        layoutId = R.layout.dialog_auto_refresh_list_item;
        // getView inflates rows with this inflater itself instead of through the ArrayAdapter
        // default view path for the same layout.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A new row is inflated without a parent and its TextView cached in the tag; a
            // recycled row must carry that tag, which holds while rows come only from this method.
            convertView = inflater.inflate(layoutId, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.spinner_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(getItem(position));
        return convertView;
    }

    private final class ViewHolder {
        TextView textView;
    }
}
