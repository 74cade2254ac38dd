/*
 * Process-wide cache of each wall's display areas keyed by wall number, reached through a lazily
 * created singleton.
 */
package com.hikvision.ivms4510hd.manager;

import android.util.SparseArray;

import com.hikvision.ivms4510hd.entity.WindowSlot2;

import java.util.ArrayList;

/**
 * 各电视墙的显示区域缓存，键为墙号
 */
public class AreaCache {
  // 墙号 -> 该墙的显示区域
  public SparseArray<ArrayList<WindowSlot2>> areaMap = new SparseArray<>();

  private static AreaCache instance = null;

  public static AreaCache getInstance() {
    // The outer check skips the lock once the instance exists; the inner check stops two threads
    // that both saw null from each creating one.
    if (instance == null) {
      synchronized (AreaCache.class) {
        if (instance == null) {
          instance = new AreaCache();
        }
      }
    }
    return instance;
  }
}
