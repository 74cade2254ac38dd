/*
 * A lazily created singleton keeps the list of WallInfo entries, finds one by wall number, and
 * copies fields from an incoming WallInfo into stored entries with the same number.
 */
package com.hikvision.ivms4510hd.manager;

import com.hikvision.ivms4510hd.entity.WallInfo;
import com.hikvision.ivms4510hd.utils.LogUtil;

import java.util.ArrayList;

/** 电视墙信息管理 */
public class VideoWallManager {
  // 电视墙信息
  public ArrayList<WallInfo> videoWalls = new ArrayList<>();
  
  private static VideoWallManager instance = null;
  
  public static VideoWallManager getInstance() {
    if (instance == null) {
      synchronized (VideoWallManager.class) {
        if (instance == null) {
          instance = new VideoWallManager();
        }
      }
    }
    return instance;
  }
  
  /**
   * 根据号码查找电视墙信息
   * 
   * @param index
   *            电视墙号
   * @return 电视墙信息或null
   */
  public final WallInfo findVideoWall(int index) {
    for (WallInfo wall : videoWalls) {
      if (wall.wallNo == index) {
        return wall;
      }
    }
    return null;
  }
  
  /**
   * 根据电视墙号码更新电视墙数据
   * 
   * @param wallInfo
   *            电视墙信息
   */
  public final void updateVideoWall(WallInfo wallInfo) {

    LogUtil.d("VideoWall", "updateVideoWall videoWall : " + wallInfo.wallName + " wallNo = " + wallInfo.wallNo);

    // 设定数据
    for (WallInfo wall : videoWalls) {
      // Fields are copied into every stored entry with this wallNo, not only the first. An unknown
      // number changes nothing and adds no entry, and fields not listed here keep their old
      // values.
      if (wall.wallNo == wallInfo.wallNo) {
        wall.status = wallInfo.status;
        wall.wallName = wallInfo.wallName;
        wall.columns = wallInfo.columns;
        wall.rows = wallInfo.rows;
        wall.width = wallInfo.width;
        wall.height = wallInfo.height;
      }
    }
  }

}
