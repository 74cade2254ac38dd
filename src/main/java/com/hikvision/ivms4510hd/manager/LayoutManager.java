/*
 * A lazily created singleton keeps the current WindowSlot list and answers queries by subsystem id
 * matched against index. It can return all matching slots, only the locked ones, or the grid
 * rectangle covered by slots with given channel numbers.
 */
package com.hikvision.ivms4510hd.manager;

import com.hikvision.ivms4510hd.entity.WindowSlot;

import java.util.ArrayList;

public class LayoutManager {
  // 当前布局窗口
  public ArrayList<WindowSlot> windows = new ArrayList<>();
  public int count = 0;
  
  private static LayoutManager instance = null;
  
  public static LayoutManager getInstance() {
    if (instance == null) {
      synchronized (LayoutManager.class) {
        if (instance == null) {
          instance = new LayoutManager();
        }
      }
    }
    return instance;
  }
  
  /** 查询对应子系统的窗口 */
  public final ArrayList<WindowSlot> getWindowsOf(int subsystemId) {
    ArrayList<WindowSlot> inputs = new ArrayList<>();
    for (WindowSlot win : windows) {
      if (win.index == subsystemId) {
        inputs.add(win);
      }
    }

    return inputs;
  }
  
  /**
   * 在对应子系统的窗口中计算通道号, 返回合并窗口的行列和位置, 返回值为 new int[]{left, top, columnSpan, rowSpan}
   * 如果未找到返回 new int[]{-1, -1, 1, 1}
   * 
   * @param subsystemId
   *            对应子系统
   * @param channelNos
   *            通道号
   */
  public final int[] computeBounds(int subsystemId, ArrayList<Integer> channelNos) {
    // All four start at -1, so the first match sets top and left. Later matches take the minimum
    // for top and left and the maximum for height and width, which hold the bottom and right cell
    // coordinates, not sizes.
    int width = -1, height = -1, left = -1, top = -1;

    for (WindowSlot win : getWindowsOf(subsystemId)) {
      for (int channelNo : channelNos) {
        if (win.channelNo == channelNo) {
          top = (top == -1) ? win.top : Math.min(win.top, top);
          left = (left == -1) ? win.left : Math.min(win.left, left);
          height = Math.max(win.top, height);
          width = Math.max(win.left, width);
        }
      }
    }

    // For example, matches at (left, top) (1, 0) and (2, 1) give {1, 0, 2, 2}. With no match every
    // value stays -1, giving {-1, -1, 1, 1}.
    return new int[] {left, top, width - left + 1, height - top + 1};
  }
  
  /**
   * 查询该子系统中的所有可用窗口
   * 
   * @param subsystemId
   *            子系统的id
   */
  public final ArrayList<WindowSlot> getEnabledWindowsOf(int subsystemId) {
    ArrayList<WindowSlot> enables = new ArrayList<>();
    for (WindowSlot win : windows) {
      if (win.index == subsystemId && win.locked) {
        enables.add(win);
      }
    }
    return enables;
  }
  
}
