/*
 * Shows each TitleItem's name as one text row in a dropdown. Each newly inflated row stores a
 * holder in its view tag, so recycled rows skip the view lookup.
 */
package com.hikvision.ivms4510hd.view.videowall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.view.model.TitleItem;

import java.util.List;

public final class TitleDropdownAdapter extends ArrayAdapter<TitleItem> {
	
	private final int layoutResId;
	private final LayoutInflater inflater;
	
	public TitleDropdownAdapter(Context context, List<TitleItem> titleItems) {
		super(context, R.layout.videowall_title_dropdown_item, titleItems);
		this.layoutResId = R.layout.videowall_title_dropdown_item;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		TitleViewHolder holder;
		// A new row is inflated only when there is no recycled view to reuse.
		if (null == convertView) {
			convertView = inflater.inflate(layoutResId, null);
			holder = new TitleViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.videowall_title_item_textview);
			convertView.setTag(holder);
		} else {
			holder = (TitleViewHolder) convertView.getTag();
		}
		// The item is dereferenced without a null check, so the backing list must not contain null
		// entries.
		TitleItem titleItem = getItem(position);
		holder.titleView.setText(titleItem.name);
		return convertView;
	}
	
	private final class TitleViewHolder {
		TextView titleView;
	}
}
