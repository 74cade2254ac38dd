/*
 * Binds a list of LoginParams into dropdown rows that each show the address, a device or domain
 * icon chosen by isDomain, and a delete icon. The row whose index equals selectedPosition gets the
 * selected background and every other row gets the normal one. setSelectedPosition changes that
 * index and redraws the list. Taps on a delete icon go to the public listener, which callers
 * assign directly after construction.
 */
package com.hikvision.ivms4510hd.view.videowall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.view.model.LoginParams;

import java.util.List;

public final class DeviceDropdownAdapter extends ArrayAdapter<LoginParams> {
	
	/**
	 * May stay null, in which case delete taps do nothing.
	 */
	public OnDeviceDeleteListener listener;
	private final int layoutResId;
	private final LayoutInflater inflater;
	private Context context;
	/**
	 * Compared with each row's position, so a value outside the list, such as -1, highlights no
	 * row.
	 */
	private int selectedPosition;
	
	public interface OnDeviceDeleteListener {
		void onDeviceDelete(LoginParams params);
	}
	
	public DeviceDropdownAdapter(Context context, List<LoginParams> params, int selectedPosition) {
		super(context, R.layout.videowall_device_dropdown_item, params);
		this.layoutResId = R.layout.videowall_device_dropdown_item;
		this.context = context;
		this.selectedPosition = selectedPosition;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public final void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}
	
	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		DeviceViewHolder holder;
		// Recycled rows reuse the holder stored in their tag, so the three findViewById lookups
		// run only once per inflated row.
		if (null == convertView) {
			convertView = inflater.inflate(layoutResId, null);
			holder = new DeviceViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.videowall_device_item_textview);
			holder.iconView = (ImageView) convertView.findViewById(R.id.deviceIcon);
			holder.deleteIconView = (ImageView) convertView.findViewById(R.id.deviceDeleteIcon);
			convertView.setTag(holder);
		} else {
			holder = (DeviceViewHolder) convertView.getTag();
		}
		LoginParams params = getItem(position);
		if (null != params) {
			final String address = params.address;
			holder.textView.setText(address);
			if (params.isDomain) {
				holder.iconView.setImageResource(R.drawable.icon_round_setting_pre);
			} else {
				holder.iconView.setImageResource(R.drawable.icon_4510_device_pre);
			}
		} else {
			holder.textView.setText("");
		}
		
		// A fresh listener is attached on every bind so it captures this row's position. getItem
		// is called at click time, so it reports whatever item sits at that position when the tap
		// happens.
		holder.deleteIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (null != listener) {
					listener.onDeviceDelete(getItem(position));
				}
			}
		});
		// Both branches set a colour, so a recycled row never keeps the highlight of the row it
		// showed before.
		if (position == selectedPosition) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.drawer_selected));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.drawer_bg));
		}
		return convertView;
	}

	private final class DeviceViewHolder {
		TextView textView;
		ImageView iconView;
		ImageView deleteIconView;
	}
}
