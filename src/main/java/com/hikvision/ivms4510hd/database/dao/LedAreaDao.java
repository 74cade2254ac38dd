/*
 * Reads and writes LED area split-screen records in the SQLite table ledarea, using a database
 * handed in by the caller. toContentValues turns a LedArea into column values for insert and
 * update. queryAll turns each row back into a LedArea by column position, so the order of the
 * columns array and the cursor indexes in queryAll must stay in step. The insert, delete and
 * update methods catch any exception, print it and report failure through their return value
 * instead of throwing.
 */
package com.hikvision.ivms4510hd.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.hikvision.ivms4510hd.database.model.LedArea;
import com.hikvision.ivms4510hd.utils.LogUtil;

import java.util.ArrayList;

/**
 * <p><b>File：</b>LedAreaDao.java </p>
 * <p><b>Title：</b>LED区域sqlite的Dao对象 </p>
 */
public final class LedAreaDao {
	
	/**
	 * The caller supplies this database and owns it; the DAO never opens or closes it.
	 */
	private SQLiteDatabase db = null;
	/**
	 * The position in this array is the cursor index read in queryAll: 0 is nID, 1 the serial
	 * number, 2 to 9 the integer layout fields, and the reserve columns follow unread.
	 */
	private final String[] columns = new String[] { 
		"nID",
		"chDeviceSerialNo", 
		"nVideoWallNo", 
		"nSplitMode", 
		"nSplitRow",
		"nSplitColumn",
		"nStartIndexX", 
		"nStartIndexY", 
		"nSpanCountX",
		"nSpanCountY",
		"nReserve1", 
		"nReserve2",
		"nReserve3",
		"chReserve1", 
		"chReserve2",
		"chReserve3",
	};
	
	/**
	 * 根据数据库实例初始化Dao对象.
	 * 
	 * @param database : 传入的数据库实例
	 */
	public LedAreaDao(SQLiteDatabase database) {
		this.db = database;
	}
	
	/**
	 * 将Led区域分屏的参数进行填充.
	 * 
	 * @param item : LedArea对象
	 * @return ContentValues对象
	 */
	private static ContentValues toContentValues(LedArea item) {
		ContentValues values = new ContentValues();
		
		values.put("chDeviceSerialNo", item.getSerialNo());
		values.put("nVideoWallNo", item.getVideoWallNo());
		values.put("nSplitMode", item.getSplitMode());
		values.put("nSplitRow", item.getSplitRow());
		values.put("nSplitColumn", item.getSplitColumn());
		values.put("nStartIndexX", item.getStartIndexX());
		values.put("nStartIndexY", item.getStartIndexY());
		// The nSpanCountX column receives the item's spanCountY and nSpanCountY receives
		// spanCountX; queryAll reads them back crosswise, so a row round-trips to the same item
		// values.
		values.put("nSpanCountX", item.getSpanCountY());
		values.put("nSpanCountY", item.getSpanCountX());
		// Reserve columns are written as 0 or "" on every insert and update, so an update
		// overwrites anything stored in them.
		values.put("nReserve1", 0);
		values.put("nReserve2", 0);
		values.put("nReserve3", 0);
		values.put("chReserve1", "");
		values.put("chReserve2", "");
		values.put("chReserve3", "");
		return values;
	}

	/**
	 * 保存数据 .
	 * 
	 * @param item : source
	 * @return id (-1 : error, other : success)
	 */
	public long insert(LedArea item) {
		ContentValues values = LedAreaDao.toContentValues(item);
		long id = -1;
		try {
			// SQLiteDatabase.insert returns the new row ID, or -1 on error; nID is not in the
			// values, so the database assigns it.
			id = this.db.insert("ledarea", null, values);
			// The item's id is set even when insert returned -1.
			item.setId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Delete All.
	 * @return boolean - deleteSuccess true , otherwise false
	 */
	public boolean deleteAll() {
		boolean deleteSuccess = false;
		try {
			// A null where clause deletes every row; the result is true once no exception is
			// thrown, even if the table was already empty.
			this.db.delete("ledarea", null, null);
			deleteSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deleteSuccess;
	}

	/**
	 * delete by videoWall NO.
	 * 
	 * @param nVideoWallNo
	 * @return boolean
	 */
	public boolean deleteByVideoWall(int nVideoWallNo) {
		int rows = -1;
		try {
			// rows is 0 or more after any delete that did not throw, so the result is true even
			// when no row matched; it stays -1 only after an exception.
			rows = this.db.delete("ledarea", "nVideoWallNo=" + nVideoWallNo, null);
			LogUtil.i("删除了 " + rows + " 条记录");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rows >= 0;
	}

	/**
	 * 根据Id删除数据.
	 * 
	 * @param id
	 *            过滤条件.
	 * @return boolean
	 */
	public boolean deleteById(long id) {
		int rows = -1;
		try {
			rows = this.db.delete("ledarea", "nID=" + id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rows >= 0;
	}

	/**
	 * Support get all.
	 * 
	 * @return List&lt;LedArea&gt; - (if error, size=0)
	 */
	public ArrayList<LedArea> queryAll() {
		ArrayList<LedArea> items = new ArrayList<LedArea>();
		Cursor cursor;
		try {
			// No selection or ordering, so every row comes back in whatever order SQLite returns.
			cursor = this.db.query("ledarea", this.columns, null, null, null, null, null);
			if (cursor == null) {
				return items;
			}
		} catch (SQLiteException se) {
			se.printStackTrace();
			return items;
		}
		// An empty table makes moveToFirst false, and the empty list is returned.
		if (cursor.moveToFirst()) {
			do {
				LedArea item = new LedArea();
				item.setId(cursor.getLong(0));
				item.setSerialNo(cursor.getString(1));
				item.setVideoWallNo(cursor.getInt(2));
				item.setSplitMode(cursor.getInt(3));
				item.setSplitRow(cursor.getInt(4));
				item.setSplitColumn(cursor.getInt(5));
				item.setStartIndexX(cursor.getInt(6));
				item.setStartIndexY(cursor.getInt(7));
				// Column 8 (nSpanCountX) goes to spanCountY, the reverse of the mapping in
				// toContentValues.
				item.setSpanCountY(cursor.getInt(8));
				item.setSpanCountX(cursor.getInt(9));
				items.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return items;
	}

	/**
	 * update.
	 * 
	 * @param item 更新的实体.
	 * @return boolean[true or false]
	 */
	public boolean update(LedArea item) {
		int rows = -1;
		ContentValues values = LedAreaDao.toContentValues(item);
		try {
			// Rows are matched on nID only. An item whose id matches no row, such as 0 or -1,
			// updates nothing, yet rows is 0 and the result is still true.
			rows = this.db.update("ledarea", values, "nID=" + item.getId(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rows >= 0;
	}
}
