/*
 * Acts as the single process-wide entry to the LED-area table. open builds the helper, a writable
 * database and the DAO once. Every other method is synchronized on the same instance. Until open
 * has run, or after close, they return a neutral value: -1, false or an empty list. close clears
 * the flag, so a later open rebuilds everything with the new context.
 */
package com.hikvision.ivms4510hd.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.hikvision.ivms4510hd.database.dao.LedAreaDao;
import com.hikvision.ivms4510hd.database.model.LedArea;

import java.util.ArrayList;

public enum LedAreaDatabase {
    INSTANCE;

    private DBHelper helper;
    private boolean opened = false;
    private SQLiteDatabase database;
    private LedAreaDao dao;

    private Context context;

    /**
     * 打开数据库
     */
    public synchronized boolean open(Context context) {
        if (!opened) {
            this.context = context;
            helper = new DBHelper(this.context);
            database = helper.getWritableDatabase();
            opened = true;
            dao = new LedAreaDao(database);
        }
        // Returns true on every call, including repeat calls, which keep the first context.
        return true;
    }

    /**
     * 向数据库中插入区域
     *
     * @param area 被插入的区域
     */
    public synchronized long insertArea(LedArea area) {
        return area != null && opened ? dao.insert(area) : -1;
    }

    /**
     * 更新数据库中的区域
     *
     * @param area 被更新的区域
     */
    public synchronized boolean updateArea(LedArea area) {
        return area != null && opened ? dao.update(area) : false;
    }

    /**
     * 删除数据库中的区域
     *
     * @param id 被删除的区域ID
     */
    public synchronized boolean deleteArea(long id) {
        return opened ? dao.deleteById(id) : false;
    }

    /**
     * 删除所有区域
     */
    public synchronized boolean deleteAll() {
        return opened && dao.deleteAll();
    }

    /**
     * 查询某个大屏下的所有区域
     *
     * @param videoWallNo 大屏编号
     */
    public synchronized ArrayList<LedArea> queryByWall(int videoWallNo) {
        if (!opened) {
            return new ArrayList<LedArea>();
        }
        // Filters in memory: all rows are read, then only those whose wall number matches are
        // kept. No match gives an empty list.
        ArrayList<LedArea> ledAreas = dao.queryAll();
        ArrayList<LedArea> selected = new ArrayList<LedArea>();
        for (LedArea area : ledAreas) {
            if (area.getVideoWallNo() == videoWallNo) {
                selected.add(area);
            }
        }
        return selected;
    }


    /**
     * 删除某个大屏下的所有区域
     *
     * @param videoWall 大屏编号
     */
    public synchronized boolean deleteByWall(int videoWall) {
        return opened && dao.deleteByVideoWall(videoWall);
    }

    /**
     * 关闭数据库
     */
    public synchronized void close() {
        if (opened) {
            // Closing the helper closes the database it opened. The DAO is replaced on the next
            // open.
            helper.close();
            opened = false;
        }
    }

}
