/*
 * Supplies views of GroupNode groups and their ChannelNode children to an ExpandableListView.
 * Callers fill the public groups list. SignalFilter matches signal names and sets visible flags on
 * the nodes, then publishResults invalidates the list and tells filterListener. getChildView binds
 * each child according to mode: in LIST a text row with association and recording highlights, in
 * PREVIEW and CAPTURE a CustomSubWindow, whose CAPTURE state comes from the signal's PlayerConfig.
 * The static window collectors work on child views the caller passes in, identified by their
 * ChildViewHolder tags.
 */
package com.hikvision.ivms4510hd.view.component.leftmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.business.capture.PlayerConfig;
import com.hikvision.ivms4510hd.configuration.a.CaptureConfig;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.view.model.tree.ChannelNode;
import com.hikvision.ivms4510hd.view.model.tree.GroupNode;
import com.hikvision.ivms4510hd.view.component.window.CustomSubWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for groups of signals shown in one of the SignalItemMode layouts. Filtering never removes
 * nodes; it sets visible flags on them, and hidden rows stay in the list with their views set to
 * GONE.
 */
public class SignalExpandableListAdapter extends BaseExpandableListAdapter
        implements Filterable {

	/**
	 * Filled directly by callers. Every count and bind reads it, so a change shows only after a
	 * notify or a filter run.
	 */
	public final List<GroupNode> groups = new ArrayList<GroupNode>();
	private SignalFilter filter;
	private LayoutInflater inflater;

	/**
	 * May be null; when set, it is called after each published filter run.
	 */
	FilterListener filterListener;

	SignalSelectListener selectListener;

	/**
	 * 当前使用模式
	 * 
	 * @see SignalItemMode
	 */
	public int mode;

	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文
	 */
	public SignalExpandableListAdapter(Context context) {
		inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 搜索过滤器
	 * 
	 */
	public final class SignalFilter extends Filter {

		/**
		 * Android's Filter publishes on the UI thread. The results are ignored because
		 * performFiltering has already written the visibility flags onto the nodes.
		 */
		@Override
		protected final void publishResults(CharSequence constraint,
		        FilterResults results) {
			// 通知刷新
			notifyDataSetInvalidated();
			// 通知监听者
			if (filterListener != null) {
				filterListener.onFilterPublished();
			}
		}

		/**
		 * Android's Filter calls this on a worker thread; it updates the shared nodes' visible
		 * flags in place. Both sides are upper-cased with the default locale, so "cam" matches
		 * "Front CAM 2". An empty constraint is contained in every name, so it shows all signals.
		 */
		@Override
		protected final FilterResults performFiltering(CharSequence constraint) {
			// 遍历一级列表
			for (GroupNode group : groups) {
				// A group stays visible only if at least one of its signals matched, so a group
				// with null or empty children is always hidden.
				boolean visible = false;// 标记用于选择状态
				// 信号列表
				List<ChannelNode> signals = group.children;
				if (null != signals) {
					// 遍历信号
					for (ChannelNode signal : signals) {
						// 信号显示
						if (signal
						        .getName()
						        .toUpperCase(Locale.getDefault())
						        .contains(
						                constraint.toString()
						                        .toUpperCase(Locale
						                                .getDefault()))) {
							signal.setVisible(true);
							visible = true;
						}
						// 信号隐藏
						else {
							signal.setVisible(false);
						}
					}
				}
				// 更新选择状态
				group.setVisible(visible);
			}
			// 返回过滤结果
			return null;
		}
	}

	/**
	 * 更新指定视图的选择状态
	 * 
	 * @param associateIcon
	 *            关联图标
	 * @param nameText
	 *            信号名称
	 * @param backgroundLayout
	 *            列表项的背景布局
	 * @param associated
	 *            是否关联
	 * @param checked
	 *            是否被选中
	 */
	private static void updateSelection(ImageView associateIcon,
	        TextView nameText, RelativeLayout backgroundLayout,
	        boolean associated, boolean checked) {
		// associated only controls whether the icon is shown; checked drives the selected drawable
		// state of all three views.
		int visibility = associated ? View.VISIBLE : View.GONE;
		associateIcon.setVisibility(visibility);
		associateIcon.setSelected(checked);
		nameText.setSelected(checked);
		backgroundLayout.setSelected(checked);
	}

	/**
	 * 将信号子列表项对应的View类型标记为ChildView
	 * 
	 */
	final class ChildViewHolder {
		/**
		 * Each bind overwrites this with the signal's visible flag, so getSelectedWindows collects
		 * windows only for signals that passed the last filter.
		 */
		public boolean checked = true;

		public TextView nameView;

		public ImageView associateView;

		public RelativeLayout layout;

		/**
		 * 子窗口
		 */
		public CustomSubWindow window;

		/**
		 * 信号源
		 */
		ChannelNode signal;
	}

	/**
	 * 将信号列表项标记为SignalView或者GroupView
	 * 
	 */
	private final class GroupViewHolder {

		public TextView nameView;
		public ImageView associateView;
		public RelativeLayout layout;
	}

	/**
	 * 获取所有选中的窗口列表
	 * 
	 * @param subViews
	 *            信号子列表
	 * @return 窗口列表
	 */
	public static ArrayList<CustomSubWindow> getSelectedWindows(
	        ArrayList<View> subViews) {
		// subViews come from the caller. Group rows store their tag under a key, so a plain
		// getTag() on them finds no ChildViewHolder and they are skipped.
		ArrayList<CustomSubWindow> windows = new ArrayList<CustomSubWindow>();

		for (View view : subViews) {
			Object tag = view.getTag();
			if (tag instanceof ChildViewHolder && ((ChildViewHolder) tag).checked) {
				windows.add(((ChildViewHolder) tag).window);
				LogUtil.i("子窗口 = " + ((ChildViewHolder) tag).window + "\n"
				        + "信号源 = " + ((ChildViewHolder) tag).window.getTitle());
			}
		}

		return windows;
	}

	/**
	 * 获取所有窗口列表
	 * 
	 * @param subViews
	 *            子列表
	 * @return 窗口列表
	 */
	public static ArrayList<CustomSubWindow> getAllWindows(
	        ArrayList<View> subViews) {
		ArrayList<CustomSubWindow> windows = new ArrayList<CustomSubWindow>();

		for (View view : subViews) {
			Object tag = view.getTag();
			// Same walk as getSelectedWindows, but it ignores the checked flag and so includes
			// filtered-out signals.
			if (tag instanceof ChildViewHolder) {
				windows.add(((ChildViewHolder) tag).window);
			}
		}

		return windows;
	}

	/**
	 * 获取信号项
	 * 
	 * @param groupPosition
	 *            一级列表项的索引
	 * @param childPosition
	 *            二级列表项的索引
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).children.get(childPosition);
	}

	/**
	 * 获取信号项Id
	 * 
	 * @param groupPosition
	 *            一级列表项的索引
	 * @param childPosition
	 *            二级列表项的索引
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return childPosition;
	}

	/**
	 * 获取信号视图
	 * 
	 * @param groupPosition
	 *            一级列表项的索引
	 * @param childPosition
	 *            二级列表项的索引
	 * @param isLastChild
	 *            是否作为最后一个子项
	 * @param convertView
	 *            可重用的视图
	 * @param parent
	 *            父视图
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
	        boolean isLastChild, View convertView, ViewGroup parent) {

		// 取出该位置的数据
		final ChannelNode signal = groups.get(groupPosition).children
		        .get(childPosition);

		ChildViewHolder holder = null;
		// 创建信号视图
		if (convertView == null) {
			// 创建holder持有该视图及其内部子组件
			holder = new ChildViewHolder();
			// 加载并获取视图
			convertView = inflater.inflate(R.layout.left_menu_signal_child_item,
			        null);
			// 获取组件
			holder.nameView = (TextView) convertView
			        .findViewById(R.id.channel_name_textview);
			holder.associateView = (ImageView) convertView
			        .findViewById(R.id.channel_associate_imageview);
			holder.layout = (RelativeLayout) convertView
			        .findViewById(R.id.channel_list_layout);
			holder.window = (CustomSubWindow) convertView
			        .findViewById(R.id.channel_video_layout);
			// findViews runs once per inflated row, before any bind uses the window's inner views.
			holder.window.findViews();
			// 绑定属性
			holder.window.setTag(signal.getNode().index);
			// 将holder绑定到该视图
			convertView.setTag(holder);
		}
		// 获取信号holder
		else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// 保存信号数据
		holder.signal = signal;

		if (signal != null) {

			// Ties checked to the filter result rather than to any selection by the user.
			holder.checked = signal.isVisible();

			// Hidden rows keep their place in the list, but with both parts GONE they take no
			// height.
			if (!signal.isVisible()) {
				holder.window.setVisibility(View.GONE);
				holder.layout.setVisibility(View.GONE);
			} else {

				holder.window.setVisibility(View.VISIBLE);
				holder.layout.setVisibility(View.VISIBLE);

				holder.nameView.setText(signal.getName());

				holder.window.setTitle(signal.getName());
				holder.window.setAssociateSignalNo(signal.getNode().index);

				// LIST shows only the text row; PREVIEW and CAPTURE show only the sub-window. Any
				// other mode value leaves both visible.
				switch (mode) {
					// Node checked drives the association icon; isRecording drives the highlight.
					case SignalItemMode.LIST:
						// 设置不可见
						holder.window.setVisibility(View.GONE);
						holder.layout.setVisibility(View.VISIBLE);

						boolean trace = signal.getNode().checked;
						boolean check = signal.getNode().isRecording;

						// 恢复选择状态
						updateSelection(holder.associateView, holder.nameView,
						        holder.layout, trace, check);
						break;
					// Clears any error text left on a recycled window from an earlier bind.
					case SignalItemMode.PREVIEW:
						holder.layout.setVisibility(View.GONE);
						holder.window.setVisibility(View.VISIBLE);

						holder.window.setIsShowRightTopImage(true);
						holder.window.setSelected(signal.getNode().isRecording);
						holder.window.showErrorInfo(false, "");
						break;
					// 预览状态
					case SignalItemMode.CAPTURE:
						holder.layout.setVisibility(View.GONE);
						holder.window.setVisibility(View.VISIBLE);

						holder.window.setSelected(signal.getNode().isRecording);

						// The CAPTURE state comes from this PlayerConfig. success false with
						// errorCode -1 means still loading. success true shows the picture
						// whatever errorCode holds. Any other errorCode with success false shows
						// an error.
						PlayerConfig mBusiness = signal.businessEntry;
						boolean finish = mBusiness.success;
						int errorCode = mBusiness.errorCode;
						int realplayId = mBusiness.channel;
						new StringBuilder("success: ").append(finish)
						        .append(";signalName: ").append(signal.getNode().name)
						        .append(";errorCode: ").append(errorCode)
						        .append(";signalNo: ").append(realplayId);
						// 开始预览
						if (errorCode == -1 && !finish) {
							holder.window.setProgressBarShown(true);
							CustomSubWindow loadingWindow = holder.window;
							if (loadingWindow.errorInfo != null) {
								loadingWindow.errorInfo
								        .setVisibility(View.INVISIBLE);
							}
							if (loadingWindow.capturedPic != null) {
								loadingWindow.capturedPic
								        .setVisibility(View.INVISIBLE);
							}
						}
						// 预览完成
						else {
							CustomSubWindow window = holder.window;
							String capturePath = CaptureConfig.capturePath;
							window.progressBar.setVisibility(View.INVISIBLE);
							// 显示抓图
							if (finish) {
								String filePath = mBusiness.picturePath;
								// This adapter never resets captureMode, so a later error on the
								// same recycled window uses the centred wrap-content layout.
								window.captureMode = true;
								File file = new File(filePath);
								if (!file.exists()) {
									window.capturedPic
									        .setVisibility(View.INVISIBLE);
									window.errorInfo
									        .setVisibility(View.VISIBLE);
									window.errorInfo
									        .setText(R.string.kSaveLocalFileFailed);
									// Each break here leaves the whole mode switch, skipping the
									// error handling further down.
									break;
								}
								window.capturedPic.setVisibility(View.VISIBLE);
								window.errorInfo.setVisibility(View.INVISIBLE);
								// Glide loads the file asynchronously, so the picture may appear
								// after this method has returned.
								Glide.with(window.getContext()).load(file).into(window.capturedPic);
								break;
							}
							// 显示错误信息
							if (window.errorInfo != null) {
								window.capturedPic.setVisibility(View.INVISIBLE);
								window.errorInfo.setVisibility(View.VISIBLE);
								// The centred wrap-content layout is applied only to windows that
								// have shown a capture before.
								if (window.captureMode) {
									FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) window.errorInfo
									        .getLayoutParams();
									layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
									layoutParams.gravity = Gravity.CENTER;
									window.errorInfo
									        .setLayoutParams(layoutParams);
								} else {
									FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) window.errorInfo
									        .getLayoutParams();
									window.errorInfo
									        .setLayoutParams(layoutParams);
								}
								String errorMessage = mBusiness.errorMessage;
								// An empty message falls back to a fixed built-in text instead of
								// leaving the error view blank.
								if (errorMessage.isEmpty()) {
									window.errorInfo
									        .setText("\u51fa\u9519\u4e86....");
									break;
								}
								window.errorInfo.setText(errorMessage);
							}
						}
						break;
					default:
						break;
				}
			}
		}
		return convertView;
	}

	/**
	 * 获取指定分组的信号数
	 * 
	 * @param groupPosition
	 *            一级列表项的索引
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// A null group counts as having no children.
		return null != groups.get(groupPosition) ? groups.get(groupPosition).children
		        .size() : 0;
	}

	/**
	 * 获取信号过滤器
	 * 
	 */
	@Override
	public Filter getFilter() {
		// Created on first request and reused, so repeated filter calls share one instance.
		if (filter == null) {
			filter = new SignalFilter();
		}
		return filter;
	}

	/**
	 * 获取分组
	 * 
	 * @param groupPosition
	 *            分组索引
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	/**
	 * 获取信号分组数
	 * 
	 */
	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * 获取分组Id
	 * 
	 * @param groupPosition
	 *            分组索引
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * 获取组视图
	 * 
	 * @param groupPosition
	 *            一级列表项的索引
	 * @param isExpanded
	 *            组视图是否展开
	 * @param convertView
	 *            可重用的视图
	 * @param parent
	 *            父视图
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
	        View convertView, ViewGroup parent) {

		// 取出该位置的数据
		final GroupNode group = groups.get(groupPosition);
		// The tag is stored under a key as an Object[] {holder, group}, which keeps group rows
		// apart from child rows in the window collectors.
		GroupViewHolder holder = null;
		// 创建分组视图
		if (convertView == null) {
			// 创建holder持有该视图及其内部子组件
			holder = new GroupViewHolder();
			// 加载并获取视图
			convertView = inflater.inflate(R.layout.left_menu_signal_group_item,
			        null);
			// 获取组件
			holder.nameView = (TextView) convertView
			        .findViewById(R.id.folder_name_textview);
			holder.associateView = (ImageView) convertView
			        .findViewById(R.id.folder_associate_imageview);
			holder.layout = (RelativeLayout) convertView
			        .findViewById(R.id.folder_background_layout);
			// 绑定属性
			// 设置分组类型
			convertView.setTag(R.id.signal_type_key, new Object[] {
			        holder,
			        group });
		}
		// 获取信号holder
		else {
			Object[] values = (Object[]) convertView
			        .getTag(R.id.signal_type_key);
			// A reused row keeps its holder but gets a new array, so the tag always names the
			// group now bound.
			holder = (GroupViewHolder) values[0];
			// 更新分组类型
			convertView.setTag(R.id.signal_type_key, new Object[] {
			        values[0],
			        group });
		}

		// 更新视图
		if (group != null) {

			// A group hidden by the filter keeps its slot, but its layout is GONE.
			if (!group.isVisible()) {
				holder.layout.setVisibility(View.GONE);
			} else {
				holder.layout.setVisibility(View.VISIBLE);
				holder.nameView.setText(group.getName());
				// 展开模式
				if (isExpanded) {
					holder.associateView.setVisibility(View.GONE);
					// 恢复选择状态
					holder.nameView.setSelected(false);
					holder.layout.setSelected(false);
				}
				// 折叠模式
				else {
					// Aggregates over all children, including filtered-out ones. Example: checked
					// flags false, true, false with no recording shows the icon without the
					// highlight.
					List<ChannelNode> signals = group.children;
					if (signals != null) {
						boolean associated = false;
						boolean checked = false;
						for (ChannelNode signal : signals) {
							if (signal.getNode().checked) {
								associated = true;
							}
							if (signal.getNode().isRecording) {
								checked = true;
							}
						}
						// 恢复选择状态
						updateSelection(holder.associateView, holder.nameView,
						        holder.layout, associated, checked);
					}
				}
			}
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which shift whenever groups or children change.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The list treats child rows as not enabled, so it does not handle taps on them as item
		// clicks.
		return false;
	}

	/**
	 * 过滤结果发布监听器
	 */
	interface FilterListener {
		/**
		 * Called on the UI thread, after the list has been invalidated.
		 */
		void onFilterPublished();
	}

	/**
	 * 监听器
	 * 
	 * @category 信号列表事件监听器
	 */
	interface SignalSelectListener {
	};

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

}
