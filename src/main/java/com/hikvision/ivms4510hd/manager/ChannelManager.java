/*
 * A lazily created singleton keeps a SparseArray from an int key to a list of LayoutWindow
 * entries. Each query reads one key's list: it scans for a dbId, returns the list (or an empty
 * one), or drops the key.
 */
package com.hikvision.ivms4510hd.manager;

import android.util.SparseArray;

import com.hikvision.ivms4510hd.entity.LayoutWindow;

import java.util.ArrayList;

public class ChannelManager {
  // 该布局下的所有通道
  public SparseArray<ArrayList<LayoutWindow>> channels = new SparseArray<>();

  private static ChannelManager instance = null;

  public static ChannelManager getInstance() {
    // The outer check skips locking once the instance exists. The inner check stops two threads
    // that both saw null from each creating one.
    if (instance == null) {
      synchronized (ChannelManager.class) {
        if (instance == null) {
          instance = new ChannelManager();
        }
      }
    }
    return instance;
  }

  /**
   * 获得该数据库id的通道, 如果不存在则返回null
   *
   * @param selectedWindow 选择通道所在窗口号
   * @param LayoutId       布局数据库id
   */
  public final LayoutWindow findById(int selectedWindow, long LayoutId) {
    LayoutWindow window = null;
    ArrayList<LayoutWindow> data = channels.get(selectedWindow);
    if (data != null) {
      for (LayoutWindow win : data) {
        if (win != null && win.dbId == LayoutId) {
          window = win;
          break;
        }
      }
    }
    return window;
  }

  /**
   * 获得所有不为空的通道
   */
  public final ArrayList<LayoutWindow> getChannels(int LayoutId) {
    ArrayList<LayoutWindow> data = channels.get(LayoutId);
    // The empty list for a missing key is new and never stored, so adding to it leaves channels
    // unchanged.
    return data == null ? new ArrayList<LayoutWindow>() : data;
  }

  /**
   * 删除所有该布局下的通道
   */
  public final void removeChannels(int LayoutId) {
    channels.remove(LayoutId);
  }

}
