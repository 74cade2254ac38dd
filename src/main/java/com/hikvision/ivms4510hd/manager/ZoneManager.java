/*
 * A lazily created singleton keeps, per screen number, a list of WallLayout entries. Entries are
 * appended to a list created on first use, and found or removed by selectedWindow; a whole
 * screen's list can also be dropped by key.
 */
package com.hikvision.ivms4510hd.manager;

import android.util.SparseArray;

import com.hikvision.ivms4510hd.entity.WallLayout;

import java.util.ArrayList;

public class ZoneManager {
  // 大屏各小块的信息管理
  public SparseArray<ArrayList<WallLayout>> zones = new SparseArray<>();
  
  private static ZoneManager instance = null;
  
  public static ZoneManager getInstance() {
    if (instance == null) {
      synchronized (ZoneManager.class) {
        if (instance == null) {
          instance = new ZoneManager();
        }
      }
    }
    return instance;
  }
  
  /**
   * 添加视频到布局
   */
  public final void addZone (WallLayout wallLayout, int screenNo) {
    ArrayList<WallLayout> layoutList = zones.get(screenNo);
    if (layoutList == null) {
      layoutList = new ArrayList<>();
      zones.put(screenNo, layoutList);
    }
    layoutList.add(wallLayout);
  }
  
  /**
   * 获得所有不为空的布局
   * 
   */
  public final ArrayList<WallLayout> getZones(int screenNo) {
    ArrayList<WallLayout> layoutList = zones.get(screenNo);
    // The empty list for a missing screen is new and never stored, so adding to it does not reach
    // zones; addZone creates the stored list.
    return layoutList == null ? new ArrayList<WallLayout>() : layoutList;
  }
  
  /**
   * 找出选择窗口处的布局信息
   * 
   * @param selectedWindow
   *            选择窗口
   * @param screenNo
   *            当前屏幕号
   * @return 布局信息 或 null
   */
  public final WallLayout findZone(int selectedWindow, int screenNo) {

    WallLayout zone = null;
    ArrayList<WallLayout> layout = zones.get(screenNo);
    if (layout != null) {
      for (WallLayout win : layout) {
        // The first entry in insertion order with this selectedWindow wins, and the result is null
        // when the screen or the window is missing.
        if (win.selectedWindow == selectedWindow) {
          zone = win;
          break;
        }
      }
    }
    return zone;
  }
  
  /**
   * 删除对应数据库id下的所有布局
   */
  public final void removeZones(int LayoutId) {
    zones.remove(LayoutId);
  }
  
  /**
   * 删除布局的窗口
   * 
   * @param selectedWindow
   *            选择窗口
   * @param screenNo
   *            当前屏幕号
   */
  public final void removeZone(int selectedWindow, int screenNo) {
    ArrayList<WallLayout> layout = zones.get(screenNo);
    if (layout != null) {
      for (WallLayout win : layout) {
        if (win.selectedWindow == selectedWindow) {
          // Breaking right after remove stops the for-each iterator from advancing over the
          // changed list, which would usually throw ConcurrentModificationException. As a result,
          // only the first match is removed.
          layout.remove(win);
          break;
        }
      }
    }
  }
}
