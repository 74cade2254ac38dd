/*
 * A lazily created singleton keeps the ChannelInfo decode windows and the selected ChannelNode.
 * findView tries three ways in order: a device channel known to DeviceManager maps by its
 * channelNo, decInfoType 1 maps by localChanNo, and decInfoType 2 is matched against special-type
 * windows by address, port and channel number.
 */
package com.hikvision.ivms4510hd.manager;

import com.hikvision.ivms4510hd.entity.ChannelInfo;
import com.hikvision.ivms4510hd.entity.ChannelKey;
import com.hikvision.ivms4510hd.entity.SubWindowDecInfo;
import com.hikvision.ivms4510hd.view.model.tree.ChannelNode;

import java.util.ArrayList;

/**
 * 电视墙解码窗口管理
 */
public class WindowManager2 {
  // 解码窗口管理
  public ArrayList<ChannelInfo> views = new ArrayList<>();
  // 当前选中窗口
  public ChannelNode selectedView = null;

  private static WindowManager2 instance = null;

  public static WindowManager2 getInstance() {
    if (instance == null) {
      synchronized (WindowManager2.class) {
        if (instance == null) {
          instance = new WindowManager2();
        }
      }
    }
    return instance;
  }
  
  /**
   * 根据号码查找窗口
   * 
   * @param index
   *            窗口号
   * @return 电视墙视图 或 null
   */
  public final ChannelInfo findByIndex(int index) {
    for (ChannelInfo view : views) {
      if (view.chanNo == index) {
        return view;
      }
    }
    return null;
  }
  
  /**
   * 根据解码通道信息查找窗口
   * 
   * @param info
   *            解码通道信息
   * @return 电视墙视图 或 null
   */
  public final ChannelInfo findView(SubWindowDecInfo info) {

    // The device branch below runs first, whatever decInfoType is. When devChanInfo is set but no
    // device matches, control falls through to the type checks.
    ChannelKey key;// 窗口 解码通道信息

    // 正常解码方式
    if ((key = info.devChanInfo) != null
        && DeviceManager.getInstance().findDeviceView(key.address, key.port) != null) {
      return findByIndex(key.channelNo);
    }

    // 本地解码通道
    if (info.decInfoType == 1) {
      return findByIndex(info.localChanNo);
    }

    // 特殊解码通道
    if (info.decInfoType == 2) {

      key = info.devChanInfo;

      for (ChannelInfo channel : views) {

        // 不是特殊解码通道
        if (!channel.isSpecialType()) {
          continue;
        }

        // 没有通道数据
        if (channel.devChanInfo == null) {
          continue;
        }

        if (channel.devChanInfo.address.equals(key.address) 
            && channel.devChanInfo.port == key.port
            && channel.devChanInfo.channelNo == key.channelNo) {
          return channel;
        }

      }
    }

    // 到这里说明该通道不存在, 返回null
    return null;
  }
  
  /**
   * 添加通道
   * 
   * @param channel
   *            通道
   */
  public final void addView(ChannelInfo channel) {
    // contains uses ChannelInfo.equals, so an entry equal to one already held is not added again,
    // and null is ignored.
    if (channel != null && !views.contains(channel)) {
      views.add(channel);
    }
  }
}
