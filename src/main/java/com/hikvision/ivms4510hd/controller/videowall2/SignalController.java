/*
 * Turns the overlay signal channels held by WindowManager2 into a tree for SignalListener. Each
 * ChannelInfo becomes a TreeItem, and the items are grouped under one GroupNode per distinct name.
 * getSignal looks up one channel by index in the same manager.
 */
package com.hikvision.ivms4510hd.controller.videowall2;

import com.hikvision.ivms4510hd.business.capture.SignalBusiness;
import com.hikvision.ivms4510hd.controller.BaseController;
import com.hikvision.ivms4510hd.entity.ChannelInfo;
import com.hikvision.ivms4510hd.manager.WindowManager2;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.view.model.tree.ChannelNode;
import com.hikvision.ivms4510hd.view.model.tree.GroupNode;
import com.hikvision.ivms4510hd.view.model.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 叠加信号源控制器
 */
public final class SignalController extends BaseController {
	
	public SignalBusiness signalBusiness;
	
	public SignalController() {
		signalBusiness = new SignalBusiness();
	}

	/**
	 * 获取指定index对应的通道信息
	 * 
	 * @param index
	 *            索引
	 */
	public static ChannelInfo getSignal(int index) {
		return WindowManager2.getInstance().findByIndex(index);
	}

	/**
	 * 查询叠加信号源
	 */
	public final void loadSignals() {
		ArrayList<ChannelInfo> signals = WindowManager2.getInstance().views;
		int size = signals == null ? 0 : signals.size();
		List<TreeItem> sources = new ArrayList<TreeItem>();
		ChannelInfo source;
		TreeItem converted;
		for (int i = 0; i < size; i++) {
			source = signals.get(i);// 叠加源信息
			converted = new TreeItem(source.chanNo, source.ip, source.serialNo, false, source.hasServerLogin());
			converted.checked = source.checked;
			// count and total carry the channel's sub-stream type and window number into the tree
			// item.
			converted.count = source.subStreamType;
			converted.total = source.windowNo;
			sources.add(converted);
		}
		// The tree items are built before this check and are discarded when no target is set.
		if (null == target) {
			LogUtil.e("OnSignalControllerListener 还未设置！");
			return;
		}
		((SignalListener) target).showSignals(groupSignals(sources));
	}
	
	/**
	 * Returns distinct names in first-seen order and skips null items; the list lookup makes this
	 * quadratic in the item count.
	 */
	private static List<String> collectNames(List<TreeItem> entities) {
		List<String> names = new ArrayList<String>();
		for (TreeItem e : entities) {
			if ((e != null) && (!names.contains(e.name))) {
				names.add(e.name);
			}
		}
		return names;
	}

	/**
	 * 对list按name进行分组，组名即name
	 */
	private static List<GroupNode> groupSignals(List<TreeItem> list) {
		// Example: items named A, B, A give group A holding the first and third items, then group
		// B holding the second. An empty input gives an empty list.
		List<GroupNode> res = new ArrayList<GroupNode>();

		List<String> names = collectNames(list);
		if (names.size() > 0) {
			for (String s : names) {
				List<ChannelNode> children = new ArrayList<ChannelNode>();
				for (TreeItem e : list) {
					if ((e != null) && (e.name.equals(s))) {
						children.add(new ChannelNode(e));
					}
				}
				res.add(new GroupNode(s, children));
			}
		}
		return res;
	}
}
