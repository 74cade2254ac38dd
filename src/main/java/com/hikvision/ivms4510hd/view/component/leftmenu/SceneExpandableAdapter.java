/*
 * Backs an expandable list in which each scene from a shared list is one group row, showing its
 * title and a playing marker. Each group has exactly one child row offering invoke, rename and
 * delete actions. The adapter reads the list it was given by reference, so the owner changes that
 * list and then calls notifyDataSetChanged. Taps on a child row are routed by view id to the
 * SceneActionListener, which the owner assigns after construction.
 */
package com.hikvision.ivms4510hd.view.component.leftmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.view.model.PreviewItem;

import java.util.List;

public final class SceneExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * 回调
	 */
	interface SceneActionListener {
		void onSceneInvoke(PreviewItem scene);

		void onSceneRename(PreviewItem scene);

		void onSceneDelete(PreviewItem scene);
	}

	private final LayoutInflater inflater;
	private final List<PreviewItem> scenes;

	/**
	 * Set by the owner after construction and called from the child row's click handler, so it has
	 * to be in place before any action text is tapped.
	 */
	SceneActionListener listener;

	public SceneExpandableAdapter(Context context, List<PreviewItem> list) {
		// The list is kept by reference, not copied, so the owner's later changes show here after
		// notifyDataSetChanged.
		this.scenes = list;
		this.inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children carry no data of their own; the child row acts on its group's scene instead.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.left_menu_scene_child_item,
					null);
			holder.invokeText = (TextView) convertView
					.findViewById(R.id.scene_invoke_text);
			holder.renameText = (TextView) convertView
					.findViewById(R.id.scene_rename_text);
			holder.deleteText = (TextView) convertView
					.findViewById(R.id.scene_delete_text);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// With one child per group, the child row works on the scene at the group position.
		final PreviewItem item = scenes.get(groupPosition);
		// A new handler is built on every bind, so a recycled row always acts on the scene it now
		// shows; the switch picks the action from the id of the tapped text view.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.scene_invoke_text:
					SceneExpandableAdapter.this.listener.onSceneInvoke(item);
					break;
				case R.id.scene_rename_text:
					SceneExpandableAdapter.this.listener.onSceneRename(item);
					break;
				case R.id.scene_delete_text:
					SceneExpandableAdapter.this.listener.onSceneDelete(item);
					break;
				default:
					break;
				}
			}
		};
		holder.invokeText.setOnClickListener(listener);
		holder.renameText.setOnClickListener(listener);
		holder.deleteText.setOnClickListener(listener);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every scene has exactly one action row beneath it.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return scenes.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return scenes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.left_menu_scene_group_item,
					null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.scene_name_textview);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.scene_group_layout);
			holder.playingImage = (ImageView) convertView
					.findViewById(R.id.scene_playing_imageview);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		PreviewItem item = scenes.get(groupPosition);
		holder.nameText.setText(item.title);
		// The selected state follows expansion, so the open group's text and background are
		// highlighted together.
		holder.nameText.setSelected(isExpanded);
		holder.layout.setSelected(isExpanded);
		if (item.enabled) {
			holder.playingImage.setVisibility(View.VISIBLE);
			holder.playingImage.setSelected(isExpanded);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space in the layout for scenes that are
			// not playing.
			holder.playingImage.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are plain positions, which shift when the list changes, so they are not reported
		// as stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	final class GroupViewHolder {
		TextView nameText;
		RelativeLayout layout;
		ImageView playingImage;
	}

	final class ChildViewHolder {
		TextView invokeText;
		TextView renameText;
		TextView deleteText;
	}
}
